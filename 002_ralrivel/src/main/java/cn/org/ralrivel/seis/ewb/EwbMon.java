/*
 * Monitors all traffic under the EEW/ prefix on an MQTT broker. subscribe connects, subscribes to
 * the wildcard topic and loops on receive. It decodes bulletin, acknowledgement and user payloads
 * into their structs for logging, and logs XML, EQR and unrecognised payloads as raw text. An
 * exception ends subscribe with a disconnect, and run calls it again at once, so the monitor keeps
 * reconnecting.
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

public class EwbMon {
	static Logger logger = Logger.getLogger(EwbMon.class);
	private String host;
	private String user;
	private String pass;
	private String clientId;
	private String usrTopic="EEW/USR";
	private String ackTopic="EEW/ACK";
	private String bulTopic="EEW/BUL";
	private String xmlTopic="EEW/XML";
	private String eqrTopic="EEW/EQR";
	/**
	 * The # wildcard matches every level below EEW, so all the specific topics above arrive on
	 * this one subscription.
	 */
	private String allTopic="EEW/#";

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
			// QoS 0: the broker delivers each message at most once, without acknowledgement.
			Topic[] topicAll={new Topic(allTopic,QoS.AT_MOST_ONCE)};
			connection.subscribe(topicAll);
			logger.info("Subscribed to topics: "+allTopic);
			while(true){
				// After 10 seconds with no message this returns null, which just loops back to
				// wait again.
				Message msg=connection.receive(10, TimeUnit.SECONDS);
				if(msg==null)
					continue;
				// Topics are matched exactly against the fields, so a topic setter changes which
				// branch handles a message.
				if(msg.getTopic().equals(bulTopic)){
					EwbBul bul=EwbBul.build(msg.getPayload());
					if(bul==null){
						logger.warn("Invalid packet from: "+msg.getTopic());
					}
					logger.info("Got: "+bul);
					continue;
				}
				else if(msg.getTopic().equals(xmlTopic)){
					logger.warn(new String(msg.getPayload()));
					continue;
				}
				else if(msg.getTopic().equals(eqrTopic)){
					logger.warn(new String(msg.getPayload()));
					continue;
				}
				else if(msg.getTopic().equals(ackTopic)){
					EwbAck ack=EwbAck.build(msg.getPayload());
					if(ack==null){
						logger.warn("Invalid packet from: "+msg.getTopic());
					}
					logger.info("Got: "+ack);
					continue;
				}
				else if(msg.getTopic().equals(usrTopic)){
					EwbUsr usr=EwbUsr.build(msg.getPayload());
					if(usr==null){
						logger.warn("Invalid packet from: "+msg.getTopic());
					}
					logger.info("Got: "+usr);
					continue;
				}
				else{
					logger.warn("Unknown packet from: "+msg.getTopic());
					logger.warn(new String(msg.getPayload()));
				}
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

	/**
	 * subscribe returns only after an exception, so each pass retries with a new connection and no
	 * delay.
	 */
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
		// The client id follows the user name; call setClientId afterwards to use a different one.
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

	/**
	 * The broker address comes from the mqtt.host system property and falls back to a built-in
	 * default.
	 */
	public static void main(String[] args) {
		Log4jConfig.loadForMain("EwbMon.properties");
		EwbMon sub=new EwbMon();
		sub.setHost(System.getProperty("mqtt.host", "tcp://10.17.200.151:1883"));
		sub.setUser("admin");
		sub.setPass("YOUR_PASSWORD");
		sub.run();
	}
}
