/*
 * Acts as a warning terminal. subscribe connects to the broker, listens on the bulletin topic and
 * answers each decodable bulletin with an EwbAck on the ack topic. About once a minute it also
 * publishes an EwbUsr report built from the terminal settings. Both kinds of output go over the
 * receiving connection inside one loop. An exception ends subscribe after a disconnect, and run
 * starts it again immediately.
 */
package cn.org.ralrivel.seis.ewb;

import cn.org.ralrivel.util.Log4jConfig;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

public class EwbSub {
	static Logger logger = Logger.getLogger(EwbSub.class);
	private String host;
	private String user;
	private String pass;
	private String clientId;
	private String usrTopic="EEW/USR";
	private String ackTopic="EEW/ACK";
	private String bulTopic="EEW/BUL";
	/**
	 * Terminal details sent in each periodic EwbUsr report; set them before run.
	 */
	private short termType;
	private short msgType;
	private float termLat;
	private float termLon;
	private short termAlt;

	public void subscribe() {
		MQTT mqtt=new MQTT();
		BlockingConnection connection=null;
		try{
			mqtt.setHost(this.host);
			mqtt.setUserName(this.user);
			mqtt.setPassword(this.pass);
			mqtt.setClientId(this.clientId);
			connection=mqtt.blockingConnection();
			connection.connect();
			logger.info("Connected to MQTT server, user="+this.user);
			Topic[] topicBul={new Topic(bulTopic,QoS.AT_MOST_ONCE)};
			connection.subscribe(topicBul);
			logger.info("Subscribed to topics: "+this.bulTopic);
			// Start of the current report interval, so the first report goes out about a minute
			// after connecting, not at once.
			long now=System.currentTimeMillis();
			while(true){
				// The five-second timeout keeps the loop turning when no bulletins arrive, so the
				// report check below still runs.
				Message msg=connection.receive(5, TimeUnit.SECONDS);
				// report terminal info about once a minute
				if((System.currentTimeMillis()-now)/60000>0){
					now=System.currentTimeMillis();
					EwbUsr usr=EwbUsr.build(this.clientId, termType, msgType, termLat, termLon, termAlt);
					connection.publish(this.usrTopic, usr.toByteArray(), QoS.AT_MOST_ONCE, false);
					logger.info("Published: "+usr);				
				}
				if(msg==null)
					continue;
				// Payloads under 24 bytes give null and are skipped without an acknowledgement.
				EwbBul bul=EwbBul.build(msg.getPayload());
				if(bul==null){
					logger.warn("Invalid packet from: "+msg.getTopic());
					continue;
				}
				logger.info("Got: "+bul);
				// The ack id joins msgId and serial with a dot: msgId 1234 and serial 5 give
				// "1234.5".
				String ackId=bul.msgId.get()+"."+bul.serial.get();
				// The receive time is this terminal's clock when it sends the ack, not the
				// bulletin's origin time.
				EwbAck ack=EwbAck.build(this.clientId, System.currentTimeMillis(), ackId);
				connection.publish(this.ackTopic, ack.toByteArray(), QoS.AT_MOST_ONCE, false);
				logger.info("Published: "+ack);
			}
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

	public void run() {
		while(true){
			this.subscribe();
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

	public String getUsrTopic() {
		return usrTopic;
	}

	public void setUsrTopic(String usrTopic) {
		this.usrTopic = usrTopic;
	}

	public String getAckTopic() {
		return ackTopic;
	}

	public void setAckTopic(String ackTopic) {
		this.ackTopic = ackTopic;
	}

	public String getBulTopic() {
		return bulTopic;
	}

	public void setBulTopic(String bulTopic) {
		this.bulTopic = bulTopic;
	}

	public short getTermType() {
		return termType;
	}

	public void setTermType(short termType) {
		this.termType = termType;
	}

	public short getMsgType() {
		return msgType;
	}

	public void setMsgType(short msgType) {
		this.msgType = msgType;
	}

	public float getTermLat() {
		return termLat;
	}

	public void setTermLat(float termLat) {
		this.termLat = termLat;
	}

	public float getTermLon() {
		return termLon;
	}

	public void setTermLon(float termLon) {
		this.termLon = termLon;
	}

	public short getTermAlt() {
		return termAlt;
	}

	public void setTermAlt(short termAlt) {
		this.termAlt = termAlt;
	}

	public static void main(String[] args) {
		Log4jConfig.loadForMain("EwbSub.properties");
		EwbSub sub=new EwbSub();
		// The host comes from the mqtt.host system property, else a built-in default; the other
		// values are sample terminal settings.
		sub.setHost(System.getProperty("mqtt.host", "tcp://10.17.200.151:1883"));
		sub.setUser("subuser");
		sub.setPass("YOUR_PASSWORD");
		sub.setMsgType((short)1);
		sub.setTermType((short)1);
		sub.setTermLat(23.45f);
		sub.setTermLon(113.67f);
		sub.setTermAlt((short)1234);
		sub.run();
	}
}
