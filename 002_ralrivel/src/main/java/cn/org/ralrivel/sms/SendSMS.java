/*
 * Sender contract through which SMSClient sends messages and looks up failed phones and phone
 * maps.
 */
package cn.org.ralrivel.sms;

import java.util.HashMap;

public interface SendSMS {
    int send(String[] phones, String message);
    int send(String[] phones, String message, long smID);
    String getFailedPhones(long smsID);
    HashMap<String, StringBuilder> getPhonesFromDB();
}
