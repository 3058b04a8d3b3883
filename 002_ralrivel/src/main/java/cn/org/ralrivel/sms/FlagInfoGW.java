/*
 * Sends SMS by posting GBK-encoded form fields to an HTTP gateway, and fetches delivery reports
 * from a second endpoint to collect failed numbers. Both request methods rebuild their URL from
 * gateway and port on every call, overwriting sendURL and reportURL, so setGateway and setPort
 * take effect on the next request. Each call creates its own HttpClient, and no connection state
 * is kept between calls. A static helper formats byte arrays as hex for logging.
 */
package cn.org.ralrivel.sms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

/**
 * 通过HTTP接口发送短信并查询状态报告
 */
public class FlagInfoGW implements SendSMS {

	private static Logger logger = Logger.getLogger(FlagInfoGW.class);
	/**
	 * Replaced on every send by a URL built from gateway and port, so a value given to setSendURL
	 * does not last past the next send.
	 */
	private String sendURL;
	private String reportURL;
	private String gateway;
	private String port;
	private String user;
	private String password;
	private String spCode;

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getSendURL() {
		return sendURL;
	}

	public void setSendURL(String sendURL) {
		this.sendURL = sendURL;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSpCode() {
		return spCode;
	}

	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}

	public FlagInfoGW() {
		sendURL = "http://203.0.113.10:8899/sms/Api/Send.do";
		reportURL = "http://203.0.113.10:8899/sms/Api/report.do";
		gateway = System.getProperty("FlagInfoGW.gateway", "203.0.113.10");
		port = System.getProperty("FlagInfoGW.port", "8899");
		user = "admin";
		password = "PASSWORD_PLACEHOLDER";
		spCode = "SP_CODE_PLACEHOLDER";
	}

	@Override
	public int send(String[] phones, String msg) {
		return send(phones, msg, 1);
	}

	/**
	 * Refuses more than 1000 numbers by returning -1, and returns -1 if the request throws.
	 * Otherwise returns phones.length, whatever the gateway answers.
	 */
	@Override
	public int send(String[] phones, String msg, long smID) {
		// Exactly 1000 numbers are still accepted; 1001 returns -1 before any request is made.
		int max = 1000;
		if (max < phones.length) {
			logger.error("number of phones exceeds maximum 1000");
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss"); 
		
		sendURL = String.format("http://%s:%s/sms/Api/Send.do", gateway, port);
		
		// Post请求的url，与get不同的是不需要带参数
		// 创建httpclient对象
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(sendURL);
			// 创建参数队列
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("SpCode", spCode));// 企业编号
			postParameters.add(new BasicNameValuePair("LoginName", user));// 登录名称
			postParameters.add(new BasicNameValuePair("Password", password));// 登录密码
			postParameters.add(new BasicNameValuePair("MessageContent", msg));// 短信内容
			StringBuffer sb = new StringBuffer();
			// Each number is followed by a comma, e.g. {"a","b"} becomes "a,b,".
			for (String p : phones) {
				sb.append(p + ",");
			}

			postParameters.add(new BasicNameValuePair("UserNumber", sb.toString()));// 手机号码
			// The serial is "000000" plus a 14-digit timestamp, so two sends in the same second
			// carry the same serial.
			postParameters.add(new BasicNameValuePair("SerialNumber", "000000"
					+ format.format(new Date())));// 序列号
			postParameters.add(new BasicNameValuePair("ScheduleTime", ""));// 定时时间
			postParameters.add(new BasicNameValuePair("whitevalid", "1"));// 默认白名单有效
			postParameters.add(new BasicNameValuePair("f", "1"));
			// 将参数传入，设置编码GBK
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParameters, "gbk");
			post.setEntity(formEntity);

