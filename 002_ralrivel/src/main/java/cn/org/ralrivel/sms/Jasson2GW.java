/*
 * Sends SMS through a message-API client in batches of up to 50 numbers, and gathers failed
 * numbers from delivery reports that the client pushes to an inner handler. init stops any running
 * client, starts a new one and stores its connection status. sendMessage refuses to send unless
 * that stored status is Connect. The handler rewrites the shared failedPhones buffer on each
 * report, and getFailedPhones reads that buffer without filtering by smsID.
 */
package cn.org.ralrivel.sms;

import com.jasson.mas.api.ApiException;
import com.jasson.mas.api.common.ConnectStatus;
import com.jasson.mas.api.sms.SmsApiClient;
import com.jasson.mas.api.sms.SmsApiClientHandler;
import com.jasson.mas.api.sms.SmsApiClientImpl;
import com.jasson.mas.api.sms.data.ApiSmsSendRequest;
import com.jasson.mas.api.smsapi.MsgFmt;
import com.jasson.mas.api.smsapi.Report;
import com.jasson.mas.api.smsapi.Sms;
import com.jasson.mas.api.smsapi.SmsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class Jasson2GW implements SendSMS { 

	static Logger logger = Logger.getLogger(Jasson2GW.class);

	/**
	 * Replaced on each init, which stops the previous client first.
	 */
	private SmsApiClient smsApiClient = null;
	private String gateway;
	private String appID;
	private String password;
	private String xcode;
	private int port;
	/**
	 * Rebuilt by every delivery callback, so it holds only the failures from the most recent
	 * report.
	 */
	private StringBuffer failedPhones;
	private SmsApiClientHandler smsHandler = null;

	private ConnectStatus connectStatus;

	public Jasson2GW() {
		gateway = "10.46.12.7";
		appID = "APP_ID_PLACEHOLDER";
		password = "PASSWORD_PLACEHOLDER";
		xcode = "222";
		port = 61616;
	}

	public void init() {
		try {
			if (smsApiClient != null)
				smsApiClient.stop();
			smsHandler = new SmsApiClientHandlerImpl();
			smsApiClient = new SmsApiClientImpl(smsHandler, gateway, port,
					appID, password);
			smsApiClient.start();
			// 设置是否自动重连
			smsApiClient.setAutoConnect(false);
			// 设置连接超时时间
			smsApiClient.setConnectTimeout(100000);
			// Status is read once, right after start, and is what sendMessage checks later.
			connectStatus = smsApiClient.getConnStatusIAGW();

			if (connectStatus.equals(ConnectStatus.Connect)) {
				logger.info("Connect successfully.");
				logger.info(String.format("Phone List Limit=%d",
						smsApiClient.getDestAddrsLimit()));
			} else if (connectStatus.equals(ConnectStatus.Disconnect)) {
				logger.info("Disconnect.");
			} else if (connectStatus.equals(ConnectStatus.NotConnect)) {
				logger.info("No connection.");
			} else if (connectStatus.equals(ConnectStatus.Other)) {
				logger.info("Unknow connect stat.");
			}

		} catch (ApiException e) {
			logger.warn("Init failed.");
			logger.warn(e.getMessage(), e);
			// 初始化失败
		}

	}

	@Override
	public int send(String[] phones, String msg) {
		long smID = 1;
		return send(phones, msg, smID);
	}

	public int sendMessage(String[] phones, String msg, long smsID) {
		// Calling equals on the constant also handles a null status before any init, returning -1.
		if (!ConnectStatus.Connect.equals(connectStatus))
			return -1;
		try {

			ApiSmsSendRequest smsSendRequest = new ApiSmsSendRequest();

			List<String> list = new ArrayList<String>(phones.length);
			for (String p : phones) {
				list.add(p);
			}
			smsSendRequest.setDestAddrs(list);

			smsSendRequest.setValidTime(10000); // 短信超时时间
			smsSendRequest.setXCode(xcode); // 类似扩展码
			smsSendRequest.setMessage(msg);
			smsSendRequest.setMsgFormat(MsgFmt.GB2312); // 短信内容编码
			smsSendRequest.setPriority(0);
			smsSendRequest.setType(SmsType.Long);
			smsSendRequest.setAppID(appID);
			smsSendRequest.setNeedReport(true);
			// 请求发送短信
			smsApiClient.sendSms(smsSendRequest);

			logger.info(String.format("Sent %d phones successfully.",
					phones.length));
			// Returns 0 on success and -1 on failure, but send ignores this value.
			return 0;
		} catch (ApiException e) {
			logger.warn(e.getMessage(), e);
			return -1;
		}

	}

	@Override
	public int send(String[] phones, String msg, long smID) {

		init();

		// 每批最多50个号码
		int max = 50;
		int begin = 0;

		while (begin < phones.length) {
			int len = Math.min(max, phones.length - begin);
			String[] phonesSub = new String[len];
			System.arraycopy(phones, begin, phonesSub, 0, len);
			sendMessage(phonesSub, msg, smID);
			begin += len;
			try {
				// Pauses 10 ms between batches; an interruption is ignored.
				Thread.sleep(10);
			} catch (Exception e) {
			}
		}

		// Returns phones.length whether or not the batches were sent.
		return phones.length;
	}

	public String getFailedPhones(long smsID) {
		// Null means no report has arrived yet, or the last report had no failures.
		if (failedPhones == null || failedPhones.length() == 0)
			return null;
		return failedPhones.toString();
	}// get report

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getXcode() {
		return xcode;
	}

	public void setXcode(String xcode) {
		this.xcode = xcode;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public class SmsApiClientHandlerImpl implements SmsApiClientHandler {

		/**
		 * 
		 * @param requestID
		 *            标识发送请求时的唯一ID
		 * @param deliveryInfo
		 *            短信状态报告
		 */
		public void notifySmsDeliveryStatus(String requestID,
				Report[] deliveryInfo) {
			// A new buffer replaces the old one on every callback.
			failedPhones = new StringBuffer(1024);
			long now = System.currentTimeMillis();

			for (Report r : deliveryInfo) {

				// now is taken in milliseconds from currentTimeMillis and the difference with
				// sendTime is compared with 600. A report is counted as failed if that test holds
				// with a non-zero sendResult, or if stat is anything other than DELIVRD.
				if ((((now - r.sendTime) > 10 * 60) && (r.sendResult != 0))
						|| (!r.stat.equals("DELIVRD"))
				) {
					failedPhones.append(r.address);
					failedPhones.append(";");
					logger
							.info(String.format("sms failed %s: code=%s, err=%s, detail=%s",
									r.address, r.stat, r.errDesc,
									r.detailResult));
				}
			}
		}

		public void notifySmsReception(Sms message) {
			// Nothing to do
		}
	}

	/**
	 * Expects gateway, appID, password, phone and message as five arguments, in that order.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			Jasson2GW t = new Jasson2GW();

			t.setGateway(args[0]);
			t.setAppID(args[1]);
			t.setPassword(args[2]);

			t.send(new String[] { args[3] }, args[4]);
		}
	}

	/**
	 * Always returns null.
	 */
	@Override
	public HashMap<String, StringBuilder> getPhonesFromDB() {
		return null;
	}

}
