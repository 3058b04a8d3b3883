/*
 * Publishes bulletins. Each publish call opens its own MQTT connection, builds an EwbBul from the
 * given values, sends its 24 bytes to the bulletin topic and disconnects in finally. main is a
 * demo that sends four bulletins, stepping through the sample magnitudes, intensities and warning
 * levels.
 */
package cn.org.ralrivel.seis.ewb;

import cn.org.ralrivel.util.Log4jConfig;

import org.apache.log4j.Logger;
import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;

public class EwbPub {
	static Logger logger = Logger.getLogger(EwbPub.class);
	private String host;
	private String user;
	private String pass;
	private String clientId;
	private String bulTopic="EEW/BUL";

	public void publish(
			short ver
			,short msgType
			,int msgId
			,short serial
			,long ot
			,short diffOt
			,float lat
			,float lon
			,float dep
			,float mag
			,float intensity
			,short ewLevel
			,String net
			) {
		MQTT mqtt=new MQTT();
		BlockingConnection connection=null;
		try{
			mqtt.setHost(this.host);
			mqtt.setUserName(this.user);
			mqtt.setPassword(this.pass);
			mqtt.setClientId(this.clientId);
			connection=mqtt.blockingConnection();
			connection.connect();
			logger.info("Connected to MQTT server, user="+mqtt.getClientId());
			EwbBul bul=EwbBul.build(
					ver
					,msgType
					,msgId
					,serial
					,ot
					,diffOt
					,lat
					,lon
					,dep
					,mag
					,intensity
					,ewLevel
					,net);
			// QoS 0 and not retained, so only subscribers connected at this moment receive it.
			connection.publish(bulTopic, bul.toByteArray(), QoS.AT_MOST_ONCE, false);
			logger.info("Published: "+bul);
		}
		catch(Exception ex){
			logger.warn(ex.getMessage(),ex);
			if(connection!=null){
				try{
					connection.disconnect();
				}
				catch(Exception e){
				}
			}
		}
		finally{
			if(connection!=null){
				try{
					connection.disconnect();
				}
				catch(Exception e){
				}
			}
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
		// The client id follows the user name unless setClientId is called afterwards.
		this.clientId=user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getBulTopic() {
		return bulTopic;
	}

	public void setBulTopic(String bulTopic) {
		this.bulTopic = bulTopic;
	}

	public static void main(String[] args) throws Exception {
		Log4jConfig.loadForMain("EwbPub.properties");
		EwbPub sub=new EwbPub();
		sub.setHost(System.getProperty("mqtt.host", "tcp://10.17.200.151:1883"));
		sub.setUser("pubuser");
		sub.setPass("YOUR_PASSWORD");
		
		short ver=1;
		short msgType=1;
		int msgId=12345;
		short serial=1;
		long ot=System.currentTimeMillis();
		short diffOt=4;
		float lat=39.6f;
		float lon=117.2f;
		float dep=1;
		float[] mag=		new float[]{8f,7f,6f,5f};
		float[] intensity=	new float[]{11.2f,9.5f,7.8f,6.0f};
		short[] ewLevel=	new short[]{1,2,3,4};
		String net="GD";
		for(int i=0;i<4;i++){
			// Origin time is taken before the diffOt-second sleep, so each bulletin leaves about
			// diffOt seconds after the ot it carries.
			ot=System.currentTimeMillis();
			Thread.sleep(diffOt*1000);
			// msgId++ gives each bulletin its own id (12345, 12346, 12347, 12348), and i%4 picks
			// the matching sample values.
			sub.publish(
					ver
					,msgType
					,msgId++
					,serial
					,ot
					,diffOt
					,lat
					,lon
					,dep
					,mag[i%4]
					,intensity[i%4]
					,ewLevel[i%4]
					,net
					);
			// A ten-second gap follows, so one pass takes about 14 seconds plus connection time.
			Thread.sleep(10*1000);
		}
	}
}
