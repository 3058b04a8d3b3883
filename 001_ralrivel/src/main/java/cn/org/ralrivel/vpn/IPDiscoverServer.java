/*
 * Answers UDP address requests in a loop. It reads the port from IPDiscover.properties and binds a
 * socket with a five-second receive timeout. Each 96-byte request is split into an sn and a client
 * hostname. VpnDM is asked for a string of the form "ip;hostname;status". The server then sends
 * the sender a 192-byte reply holding, in order: the client's public IP, the client hostname
 * (blank unless the status is "OK"), the looked-up IP and the looked-up hostname.
 */
package cn.org.ralrivel.vpn;

import cn.org.ralrivel.convert.CStringToJava;
import cn.org.ralrivel.util.Log4jConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class IPDiscoverServer{
    
    static Logger logger = Logger.getLogger(IPDiscoverServer.class);
    
    protected DatagramSocket socket = null;
    int port = 5050;
    /**
     * Checked before every receive; the loop can only end between requests.
     */
    boolean bQuit = false;
    
    private void loadCfg() throws IOException{
        Properties props = new Properties();
        props.load(new FileInputStream("IPDiscover.properties"));
        port = Integer.parseInt(props.getProperty("IPDiscoverServer.port"));
    }
    
    public void service(){
        try{
            loadCfg();
        }catch(IOException ioEx){
            logger.warn("IPDiscoverServer abort", ioEx);
            return;
        }
        
        try{
            socket = new DatagramSocket(port);
            // The timeout wakes receive every five seconds so the loop can re-check bQuit.
            socket.setSoTimeout(5000);
        }catch(SocketException sEx){
            logger.warn("IPDiscoverServer abort", sEx);
            return;
        }
        
        while(!bQuit){
            try{
                byte[] buf = new byte[96];
                DatagramPacket dp = new DatagramPacket(buf, buf.length);
                socket.receive(dp);
                
                // Field offsets match the client's request: 32 bytes of sn, then 64 bytes of
                // hostname.
                String sn = new String(buf,  0, 32).trim();//本机唯一编号
                String clientHostName = new String(buf, 32, 64).trim();//客户机的外网域名
                InetAddress cip = dp.getAddress();//客户机的外网IP地址
                String clientIP = cip.getHostAddress();//客户机的外网IP
                logger.info("receive request: sn=" + sn + ", hostname=" + clientHostName +
                    ", clientIP=" + clientIP);
                String needIP = VpnDM.getDataModule().getAddress(sn, clientIP, clientHostName);
                // Any answer without a ';' is replaced by a fixed failure triple, so the substring
                // parsing below always finds a separator.
                if (needIP == null || needIP.indexOf(';') < 0)
                {
                    needIP = "0.0.0.0; ;FAIL";
                }
                
                logger.info("Seek vpn address: " + needIP);
                int lidx = needIP.lastIndexOf(';');
                int idx = needIP.indexOf(';');
                String aip = needIP.substring(0, idx);
                String ahostname = needIP.substring(idx + 1, lidx);
                String ddns = needIP.substring(lidx + 1);
                    
                String AA ="" + CStringToJava.pad(clientIP, 32, ' ') +//客户机的外网IP
                    CStringToJava.pad(ddns.equals("OK") ? clientHostName:"",64, ' ') +//客户机的外网域名
                    CStringToJava.pad(aip, 32, ' ') +//客户机内网 IP
                    CStringToJava.pad(ahostname, 64, ' ');//客户机内网域名
                // The reply goes back to the address and port the request came from, not to a
                // configured port.
                DatagramPacket sdp = new DatagramPacket(AA.getBytes(),
                    192,
                    cip,
                    dp.getPort());
                socket.send(sdp);
                logger.info("sent the packet: " + AA);
            }
            catch (InterruptedIOException iioEx)
            {}
            catch (IOException ioEx){
                logger.warn(ioEx.getMessage(), ioEx);
            }
        }
        
        socket.disconnect();
        socket.close();
    }
    
    public static void main(String[] args)
    {
      Log4jConfig.loadForMain("IPDiscoverServer.properties");
      IPDiscoverServer ipds = new IPDiscoverServer();
      ipds.service();
    }
}
