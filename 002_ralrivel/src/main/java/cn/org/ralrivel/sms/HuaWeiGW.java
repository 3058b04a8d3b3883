/*
 * Sends SMS through the static SMEntry API. Each send initialises the API with the gateway address
 * and database credentials, logs in, submits one message per number, then logs out and cleans up.
 * No session is kept between calls. getFailedPhones returns an empty string and getPhonesFromDB
 * returns null, so failed numbers are not reported.
 */
package cn.org.ralrivel.sms;

import com.huawei.api.SMAPIConfig;
import com.huawei.api.SMEntry;
import com.huawei.api.SMException;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class HuaWeiGW implements SendSMS {

	// ****************定义成员******************************
	static Logger logger = Logger.getLogger(HuaWeiGW.class);
	
	private String gateway; // 数据库地址或者服务结地址
	private String dbName; // 数据库名
	private String dbUser; // 用户名
	private String dbPassword; // 密码
	private String user; // SMG登录用户名
	private String password; // SMG登录密码
	private String sourceAddr; // 网管分配的短信订制号
	private String serviceID; // 业务标识
	private String feeType; // 短消息的计费类别
	private String feeCode; // 短消息的计费值
	private int needStateReport; // 是否需要状态报告
	
	public HuaWeiGW(){
		gateway = System.getProperty("HuaWeiGW.gateway", "10.11.2.60");
		dbName = "DB_customSMS";
		dbUser = "customSMS";
		dbPassword = "PASSWORD_PLACEHOLDER";
		user = "smg_user";
		password = "PASSWORD_PLACEHOLDER";
		sourceAddr = "10657500000000";
		serviceID = "SERVICE_ID_PLACEHOLDER";
		feeType = "01";
		feeCode = "0";
		needStateReport = 0;
	}

	// *******************定义方法********************************
	public void initlogIn() {
		try {
			SMAPIConfig.setConfigFilePath("cfg");// 设置配置文件的Config文件目录
			SMEntry.init(gateway, dbUser, dbPassword);// 调用初始化方法 传入数据库地址、用户名、密码
			SMEntry.logIn(user, password); // SMG登录： 登录名 、登录密码
		} catch (SMException se) {
			logger.fatal(se.getErrorDesc(), se);
		}
	}

	
	@Override
	public int send(String[] phones, String msg) {
		long smID = 1;
		return send(phones, msg, smID);
	}

	@Override
	public int send(String[] phones, String msg, long smID) {

		// Logs in on every send, so each call opens its own session.
		initlogIn();// 调用登陆即可

		Date now = new Date();
		// Sums the values returned by submitShortMessage; what each value means is defined by the
		// API.
		int result = 0;
		try {
			for (String phoneNomber : phones) {

				// 提交需要短消资的手机号码
				result += SMEntry.submitShortMessage(now, sourceAddr,
						phoneNomber, msg, needStateReport, serviceID, feeType,
						feeCode);

			}

			// Reached only when every submit succeeded; an exception skips logOut and cleanUp.
			SMEntry.logOut();// 注销
			
			SMEntry.cleanUp();// 清除维护的model
		} catch (SMException se) {
			logger.fatal(se.getErrorDesc(), se);
			// Returns 0 on an SMException, dropping any sum gathered before it.
			return 0;
		}

		return result;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String masUser) {
		this.user = masUser;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String masPassword) {
		this.password = masPassword;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	@Override
	public String getFailedPhones(long smsID) {
		return "";
	}

	public static void main(String[] args)
			throws Exception {
		HuaWeiGW t = new HuaWeiGW();

		// send logs in again on its own, so this call initialises the API twice.
		t.initlogIn();
		
		t.send(new String[]{"13800000001", "13800000002", "13800000003"}, "Hello, 你好");
		
	}

	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}



}
