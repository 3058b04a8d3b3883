/*
 * Extends SendSMS with setters for the gateway host, port, eid, uid and password.
 */
package cn.org.ralrivel.sms;

/**
 * A sender that reaches its gateway with the connection settings of cfg/sms.xml, which
 * SMSClient.setGWSender hands on.
 */
public interface SendSMSByGW extends SendSMS {
	void setGateway(String gateway);
	void setPort(int port);
	void setEid(String eid);
	void setUid(String uid);
	void setPassword(String password);
}
