/*
 * Loads SMS gateway settings, message texts and contact groups from cfg/sms.xml at construction,
 * then sends one composed text to a de-duplicated list of phones through a pluggable SendSMS. The
 * constructor runs init, which changes the field defaults only when the file exists and parses.
 * The group phones that init collects become the semicolon-separated recipient string. A sender
 * must be supplied through setSender or setGWSender before calling send, getFailedPhones or
 * getPhonesFromDB, since all three delegate to it. Title, message and tailer are joined only at
 * send time, so their setters may be called in any order before it.
 */
package cn.org.ralrivel.sms;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class SMSClient {
	static Logger logger = Logger.getLogger(SMSClient.class);
	
	/**
	 * Relative path, resolved against the process working directory; init skips all parsing when
	 * no file is there, keeping every default below.
	 */
	private static String SMS_CONF = "cfg/sms.xml"; 
	private String gateway ="203.0.113.10" ;
	private int port = 80;
	private String eid = "EID_PLACEHOLDER";
	private String uid = "UID_PLACEHOLDER";
	private String pwd = "PASSWORD_PLACEHOLDER";
	private Group[] groups = null;
	private String[] messages;
	/**
	 * Semicolon-separated recipients; init replaces this default with the phones of all configured
	 * persons once parsing reaches the group step.
	 */
	private String phonesSMS="13800000000;";
	private String messageSMS="Hello, test";
	private SendSMS sender;
	private String msgTitle ="";
	private String msgTailer = "";

	/**
	 * Identifier handed to the sender with each send; UnivetroGW forwards it to its client, while
	 * SendByModem drops it.
	 */
	private long smID = 1;

	/**
	 * @param smID the smID to set
	 */
	public void setSmID(long smID) {
		this.smID = smID;
	}

	public SendSMS getSender() {
		return sender;
	}

	/**
	 * @param sender the sender to set
	 */
	public void setSender(SendSMS sender) {
		this.sender = sender;
	}
	
	/**
	 * Copies the client's current connection settings into the gateway sender once; later calls to
	 * setGateway, setPort and the like on this client do not reach a sender already installed this
	 * way.
	 */
	public void setGWSender(SendSMSByGW sender){
		this.sender = sender;
		sender.setGateway(gateway);
		sender.setPort(port);
		sender.setEid(eid);
		sender.setUid(uid);
		sender.setPassword(pwd);
	};

	public SMSClient()
    {
		init();
	}
	
	/**
	 * Sends the message to the distinct phones and returns how many phones were addressed.
	 */
	public int send(){
		// StringUtils.split drops empty tokens, so a trailing or doubled ';' adds no blank phone.
		// Example: "a;b;a;" gives [a, b, a], the set reduces it to two phones, and 2 is returned.
		// The HashSet does not keep the input order.
		String phone[] = StringUtils.split(phonesSMS, ';');
		Set<String> set = new HashSet<String>(512);
		Collections.addAll(set, phone);
		phone = set.toArray(new String[0]);
		// The count returned is the number of distinct phones handed over, not the value the
		// sender returns.
		sender.send(phone, msgTitle+messageSMS+msgTailer, smID);
		return phone.length;
	}
	public static void main(String[] args) throws Exception {
		SMSClient c = new SMSClient();
		c.setSender(new JassonGW());
		c.setMsgTitle("国家备份中心自动：");
		c.setMessageSMS("测试，你好，别理我，一辈子别碰电脑,收到请回我。");
		c.send();

	}

	public static class Group{
		public String name;
		public Person[] persons;
	}
	
	public static class Person{
		public String phone;
		public String name;
		public String toString(){
			return name;
		}
	}
	
	/**
	 * Reads the configuration in three XPath passes over the tns namespace: connection, message,
	 * then group. Each pass writes its fields as it goes, so an error part way leaves earlier
	 * fields updated and later ones at their defaults; parse and IO errors are only logged, never
	 * thrown.
	 */
	private void init(){
		if(!(new File(SMS_CONF)).exists())
		    return;
		try {
			SAXBuilder sb = new SAXBuilder();
			// External general and parameter entities are switched off before the document is
			// built, so entity references in the file do not pull in outside content.
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = sb.build(SMS_CONF);
			Element root = doc.getRootElement();
			Namespace tns = Namespace.getNamespace("tns", "http://ralrivel.org.cn/sms");
			XPath xpath = XPath.newInstance("//tns:connection");  //1
			xpath.addNamespace(tns);
			List<?> list = xpath.selectNodes(root);
			if(list.size()==0) {
				logger.warn("Warning: "+SMS_CONF+" should include connection tag!");
				return;
			}
			// Only the first connection element is used; a missing attribute sets the matching
			// field to null.
			Element connection = (Element)list.get(0);
			gateway = connection.getAttributeValue("gateway");
			try {
				// A missing port attribute and a non-numeric one both raise NumberFormatException,
				// and in either case the port falls back to 80.
				port = Integer.parseInt(connection.getAttributeValue("port"));
			}catch(NumberFormatException nfEx){
				port = 80;
			}
			eid = connection.getAttributeValue("eid");
			uid = connection.getAttributeValue("uid");
			pwd = connection.getAttributeValue("pwd");
			
			xpath = XPath.newInstance("//tns:message");  //2
			xpath.addNamespace(tns);
			list = xpath.selectNodes(root);
			list = xpath.selectNodes(root);
			int size = list.size();
			// One entry per message element, holding its content attribute; with no message
			// elements the array is empty rather than null.
			messages = new String[size];
			for(int i=0; i<messages.length; i++){
				messages[i] = ((Element)list.get(i)).getAttributeValue("content");
			}
			
			xpath = XPath.newInstance("//tns:group");  //3
			xpath.addNamespace(tns);
			list = xpath.selectNodes(root);
			size = list.size();
			groups = new Group[size];
			StringBuffer ph = new StringBuffer();
			for(int i=0; i<size; i++){
				Element group = (Element)list.get(i);
				groups[i] = new Group();
				groups[i].name = group.getAttributeValue("name");
				// Only person children in the tns namespace are read; unqualified person elements
				// are skipped.
				List<?> personList = group.getChildren("person", tns);
				int size_person = personList.size();
				groups[i].persons = new Person[size_person];
				
				for(int j=0; j<size_person; j++){
					Element person = (Element)personList.get(j);
					groups[i].persons[j] = new Person();
					groups[i].persons[j].phone = person.getAttributeValue("phone");
					// Phones from every group go into one buffer, so a person listed in two groups
					// appears twice here; send removes the repeat.
					ph.append(groups[i].persons[j].phone+";");
					groups[i].persons[j].name = person.getAttributeValue("name");
					
				}
			}
			// With no persons the buffer is empty, so the recipient string becomes empty and send
			// then passes an empty array.
			setPhonesSMS(ph.substring(0));
			logger.info("phones : "+this.phonesSMS);
		} catch (JDOMException ex) {
			logger.warn(ex.getMessage(), ex);
		}catch (IOException ioEx){
			logger.warn(ioEx.getMessage(), ioEx);
		}
	}

	public String getFailedPhones(long smsID) {
		return sender.getFailedPhones(smsID);
	}

	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return sender.getPhonesFromDB();
	}

    /**
	 * @return the groups
	 */
	public Group[] getGroups() {
		return groups;
	}

	/**
	 * @return the eid
	 */
	public String getEid() {
		return eid;
	}


	/**
	 * @return the gateway
	 */
	public String getGateway() {
		return gateway;
	}


	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}


	/**
	 * @return the pwd
	 */
	public String getPwd() {
		return pwd;
	}


	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}


	/**
	 * @return the messageSMS
	 */
	public String getMessageSMS() {
		return messageSMS;
	}


	/**
	 * @return the phonesSMS
	 */
	public String getPhonesSMS() {
		return phonesSMS;
	}


	/**
	 * @return the messages
	 */
	public String[] getMessages() {
		return messages;
	}

	/**
	 * @param eid the eid to set
	 */
	public void setEid(String eid) {
		this.eid = eid;
	}


	/**
	 * @param gateway the gateway to set
	 */
	public void setGateway(String gateway) {
		this.gateway = gateway;
	}


	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

 
	/**
	 * @param pwd the pwd to set
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}


	/**
	 * @param messageSMS the messageSMS to set
	 */
	public void setMessageSMS(String messageSMS) {
		this.messageSMS = messageSMS;
	}

	/**
	 * @param phonesSMS the phonesSMS to set
	 */
	public void setPhonesSMS(String phonesSMS) {
		this.phonesSMS = phonesSMS;
	}

	/**
	 * @param messages the messages to set
	 */
	public void setMessages(String[] messages) {
		this.messages = messages;
	}

    /**
     * @return the msgTitle
     */
    public String getMsgTitle() {
        return msgTitle;
    }

    /**
     * @param msgTitle the msgTitle to set
     */
    public void setMsgTitle(String msgTitle) {
        this.msgTitle = msgTitle;
    }

    /**
     * @return the msgTailer
     */
    public String getMsgTailer() {
        return msgTailer;
    }

    /**
     * @param msgTailer the msgTailer to set
     */
    public void setMsgTailer(String msgTailer) {
        this.msgTailer = msgTailer;
    }

}