			// 执行post请求
			HttpResponse response = httpClient.execute(post);
			// 判断是否发送成功，因为返回的是字符串需要解析去除判断结果
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Takes the single character after the first '=', e.g. "result=0&x=1" gives "0".
				// With no '=', indexOf returns -1 and the first character is taken. An empty body
				// makes substring throw, and the catch returns -1.
				String info = EntityUtils.toString(response.getEntity(), "gbk");
				int index = info.indexOf("=");
				String result = info.substring(index + 1, index + 2);
				// The result is only logged. A non-zero result or a non-200 status still ends in
				// returning phones.length.
				if (result.equals("0")) {
					logger.info("SMS Send Successed");
				}
			} else {
				logger.info("Response code:"
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return -1;
		}
		return phones.length;
	}

	@Override
	public String getFailedPhones(long smsID) {
		List<String> failedPhones = new ArrayList<String>();
		// Post请求的url，与get不同的是不需要带参数
		reportURL = String.format("http://%s:%s/sms/Api/report.do", gateway, port);

		// 创建httpclient对象
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost(reportURL);
			// 创建参数队列
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("SpCode", spCode));// 企业编号
			postParameters.add(new BasicNameValuePair("LoginName", user));// 登录名称
			postParameters.add(new BasicNameValuePair("Password", password));// 登录密码
			// 将参数传入，设置编码GBK
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParameters, "gbk");
			post.setEntity(formEntity);

			// 执行post请求
			HttpResponse response = httpClient.execute(post);

			// 判断是否成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String info = EntityUtils.toString(response.getEntity(), "gbk");
				// Records are split on ';' and fields on ','. The last field is the receipt code
				// and the one before it is the phone, e.g. "x,13800000000,0;y,13900000000,5"
				// yields 13900000000. A body without ';' gives one element and is skipped by the
				// length check.
				String[] subStr = info.split(";");
				if( subStr.length > 1){
					for (int i = 0; i < subStr.length; i++) {
						String[] retStr = subStr[i].split(",");
						// 回执码非0表示失败
						if (!retStr[retStr.length - 1].equals("0")) {
							String phone = retStr[retStr.length - 2];
							failedPhones.add(phone);
						}
					}
				}
			}

		} catch (Exception e) {

			// After an exception, numbers collected before it are still returned.
			logger.error(e.getMessage(), e);

		}
		
		// Null rather than an empty string means no failed numbers were found.
		if(failedPhones.isEmpty()) return null;
		
		// ["a","b"] prints as "[a, b]"; removing "[" gives "a, b]", then "]" becomes ";" giving
		// "a, b;", then ", " becomes ";" giving "a;b;".
		return Arrays.toString(failedPhones.toArray(new String[0]))
		.replace("[", "").replace("]", ";").replace(", ", ";");
	}// get report

	public static void main(String[] args) {
		FlagInfoGW s = new FlagInfoGW();

		s.send(new String[]{"13800000000"}, "你好，test!");
	}

	/**
	 * Writes each byte as two hex digits and a space, then upper-cases the whole string, labels
	 * included, e.g. {0x1F, (byte)0xA0} gives "LENGTH[2];CONTENT[1F A0 ]".
	 */
	public static String getByteString(byte[] buff_out) {
		StringBuffer strBuf = new StringBuffer(buff_out.length * 3);
		strBuf.append("Length[");
		strBuf.append(buff_out.length);
		strBuf.append("];Content[");
		for (int i = 0; i < buff_out.length; i++) {
			int l = buff_out[i] & 0x0F; /* low four bits */
			// Masking with 0xF0 before shifting keeps a negative byte in range: (byte)0xA0 & 0xF0
			// is 0xA0, and shifting gives 10, printed as 'a'.
			int h = buff_out[i] & 0xF0; /* high four bits */
			h >>= 4;

			char ll = (char) ((l > 9) ? ('a' + l - 10) : ('0' + l));
			char hh = (char) ((h > 9) ? ('a' + h - 10) : ('0' + h));
			strBuf.append(hh);
			strBuf.append(ll);
			strBuf.append(" ");
		}
		strBuf.append("]");
		return strBuf.toString().toUpperCase();
	}

	/**
	 * Always returns null.
	 */
	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}

}
