/*
 * Parses channel descriptions of the form network/station/location/channel:channel into a
 * Hashtable of ChannelLocator objects, and answers lookups by the same key. Each key is the last
 * letter of a channel code followed by the location parsed as an int, so IC/HIA/05/BHZ:BHE:BHN
 * gives Z5, E5 and N5.
 */
package cn.org.ralrivel.liss.port;

import cn.org.ralrivel.seis.ChannelLocator;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SiteInfo{
    static Logger logger = Logger.getLogger(SiteInfo.class);
    Hashtable chanTable=new Hashtable();
    String [] compCode;
    /**
     * A description that is too short or has a non-numeric location is logged and skipped, and the
     * remaining descriptions are still parsed.
     */
    public SiteInfo(String[] chanDiscription, String[] compCode){
        this.compCode=compCode;
        for(int i=0;i<chanDiscription.length;i++){
            try{
            parseSiteInfo(chanDiscription[i]);
            }catch(NoSuchElementException ex){
                logger.warn(ex.getMessage(), ex);
            }catch(NumberFormatException ex){
                logger.warn(ex.getMessage(), ex);
            }
        }
    }

    public void parseSiteInfo(String chanDiscription)throws NoSuchElementException{
        //        IC/HIA/05/BHZ:BHE:BHN
        StringTokenizer sToken = new StringTokenizer(chanDiscription,"/:");
        String netCode=sToken.nextToken();//network code
        String stationCode=sToken.nextToken();//station code....
        String locID=sToken.nextToken();//locationID
        String chanCode;
        int i=0;
        ChannelLocator chanLocator;
        while(sToken.hasMoreTokens()) {
            chanLocator=new ChannelLocator();
            chanCode=sToken.nextToken();
            chanLocator.setChannelLocator(netCode,stationCode,locID,chanCode);
            // Integer.parseInt drops leading zeros, so locations 05 and 5 share a key; a repeated
            // key replaces the earlier locator.
            chanTable.put(chanCode.substring(chanCode.length()-1)+Integer.parseInt(locID),chanLocator);
        }
    }

    public ChannelLocator getChannelLocator(int locID, String newCompCode){
        ChannelLocator chanLocator;
        // A missing key yields a new empty ChannelLocator rather than null.
        chanLocator=(ChannelLocator)chanTable.get(newCompCode+locID);
        if(chanLocator==null)
           chanLocator=new ChannelLocator();

        return chanLocator;
    }



    public int getChannalSize(){
        return chanTable.size();
    }



}
