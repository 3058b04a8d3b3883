/*
 * Asks a discovery server over UDP for this host's address details. The constructor first loads
 * settings from a classpath resource and then from a file of the same name in the working
 * directory, which overrides them. getAddressPair sends a 96-byte request: a 32-byte sn followed
 * by a 64-byte name, both padded with spaces. It waits up to five seconds for a 192-byte reply,
 * splits that into four space-trimmed fields, and returns null on any failure. Each call opens and
 * closes its own socket on the shared field.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *
 * <p>Description:
 * 1: Use UDP to communicate
 * 2: The udp request package size= 96, response size=192</p>
 */
public class IPDiscoverClient
{

  static Logger logger = Logger.getLogger(IPDiscoverClient.class);

  protected DatagramSocket socket = null;
  private String sn="";
  private String host="";
  private String myname="";
  int port = 5050;

  /**
   * A failed configuration load is only logged, so any field not yet read keeps its initial value
   * (port 5050, empty strings).
   */
  public IPDiscoverClient()
  {
    try
    {
      loadCfg();
    }
    catch (Exception ex)
    {
      logger.warn(ex.getMessage(), ex);
    }

  }


  private void loadCfg()
    throws IOException
  {
    Properties props = new Properties();

    try
    {
    
      // If the resource is absent, load receives null and the resulting exception reaches the
      // constructor's catch.
      props.load(getClass().getResourceAsStream("IPDiscoverClient.properties"));
      
      //OverWrite the Load resource properties
      FileInputStream is = new FileInputStream("IPDiscoverClient.properties");
      if ( is != null )
      {
        props.load( is );
      }
      
    }
    catch (FileNotFoundException fnfEx)
    {
    
      logger.warn("In IPDiscoverClient.loadCfg, Could not found IPDiscoverClient.properties under current DIR, use resource props.");
      logger.warn(fnfEx.getMessage(), fnfEx);

    }
      // A missing or non-numeric port throws here, before host, sn and myname are read.
      port = Integer.parseInt(props.getProperty("IPDiscoverClient.port"));
      host = props.getProperty("IPDiscoverClient.host");
      sn = props.getProperty("IPDiscoverClient.sn");
      myname = props.getProperty("IPDiscoverClient.myname");

  }
  
  public String[] getAddressPair(String sn)
  {
    return getAddressPair(host, port, sn, myname);
  }
  
  /**
   * return a String 放了一个4个元素的数组:
   * @return String[]
   */
  public String[] getAddressPair()
  {
    return getAddressPair(host, port, sn, myname);
  }

  /**
   * 放了一个4个元素的数组:<br>
   * 外IP，外网名称，VPN IP， VPN名称<br>
   * 未检查长度。
   * @param cHost String
   * @param cport int
   * @param sn String
   * @param myname String
   * @return String[]
   */
  public String[] getAddressPair(String cHost, int cport, String sn, String myname)
  {
    try
    {
      // The local socket binds to the same port number it sends to, so that port must be free on
      // this machine.
      socket = new DatagramSocket(cport);
      socket.setSoTimeout(5000);
    }
    catch (SocketException ex)
    {
      logger.warn(ex.getMessage(), ex);
      return null;
    }

    try
    {
      logger.info("sn :"+sn);
      logger.info("my hostname :"+myname);
      logger.info("sn length :"+sn.getBytes().length);
      // An sn shorter than 32 characters is rejected before anything is sent.
      if(sn.length() < 32){
          socket.disconnect();
          socket.close();
          return null;
      }
        String ip_name = CStringToJava.pad(sn, 32, ' ') +
            CStringToJava.pad(myname, 64, ' ');
        DatagramPacket sdp = new DatagramPacket(
            ip_name.getBytes(), 96, InetAddress.getByName(cHost), cport);
      socket.send(sdp);
    }
    catch (IOException ioEx)
    {
      logger.warn(ioEx.getMessage(), ioEx);
      socket.disconnect();
      socket.close();
      return null;
    }

    byte b[] = new byte[192];
    DatagramPacket rdp = new DatagramPacket(b, b.length);
    try
    {
      socket.receive(rdp);
    }
    catch (IOException ioEx)
    {
      logger.warn(ioEx.getMessage(), ioEx);
      socket.disconnect();
      socket.close();
      return null;
    }

    socket.disconnect();
    socket.close();

    String ret[] = new String[4];
    // The offsets mirror the server's reply layout: 32 + 64 + 32 + 64 = 192 bytes.
    ret[0] = new String(b,  0, 32).trim();
    ret[1] = new String(b, 32, 64).trim();
    ret[2] = new String(b, 96, 32).trim();
    ret[3] = new String(b, 128, 64).trim();
    return ret;
  }

  static public void main(String args[])
  {
    Log4jConfig.loadForMain("log4j.properties");
    IPDiscoverClient ipdc = new IPDiscoverClient();
    String[] pair = ipdc.getAddressPair();
    //注意：pair[1]是我的外网名称
    if (pair == null)
    {
      logger.warn("Not success.");
    }
    else
    {
      logger.info("My  IP: " + pair[0]);
      logger.info("My  hostname: " + pair[1]);
      logger.info("your  IP: " + pair[2]);
      logger.info("Your name: " + pair[3]);
      // The server sends a blank hostname unless its status was "OK", so an empty pair[1] means
      // the update was not confirmed.
      if(pair[1].length()!=0){
          logger.info("ddns update OK");
      }else{
          logger.info("ddns update FAIL");
      }
    }

  }

}
