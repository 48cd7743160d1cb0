/*
 * Registers this install with a push server and points DDNS records and devices at the alarm
 * service, all over plain HTTP through httpRequest. registerToPushService hands a
 * RegisterToPushTask to the shared single-thread executor. That task first queries the push
 * server's ip and port, caches them in fields, then posts the GCM registration id to that server.
 * A success flag and a volatile stop flag, both held on the singleton, end its retry loop. The two
 * device methods block the calling thread and return only a boolean.
 */
package com.elvoro.stealthmobile.cloudmessage;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.component.CustomToast;
import com.elvoro.stealthmobile.devicemanager.DeviceInfo;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.md5.BASE64Encoder;
import com.elvoro.stealthmobile.sysconfig.CheckUpdates;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkManager {

	private static final String TAG = "NetWorkManager";

	/**
	 * Created lazily under the class lock in getInstance, so the success flag and cached push
	 * address are shared by every caller.
	 */
	private static NetWorkManager mInstance;

	/**
	 * Set only through setRegisterToPushSucc; read by the retry loop and by registerToPushService
	 * to skip new tasks.
	 */
	private boolean mIsRegisterToPush = false;

	/** 推送服务器地址 */
	private String mPushServerIp;

	/** 推送服务器端口 */
	private String mPushServerPort;

	/**
	 * Volatile because stopAllTask runs on a caller thread while the task reads this on the
	 * executor thread; nothing in this class sets it back to false.
	 */
	private volatile boolean mStopAllTask = false;

	public static synchronized NetWorkManager getInstance() {
		if (mInstance == null) {
			mInstance = new NetWorkManager();
		}
		return mInstance;
	}

	/**
	 * Retry loop that runs on the executor thread. It makes at most mTryCount attempts and stops
	 * early on success or stopAllTask. If it ends unregistered it can tell the user.
	 */
	private class RegisterToPushTask implements Runnable {

		private int mTryCount = 1;

		/**
		 * 是否在注册失败时提示用户
		 */
		private boolean mDisplayError = false;

		public RegisterToPushTask(int tryCount, boolean displayError) {
			mTryCount = tryCount;
			this.mDisplayError = displayError;
		}

		@Override
		public void run() {

			// Example: tryCount 3 with the server down makes three full attempts back to back;
			// tryCount 0 skips the loop and goes straight to the error check.
			while (mTryCount > 0 && !isRegisterToPush() && !mStopAllTask) {

				// Any exception below is only printed, so a failed step ends the attempt and the
				// loop retries at once with no delay.
				try {
					/************* 获取推送服务器的地址 *************/
					if (!isPushAddressReady()) {

						// Queried only while the ip or port is missing; once parsed they stay in
						// the fields for later attempts and later tasks.
						String serverCallAddress = String.format("http://%s/mobileService/queryServerInfo.do",
								"ddns.example");

						String xmlBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
								+ "<request servertype=\"6\" version=\"1.0\"></request>";

						String[][] headers = new String[][] { { "Content-type", "text/xml; charset=utf-8" } };

						String xmlResponse = httpRequest(
								serverCallAddress, "POST", headers, xmlBody);

						CustomLog.printLogI(TAG, "获取推送服务器地址      " + "返回值：" + xmlResponse
								+ " (“0”表示成功)");

						if (xmlResponse == null)
							throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_NET_WORK_ERROR);

						parseGetPushAddressResponse(xmlResponse);

					}

					// Parsing can leave either field null or empty, so this check rejects the
					// address before it is used in a URL.
					if (mPushServerIp == null || "".equals(mPushServerIp) || mPushServerPort == null
							|| "".equals(mPushServerPort)) {
						throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_GET_PUSH_SERVER_INFO_FAIL);
					}

					/***************** 向推送服务器注册手机 *****************/
					String registrationId = GCMRegistrar.getRegistrationId(GlobalApplication.getInstance().getApplicationContext());
					Context context = GlobalApplication.getInstance().getApplicationContext();
					// 格式：4500_版本号
					String version = "4500_" + CheckUpdates.getCurVersionName(context);

					// Body shape:
					// action=register&username=<id>&type=4&sim=&token=<id>&ver=4500_<version>; the
					// registration id fills both username and token.
					StringBuffer data = new StringBuffer();
					data.append("action=register");
					data.append("&");
					data.append("username=" + registrationId);
					data.append("&");
					data.append("type=4");
					data.append("&");
					data.append("sim=" + "");
					data.append("&");
					data.append("token=" + registrationId);
					data.append("&");
					data.append("ver=" + version);

					String serverCallAddress = String.format("http://%s:%s/client_api.do",
							mPushServerIp, mPushServerPort);

					String[][] headers = new String[][] { { "Content-type",
							"application/x-www-form-urlencoded" } };
					String textResponse = httpRequest(serverCallAddress, "POST", headers,
							data.toString());

					CustomLog.printLogI(TAG, "向推送服务器注册手机      " + "返回值：" + textResponse
							+ "  (“1”表示成功)");

					if (textResponse == null)
						throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_NET_WORK_ERROR);

					// parseRegistToPushResponse returns true or throws, so this only ever stores
					// true, which ends the loop.
					setRegisterToPushSucc(parseRegistToPushResponse(textResponse));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Counts failed attempts as well, which bounds the loop.
				mTryCount--;
			}

			/**
			 * 如果需要提醒用户且注册失败，那么提醒用户
			 */
			if (!isRegisterToPush() && mDisplayError && GlobalApplication.getInstance() != null && GlobalApplication.getInstance().getHandler() != null) {
				// Posted through the application's Handler so the toast is built on that handler's
				// thread rather than the executor thread.
				GlobalApplication.getInstance().getHandler().post(new Runnable() {

					@Override
					public void run() {
						CustomToast.makeText(GlobalApplication.getInstance(), R.string.kErrorNotificationPushServerRegToken, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Skips submitting when already registered. Tasks run one at a time, so a task queued behind a
	 * successful one exits its loop without a request.
	 */
	public void registerToPushService(int tryCount, boolean displayError) {
		if (!isRegisterToPush()) {
			TaskSubmitManager.getInstance().submit(new RegisterToPushTask(tryCount, displayError));
		}

	}

	/**
	 * 
	 * addOrDeleteOneDeviceToDDNS: 添加/删除一台设备到DDNS服务器. <br/>
	 * 
	 * @param device
	 * @param type
	 * @return
	 */
	public boolean addOrDeleteOneDeviceToDDNS(DeviceInfo device, int type) {

		// Stays false unless the server's <ret> value parses to 0; any null response, parse error
		// or exception leaves it false.
		boolean ret = false;

		try {

			String url = String.format("http://%s/mobileService/modifyUserDevice.do",
					"ddns.example");

			String userName = GCMRegistrar.getRegistrationId(GlobalApplication.getInstance().getApplicationContext());
			// Password is the md5Base64 of the registration id joined with a fixed suffix, so it
			// changes whenever the GCM id changes.
			String passWord = CloudUtil.md5Base64(String.format("%sYOUR_PASSWORD_SALT", userName));

			String serial = device.getSerialNo();

			Context context = GlobalApplication.getInstance().getApplicationContext();
			// 格式：4500_版本号
			String version = "4500_" + CheckUpdates.getCurVersionName(context);

			// 默认都传1
			int chantype = 1;
			int channo = 1;

			// type为1时新增设备，否则删除设备
			String format = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<request type=\"%s\" userid=\"%s\" password=\"%s\" serial=\"%s\" chantype=\"%d\" channo=\"%s\" version=\"%s\"></request>";

			// type goes into the request attribute unchanged; comparing it with ADD_DEVICE_TO_DDNS
			// only picks the log wording.
			String xml = String.format(format, type, userName, passWord, serial, chantype, channo, version);

			String[][] headers = new String[][] { { "Content-type", "text/xml; charset=utf-8" } };

			String textResponse = httpRequest(url, "POST", headers, xml);

			CustomLog.printLogI(TAG, "  向DDNS服务器  " + ((CloudConstant.ADD_DEVICE_TO_DDNS == type) ? "新增设备" : " 删除设备") + " 返回信息： " + textResponse
					+ "  (“0”表示成功)");

			if (textResponse == null)
				throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_NET_WORK_ERROR);

			String ret_value = CloudUtil.getSubString(textResponse, "<ret>", "</ret>");

			// A missing or non-numeric <ret> makes Integer.valueOf throw; the catch turns that
			// into false.
			int returnValue = Integer.valueOf(ret_value);

			if (0 == returnValue) {
				ret = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 
	 * registerPushAddressToDevice: 为设备设置推送服务器地址. <br/>
	 * 
	 * @param device
	 * @param enable
	 */
	public boolean registerPushAddressToDevice(DeviceInfo device, boolean enable) {

		// Blocking sequence: probe login, log out, refresh the stored device and its channels,
		// read its HTTP port, then PUT the notification host to the device. Any step failing
		// returns false.
		boolean result = false;

		try {

			// 尝试登录设备
			DeviceInfo.DEVICE_STATUS_ENUM loginDeviceStatus = device.login(false);

			// Only the FAIL status aborts; every other login status goes on.
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == loginDeviceStatus) {
				result = false;
				return result;
			}

			// 注销设备登录
			device.logout();

			/*
			 * 更新设备信息
			 */
			{
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(device);
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(device);
			}

			/*
			 * 设置设备HTTP端口
			 */
			{
				device.initDeviceHttpPort();// 为了获取httpPort
			}

			// A negative port marks a failed or invalid lookup from initDeviceHttpPort.
			if (device.getHTTPPort() < 0) {
				CustomLog.printLogI(TAG, "  设备HTTP端口获取失败或者不正确");
				result = false;
				return result;
			}

			/**
			 * 注册模式为1时使用设备地址，否则使用解析后的IP
			 */
			String enableAddress = "";
			// Domain registration mode addresses the device by its configured address; any other
			// mode uses the resolved IP.
			if (device.getRegMode() == FinalInfo.REG_MODE_IP_DOMAIN) {
				enableAddress = device.getAddress();
			} else {
				enableAddress = device.getParsedIp();
			}
			/*
			 * 发送到设备
			 */
			{
				int enableHttpPort = device.getHTTPPort();

				String deviceUrl = String.format("http://%1$s:%2$d/PSIA/Custom/Event/notification/httpHost/1", enableAddress,
						enableHttpPort);

				// Basic credentials are the device user name and password joined by a colon and
				// then Base64 encoded.
				String authorization = String.format(
						"Basic %s",
						new BASE64Encoder().encode(String.format("%s:%s",
								device.getUserName(), device.getPassword()).getBytes()));

				String[][] headers = new String[][] { { "Content-type", "text/xml; charset=utf-8" },
						{ "Authorization", authorization } };

				String pushServerHostName = "";
				int pushServerPort = 0;
				int intervalBetweenEvents = CloudConstant.ALARM_INTERVAL;

				// When disabled, the host stays empty and the port 0, so the same PUT clears the
				// device's target; the event interval is sent either way.
				if (enable) {
					pushServerHostName = "ddns.example";
					pushServerPort = CloudConstant.ALARM_SERVICE_PORT;
				}

				String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><HttpHostNotificationList version=\"1.0\" xmlns=\"urn:psialliance-org\"><HttpHostNotification version=\"1.0\" xmlns=\"urn:psialliance-org\"><id>1</id><url>/</url><protocolType>HTTP</protocolType><parameterFormatType>XML</parameterFormatType><addressingFormatType>hostname</addressingFormatType><hostName>%1$s</hostName><portNo>%2$d</portNo><userName></userName><httpAuthenticationMethod>Basic</httpAuthenticationMethod></HttpHostNotification><Extensions><intervalBetweenEvents>%3$d</intervalBetweenEvents></Extensions></HttpHostNotificationList>", pushServerHostName,
						pushServerPort, intervalBetweenEvents);

				String textResponse = httpRequest(deviceUrl, "PUT", headers, xml);

				CustomLog.printLogI(TAG, "向设备 " + (enable ? "注册报警服务器地址" : "注销报警服务器地址")
						+ "  返回值：" + textResponse + " (“1”表示成功)");

				if (textResponse == null)
					throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_NET_WORK_ERROR);

				int returnValue = Integer.valueOf(CloudUtil.getSubString(textResponse,
						"<statusCode>", "</statusCode>"));

				// Success only when <statusCode> parses to 1; a non-numeric value throws and is
				// caught as false.
				if (1 == returnValue) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * parseGetPushAddressResponse: 解析服务器返回值，将ip、port取出来.
	 * <br/>
	 * 
	 * @param xmlValue
	 */
	private void parseGetPushAddressResponse(String xmlValue) {
		// Overwrites both fields on every call, even when a tag is absent; the caller's empty
		// check catches that.
		mPushServerIp = CloudUtil.getSubString(xmlValue, "<ip>", "</ip>");
		mPushServerPort = CloudUtil.getSubString(xmlValue, "<port>", "</port>");

	}

	/**
	 * 
	 * parseRegistToPushResponse: 解析返回值，看是否注册成功.
	 * 注意，当失败时，直接抛出异常，进而退出。根本不需要再加return false
	 * <br/>
	 * 
	 * @param response
	 * @return
	 * @throws Exception
	 */
	private boolean parseRegistToPushResponse(String response) throws Exception {

		// Never returns false: "100" and "101" throw distinct exception values and any other body
		// throws a generic response error.
		if ("1".equals(response))
			return true;

		// 当以上情况不满足后，检查服务器返回值是否表示失败及失败原因
		if ("100".equals(response))
			throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_PARAMETER_ERROR);
		else if ("101".equals(response)) {
			throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_INTERNAL_ERROR);
		} else {
			throw CloudMessageException.getException(CloudMessageException.EXCEPTION_VALUE_REGISTER_PUSH_RESPONSE_ERROR);
		}

	}

	/**
	 * Ready only when both ip and port are non-null and non-empty.
	 */
	private boolean isPushAddressReady() {
		return (mPushServerIp != null && !"".equals(mPushServerIp) && mPushServerPort != null && !""
				.equals(mPushServerPort));
	}

	private boolean isRegisterToPush() {
		return mIsRegisterToPush;
	}

	/**
	 * Public, so setting false lets registerToPushService submit a new registration task.
	 */
	public void setRegisterToPushSucc(boolean mIsRegisterToPush) {
		this.mIsRegisterToPush = mIsRegisterToPush;
	}

	/**
	 * Returns the response body, or null on any failure, including timeouts and malformed URLs;
	 * callers treat null as a network error.
	 */
	private String httpRequest(String url, String method, String[][] property, String xml) {
		String xmlResponse = null;

		HttpURLConnection conn = null;
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setConnectTimeout(CloudConstant.TIMEOUT_DDNS);
			conn.setReadTimeout(CloudConstant.TIMEOUT_DDNS);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod(method);
			// Each row is a name/value pair; a row with fewer than two entries would throw and
			// yield null.
			for (int i = 0; i < property.length; i++)
				conn.setRequestProperty(property[i][0], property[i][1]);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The body is always written, so this suits POST and PUT, the only methods used here.
			out.write(xml.getBytes(), 0, xml.getBytes().length);
			out.flush();
			out.close();

			// HttpURLConnection throws here for error status codes, so those also return null.
			BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
			xmlResponse = CloudUtil.inputStreamToString(input);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects on success and failure alike.
			if (conn != null)
				conn.disconnect();
		}

		return xmlResponse;
	}

	/**
	 * 
	 * stopAllTask: 设置停止所有任务.
	 */
	public void stopAllTask() {
		// Checked only at each loop test, so an attempt already under way finishes its HTTP calls
		// first.
		mStopAllTask = true;

	}

}
