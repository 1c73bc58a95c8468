/*
 * Serves device discovery and login commands, chosen by the first path segment. _doGet, which POST
 * also uses, builds a LoginRequest from the query parameters and request body, then dispatches the
 * command. list, localdevice and getcloudtoken answer from the discovery and security services;
 * verify, apply, info and notify handle tokens and messages. apply runs a handshake: a stored
 * token is returned directly; a same-account device gets a challenge kept in mParamMap, which a
 * follow-up apply must answer with a matching MD5 digest; any other device triggers a confirm
 * broadcast, and the request polls for a token. Replies are Gson JSON with result 0 for success,
 * 100 for invalid arguments, 108 when a cloud token or local device is unavailable and 109 for
 * unauthorized.
 */
package com.lenovo.ms.webserver.login;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.logging.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;
import com.lenovo.ms.deviceserver.security.SecurityService2;
import com.lenovo.ms.deviceserver.security.permission.http.AuthUtils;
import com.lenovo.ms.webserver.base.BaseServlet;
import com.lenovo.ms.webserver.clip.HttpHelper;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeviceServlet extends BaseServlet {

	private static final String CONFIRM_ACTION = "com.lenovo.ms.auth.confirm";

	private static final int LIFE_LINE = 2000;

	private final static String TAG = "DeviceServlet";

	private static final Logger logger = Logger.create(TAG);

	private static final long serialVersionUID = 5648279726492629105L;

	/**
	 * Pending same-account challenges keyed by the nonce sent to the client. An entry is added
	 * when a challenge is issued and removed when it is answered; the ConcurrentHashMap lets
	 * concurrent requests add and remove entries.
	 */
	Map<String, LoginRequest> mParamMap = new ConcurrentHashMap<String, LoginRequest>();

	/**
	 * Reassigned from the hosting service at the start of every _doGet, before any handler runs.
	 */
	private SecurityService2 securityservice;

	/**
	 * Maps each discovered Service to a ServiceEntry for JSON output, keeping the list order.
	 */
	private List<ServiceEntry> createJServices(List<Service> services) {
		List<ServiceEntry> jsvcs = new ArrayList<ServiceEntry>();
		for (Service s : services) {
			jsvcs.add(new ServiceEntry(s.getAppId(), s.getType(), s.getUrl()));
		}

		return jsvcs;
	}

	private void doApply(LoginRequest param, PrintWriter pw,
			HttpServletResponse resp) {

		boolean grant = false;
		boolean grantByToken = false;
		boolean digestFlag = false;
		String listenerToken = null;
		// Requests from loopback get a freshly created token with no further checks. If that call
		// throws RemoteException, handling falls through to the checks below.
		if (param.local) {//localhost
			try {
				listenerToken = securityservice.createIssuedToken(
						param.deviceId, false, true, param.account,param.dstAppId,param.serviceType,param.srcAppId);

				logger.logDebug(" securityservice.createIssuedToken token issued = " + !TextUtils.isEmpty(listenerToken));
				postToken(listenerToken, pw);
				return;
				
			} catch (RemoteException e) {
				e.printStackTrace();
				logger.logDebug("RemoteException e = "+ e);
			}
		}
			
		// A device id takes precedence: when it is present, the random, challenge and response
		// fields are ignored.
		if (!TextUtils.isEmpty(param.deviceId)) {
			grant = true;
			grantByToken = true;
		} else if (!TextUtils.isEmpty(param.random)
				&& !TextUtils.isEmpty(param.challenge)
				&& !TextUtils.isEmpty(param.response)) {
			grant = true;
			digestFlag = true;
		} else {
			LoginHandler.writeError(100,
					"Invalid Argument", pw);
			return;
		}
		boolean sameDevice = false;
		boolean sameAccount = false;
		if (grant) {
			
			
			if (grantByToken) {
				// check token first
				String token = null;

				try {
					
					// A token already stored for this device and the app/service triple is
					// returned as is.
					token = securityservice.loadIssuedTokenWithPersistence(param.deviceId, true, param.dstAppId,param.serviceType,param.srcAppId);

					logger.logDebug(" securityservice.getIssuedToken token found = " + !TextUtils.isEmpty(token));
				} catch (RemoteException e) {
					e.printStackTrace();
					logger.logDebug("RemoteException e = "+ e);
				}

				if (!TextUtils.isEmpty(token)) {
					postToken(token, pw);
					return;
				} else {
					// same account 

					sameAccount = isSameAccount(param);

					if (sameAccount) {
						// postChallenge replaces param.challenge with a new nonce, so the put must
						// follow it for the map key to equal the nonce the client received.
						postChallenge(param, pw);// writ to client
						mParamMap.put(param.challenge, param);
					} else {
						try {
							// For a different account, any existing token for the triple is
							// removed, and the local user is then asked to confirm through a
							// broadcast.
							securityservice.removeIssuedToken(param.deviceId, param.dstAppId, param.serviceType, param.srcAppId);
							logger.logDebug(" securityservice.revokeIssuedToken deviceid = "+param.deviceId+" dstappid = " + param.dstAppId
							+" servicetype = " + param.serviceType +" srcappid = "+ param.srcAppId);
						} catch (RemoteException e) {
							e.printStackTrace();
							logger.logDebug("RemoteException e = "+ e);
						}

						startActivity(param.deviceId, param.srcAppId,
								param.dstAppId, param.serviceType,param.msg);

					}
				}
			} else if (digestFlag) {

				// Removing the entry makes each challenge single-use; an unknown or reused
				// challenge gets 109.
				LoginRequest oldparam = mParamMap.remove(param.challenge);
				if (oldparam == null) {
					LoginHandler.writeError(109,
							"Unauthorized", pw);
					return;
				}
				// The expected response is derived from the client's random value and the
				// challenge, then compared with the client's response.
				String md5 = AuthUtils.getMd5AuthToken(context, param.random,
						param.challenge);
				Log.i(TAG, "challenge response computed");
				Log.i(TAG, "cache.random=" + param.random
						+ "cache.challenge=" + param.challenge);

				if (md5.equals(param.response)) {

					String userName = null;
					try {
						userName = AuthUtils.getUserName(context);
					} catch (Exception e1) {
						Log.e(TAG, e1.toString(), e1);
					}
					// get listener token
					try {
						
						// The token is bound to the device id from the first step (oldparam) and
						// to the local user name, not to values in this request.
						listenerToken = securityservice.createSameAccountIssuedToken(
								oldparam.deviceId, false, true, userName,param.dstAppId,param.serviceType,param.srcAppId);
						
						logger.logDebug(" securityservice.createIssuedTokenSameAccount token issued = " + !TextUtils.isEmpty(listenerToken));
					} catch (RemoteException e) {
						e.printStackTrace();
						logger.logDebug("RemoteException e = "+ e);
						LoginHandler.writeError(109,
								"Unauthorized", pw);
						return;
					}

					postToken(listenerToken, pw);
					return;
				} else {
					LoginHandler.writeError(109,
							"Unauthorized", pw);
				}
			}

			// wait for user action to notify user to acquire the access right
			if (grantByToken && !sameDevice && !sameAccount) {

				boolean getTokenOk = false;
				Thread th = Thread.currentThread();
				// Polls up to 10 times at 2-second intervals, so the request thread blocks for up
				// to about 20 seconds while waiting for the user's decision to store a token.
				for (int i = 0; i < 10; i++) {
					try {
						th.sleep(2000L);
					} catch (InterruptedException e) {
						// an interrupted wait just polls again
					}
					try {
						
						listenerToken = securityservice.loadIssuedToken(param.deviceId, param.dstAppId, param.serviceType, param.srcAppId);
						logger.logDebug(" securityservice.getAllIssuedToken token found = " + !TextUtils.isEmpty(listenerToken));
					} catch (RemoteException e) {
						e.printStackTrace();
						logger.logDebug("RemoteException e = "+ e);
					}

					if (!TextUtils.isEmpty(listenerToken)) {
						getTokenOk = true;
						break;
					}
				}

				

				LoginResultEntity result = new LoginResultEntity();

				if (!getTokenOk) {
					// No token after all polls gives 403 with an empty body.
					resp.setStatus(HttpServletResponse.SC_FORBIDDEN);

				} else {
					// A stored value of "REFUSE" is reported as 109 with no token.
					if(TextUtils.isEmpty(listenerToken) || listenerToken.equals("REFUSE") ){
						result.result = 109;
						result.token = null;
					}else{
						result.result = 0;
						result.token = listenerToken;
					}
					pw.println(new Gson().toJson(result));
				}

			}

		}

	}

	/**
	 * Answers 0 only when the given id equals this device's own id from PsDeviceInfo; an empty or
	 * different id gives 100.
	 */
	private void doInfo(String deviceId, PrintWriter pw) {
		String ownId = null;
		if (TextUtils.isEmpty(deviceId)) {
			LoginHandler.writeError(100,
					"Invalid Argument", pw);
			return;
		}

		ownId = PsDeviceInfo.getDeviceId(context);

		if (TextUtils.isEmpty(ownId) || !ownId.equals(deviceId)) {
			LoginHandler.writeError(100,
					"Invalid Argument", pw);
		} else {
			LoginResultEntity result = new LoginResultEntity();

			result.result = 0;
			pw.println(new Gson().toJson(result));

		}

	}

	/**
	 * Both deviceid and token are required. Validity is checked against the device and the
	 * app/service triple, and an invalid token or a remote failure gives 109.
	 */
	private void doVerify(LoginRequest param, PrintWriter pw) {
		if (TextUtils.isEmpty(param.deviceId)
				|| TextUtils.isEmpty(param.token)) {
			LoginHandler.writeError(100,
					"Invalid Argument", pw);
			return;
		}
		
		try {
			boolean vals = securityservice.isIssuedTokenValid(param.token, param.deviceId, param.dstAppId, param.serviceType, param.srcAppId);
			if (vals) {
				LoginResultEntity result = new LoginResultEntity();

				result.result = 0;
				pw.println(new Gson().toJson(result));
			} else {
				LoginHandler.writeError(109,
						"Unauthorized", pw);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			LoginHandler.writeError(109,
					"Unauthorized", pw);
		}

	}
	
	/**
	 * getStToken is called with an empty first argument and the requested realm. The returned
	 * deviceId is the local device's lenovoId, or empty when there is no local device. An empty
	 * token or a RemoteException, including one from discovery that skips the token fetch, gives
	 * 108.
	 */
	private void getCloudToken(String realm,PrintWriter pw){
		CloudTokenResult result = new CloudTokenResult();
		String cloudToken = "";
		String deviceId = "";
		try {
			IDeviceDiscovery deviceDiscoveryService = ((WebServerService) context)
					.getDeviceDiscoveryService();

			Device device = deviceDiscoveryService.getLocalDevice();
			if (device != null) {
				deviceId = device.lenovoId;
			}else{
				deviceId = "";
			}
			cloudToken = securityservice.getStToken("", realm);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(cloudToken)) {
			result.result = 0;
			result.token = cloudToken;
			result.deviceId = deviceId;
		} else {
			result.result = 108;
		}

		pw.println(new Gson().toJson(result));

	}

	/**
	 * Answers 108 when discovery finds no local device; the address is filled in only when
	 * discovery returns a non-empty one.
	 */
	private void getLocalDevice(PrintWriter pw) {
		IDeviceDiscovery deviceDiscoveryService = ((WebServerService) context)
				.getDeviceDiscoveryService();
		Device device = null;
		try {
			device = deviceDiscoveryService.getLocalDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (device == null) {
			LocalDeviceResult none = new LocalDeviceResult();
			none.result = 108;
			pw.println(new Gson().toJson(none));
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo(device);
		String ip = null;
		try {
			ip = deviceDiscoveryService.getDeviceAddress(device.deviceId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(ip)) {
			deviceInfo.address = ip;
		}
		List<ServiceEntry> services = createJServices(device.getServices());
		DeviceEntry dev = new DeviceEntry(deviceInfo, services);
		LocalDeviceResult result = new LocalDeviceResult();
		result.result = 0;
		result.data = dev;
		pw.println(new Gson().toJson(result));

	}

	/**
	 * False when the local user name cannot be read or is empty; otherwise true only for an exact
	 * match with param.account.
	 */
	private boolean isSameAccount(LoginRequest param) {
		boolean ret = false;
		String userName = null;
		try {
			userName = AuthUtils.getUserName(context);
		} catch (Exception e1) {
			Log.e(TAG, e1.toString(), e1);
		}
		if (!TextUtils.isEmpty(userName) && userName.equals(param.account)) {
			ret = true;
			Log.d(TAG, " isSameAccount " + " account=" + userName);
		}
		return ret;
	}

	/**
	 * A RemoteException from discovery yields an empty device list rather than an error.
	 */
	private void listDevices(PrintWriter pw) {
		List<Device> remotes = null;
		IDeviceDiscovery deviceDiscoveryService = ((WebServerService) context)
				.getDeviceDiscoveryService();
		try {
			remotes = deviceDiscoveryService.getDevices();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		List<DeviceEntry> list = new ArrayList<DeviceEntry>();
		if (remotes != null) {

			for (Device device : remotes) {
				DeviceInfo deviceInfo = new DeviceInfo(device);
				String ip = null;
				try {
					ip = deviceDiscoveryService.getDeviceAddress(device.deviceId);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(ip)) {
					deviceInfo.address = ip;
				}
				List<ServiceEntry> services = createJServices(device
						.getServices());
				DeviceEntry dev = new DeviceEntry(deviceInfo, services);
				list.add(dev);

			}

		}
		DeviceListResult result = new DeviceListResult(list);
		pw.println(new Gson().toJson(result));

	}

	/**
	 * Mutates param.challenge, and doApply relies on that value when storing the pending request.
	 */
	private void postChallenge(LoginRequest param, PrintWriter pw) {

		param.challenge = AuthUtils.generateNonce();

		LoginResultEntity result = new LoginResultEntity();

		result.result = 0;
		result.challenge = param.challenge;
		pw.println(new Gson().toJson(result));
	}

	private void postToken(String token, PrintWriter pw) {
		LoginResultEntity result = new LoginResultEntity();

		result.result = 0;
		result.token = token;
		pw.println(new Gson().toJson(result));

	}

	/**
	 * Returns null if reading fails; the result becomes LoginRequest.msg.
	 */
	private String readReqBody(HttpServletRequest request) {
		String body = null;
		try {
			InputStream in = request.getInputStream();
			body = HttpHelper.readStreamAsString(in);

		} catch (Exception e) {
			Log.e(TAG, "Read body input error!", e);
		}
		return body;
	}

	/**
	 * Sends a PERMISSION_CONFIRM broadcast carrying the device and app ids; msg is added only when
	 * non-empty. For the "content" service, the package comes from the local device's service
	 * matching dstappid, and any exception on that path is logged and no broadcast is sent.
	 */
	private void startActivity(String host, String srcappid, String dstappid,
			String service,String msg) {
		try {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.ms.intent.action.PERMISSION_CONFIRM");
			intent.putExtra("deviceid", host);
			intent.putExtra("srcappid", srcappid);
			intent.putExtra("dstappid", dstappid);
			intent.putExtra("servicetype", service);
			if(msg != null && !msg.equals("")){
				intent.putExtra("msg", msg);
			}
			String packageName = dstappid;
			if ("content".equals(service)) {
				IDeviceDiscovery deviceDiscoveryService = ((WebServerService) context)
						.getDeviceDiscoveryService();
				Device device = deviceDiscoveryService.getLocalDevice();
				Service servicetmp = null;
				servicetmp = device.findService(dstappid);
				packageName = servicetmp.getAppId();
			}

			Uri uri = Uri.parse(packageName + "://" + packageName);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void _doGet(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {

		Log.d(TAG, "doGet Http request: " + request.toString());
		request.setCharacterEncoding("utf-8");
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("text/html; charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		// For a path info of "/apply/x", the command becomes "apply".
		String uri = request.getPathInfo();
		securityservice = ((WebServerService) context).getSecurityService();

		if (TextUtils.isEmpty(uri)) {
			Log.w(TAG, "pathInfo was null, returning 404");
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		StringTokenizer st = new StringTokenizer(uri, "/");

		String command = null;
		command = st.hasMoreTokens() ? st.nextToken() : null;

		PrintWriter pw = resp.getWriter();
		LoginRequest param = new LoginRequest();
		param.local = false;
		if(request.getRemoteAddr().equals("127.0.0.1")){
			param.local = true;
		}
		param.deviceId = request.getParameter("deviceid");
		param.account = request.getParameter("account");
		param.random = request.getParameter("random");
		param.challenge = request.getParameter("challenge");
		param.response = request.getParameter("response");
		param.token = request.getParameter("token");
		param.srcAppId = request.getParameter("srcappid");
		param.dstAppId = request.getParameter("dstappid");
		param.serviceType =  request.getParameter("servicetype");
		param.realm =  request.getParameter("realm");
		// The body is read for every command; apply passes it to the confirm broadcast and notify
		// sends it as the message.
		param.msg = readReqBody(request);

		Log.d(TAG, " param.deviceId = " + param.deviceId + " param.account ="
				+ param.account + " param.srcappid = " + param.srcAppId
				+ " param.dstappid = " + param.dstAppId + " param.msg = " +param.msg);


		// The defaults apply only when all three values are null; if any one is given, the others
		// stay as sent.
		if (param.srcAppId == null && param.dstAppId == null && param.serviceType == null ) {
			param.srcAppId = "magicshare";
			param.dstAppId = "magicshare";
			param.serviceType = "content";

		}

		if (!TextUtils.isEmpty(command)) {
			if (command.equals(DeviceCommand.List.getCommand())) {
				listDevices(pw);
			}else if (command.equals(DeviceCommand.LocalDevice.getCommand())) {
				getLocalDevice(pw);
			}else if (command.equals(DeviceCommand.GetCloudToken.getCommand())) {
				getCloudToken(param.realm,pw);
			}  
			else if (command.equals("verify")) {
				doVerify(param, pw);

			} else if (command.equals("apply")) {
				doApply(param, pw,resp);
			} else if (command.equals("info")) {
				doInfo(param.deviceId, pw);
			} else if (command.equals("notify")) {
				// notify dispatches the body to the app named by dstappid with type "notify" and
				// writes no response body; an unknown command also writes nothing, with status
				// 200.
				MessageEntity msg = new MessageEntity();
				msg.setAppid(param.dstAppId);
				msg.setServiceType(param.serviceType);
				msg.setType("notify");
				msg.setBody(param.msg);
				Log.d(TAG, "((WebServerService)context).sendMessage(msg)");
				((WebServerService) context).dispatchMessage(msg);
			}

		} else {
			// A path with no segment gives 404.
			resp.setStatus(HttpServletResponse.SC_NOT_FOUND);

			return;
		}

	}

	@Override
	public void _doPost(HttpServletRequest request, HttpServletResponse resp)
			throws ServletException, IOException {

		Log.d(TAG, "doPost Http request: " + request.toString());

		// POST is handled exactly like GET.
		_doGet(request, resp);

	}

	@Override
	protected boolean isAuth(String uri) {
		return uri.equals("verify") ? true
				: uri.equals("apply") ? true
						: uri.equals("info") ? true : uri.equals("notify");
	}

	class DeviceInfo {
		String deviceId;
		String deviceName;
		int kind;
		String status;
		int category;
		String ipAddress;
		String model;
		String address;
		int capability;

		/**
		 * Enum values are written as ordinal numbers, and status as "online" or "offline".
		 */
		DeviceInfo(Device d) {
			deviceId = d.deviceId;
			deviceName = d.name;
			kind = d.deviceType.ordinal();
			status = d.status == Device.Status.STATUS_ONLINE ? "online" : "offline";
			category = d.netType.ordinal();
			ipAddress = d.deviceModel;
			model = d.lenovoId;
			capability = d.connectType.getNumber();
		}
	}

	class DeviceEntry {
		/**
		 * Every entry carries the fixed version string "3.7".
		 */
		String version = "3.7";
		DeviceInfo device;
		List<ServiceEntry> services;

		DeviceEntry(DeviceInfo device, List<ServiceEntry> services) {
			this.device = device;
			this.services = services;
		}
	}

	class DeviceListResult {
		List<DeviceEntry> devices;

		DeviceListResult(List<DeviceEntry> llist) {
			this.devices = llist;
		}
	}

	class ServiceEntry {
		String type;
		String url;
		String appId;

		ServiceEntry(String appId, String type, String url) {
			this.type = type;
			this.url = url;
			this.appId = appId;
		}
	}

	class LocalDeviceResult {
		int result;
		DeviceEntry data;
	}

	public class CloudTokenResult {
		public int result;
		public String token;
		public String deviceId;
	}

	/**
	 * Names only the three discovery commands; the login commands are compared as string literals
	 * in _doGet.
	 */
	public enum DeviceCommand {
		List("list"), LocalDevice("localdevice"), GetCloudToken("getcloudtoken");

		String command;

		DeviceCommand(String command) {
			this.command = command;
		}

		public String getCommand() {
			return command;
		}
	}

	/**
	 * Holds one request's values; for a same-account apply it stays in mParamMap until the
	 * challenge is answered.
	 */
	private class LoginRequest {
		String deviceId;
		String account;
		String random;
		String challenge;
		String response;
		String token;
		String srcAppId;
		String dstAppId;
		String serviceType;
		String realm;
		boolean local;
		String msg;

	}
}
