/*
 * Gives one client a handle on a runtime app chosen by an integer app type. The constructor
 * acquires the app from MagicAppRegistry, which adds a reference, then binds the app's discovery
 * facade, a PermissionProxy and a ServiceBridge. Most methods validate their arguments and forward
 * to one of those three or to the registry, mapping integer types to app ids and service types
 * through the two static tables. release undoes the constructor, so the shared app can be shut
 * down once its last user has released it.
 */
package com.lenovo.ms.player.devices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class ServiceManager {
	/**
	 * Maps 1 to magicshare, 2 to magicplay, 3 to magicsend and 4 to magicbakup; any other value
	 * throws. The registry creates apps only for the first three, so type 4 makes the constructor
	 * fail in bindService.
	 */
	public static String getAppId(int type) {
		String appId = null;
		switch (type) {
		case 2:
			appId = "magicplay";
			break;
		case 3:
			appId = "magicsend";
			break;
		case 1:
			appId = "magicshare";
			break;
		case 4:
			appId = "magicbakup";
			break;
		default:
			throw new IllegalArgumentException();
		}
		return appId;
	}

	/**
	 * The facade must already exist, which holds once the registry has created the app. Otherwise
	 * IllegalStateException is thrown before the proxy and bridge are created.
	 */
	private void bindService(MagicApi magicApi, String id) {
		deviceService = MagicAppRegistry.getInstance().getServiceWrapper(id);
		if (deviceService == null) {
			throw new IllegalStateException("Deviceservice haven't created yet");
		} else {
			urlHelper = new PermissionProxy(magicApi);
			callbackManager = new ServiceBridge(magicApi);
			return;
		}
	}

	/**
	 * Rejects null, and for strings also the empty string; any other object only needs to be
	 * non-null.
	 */
	private void checkArgument(Object value) {
		if (value == null || (value instanceof String) && TextUtils.isEmpty(String.valueOf(value)))
			throw new IllegalArgumentException();
		else
			return;
	}

	/**
	 * Maps 1 to content, 2 to render, 3 to sendto, 4 to clipboard, 5 to wakeup, 6 to online_detect
	 * and 7 to nowakeup; other values throw.
	 */
	public static String getServiceType(int type) {
		String serviceType = null;
		switch (type) {
		case 1:
			serviceType = "content";
			break;

		case 2:
			serviceType = "render";
			break;

		case 4:
			serviceType = "clipboard";
			break;

		case 3:
			serviceType = "sendto";
			break;

		case 5:
			serviceType = "wakeup";
			break;
		case 6:
			serviceType = "online_detect";
			break;
		case 7:
			serviceType = "nowakeup";
			break;
		default:
			throw new IllegalArgumentException();
		}
		return serviceType;
	}

	/**
	 * Drops the nowakeup URL service for this app; this is a no-op if it was never added.
	 */
	private void unregisterWakeup() {
		MagicAppRegistry.getInstance().unregisterCapaService(appId, "nowakeup");
	}

	/**
	 * Adds the nowakeup URL service, which createUrlService gives no alias. Repeated calls only
	 * log.
	 */
	private void registerWakeup() {
		MagicAppRegistry.getInstance().registerCapaService(appId, "nowakeup");
	}

	/**
	 * Reads the local device of this app's api and returns the address of the first info whose id
	 * matches the mapped type. It returns null when there is no device, no infos or no match.
	 */
	public String getSelfServiceUrl(MagicDevice device, int type) {
		String serviceType = getServiceType(type);
		MagicDevice localDevice = appService.getLocalDevice();
		if (localDevice == null)
			return null;
		DeviceInfo infos[] = localDevice.getInfos();
		if (infos == null)
			return null;
		for (DeviceInfo service : infos) {
			if (service != null && serviceType.equals(service.getId())) {
				Log.i("ServiceManager", "getSelfServiceURL   url = " + service.getAddress());
				return service.getAddress();
			}
		}
		Log.i("ServiceManager", "getSelfServiceURL   url  is  null");
		return null;
	}

	public String getUrl(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.getToken(request);
	}

	public String getUrl(PlayerMessage request, boolean mode) {
		checkArgument(request);
		return urlHelper.getTokenWithMode(request, mode);
	}

	/**
	 * The proxy and the bridge's callbacks are dropped first, then the reference; if that was the
	 * last reference, the registry shuts the api down. The fields are set to null, so the
	 * forwarding methods cannot be used afterwards.
	 */
	public void release() {
		urlHelper.destroy();
		urlHelper = null;
		callbackManager.clearCallbacks();
		callbackManager = null;
		MagicAppRegistry.getInstance().removeAppReference(appId);
	}

	/**
	 * Both integer types go through the static tables, so for example (1, 5) listens on
	 * magicshare:wakeup. appType does not have to match this instance's app.
	 */
	public void registerNotifyCallback(int appType, int serviceType, TokenHost.TokenCallback mediaitem) {
		checkArgument(mediaitem);
		MagicAppRegistry.getInstance().registerMessageNotify(getAppId(appType), getServiceType(serviceType), mediaitem);
	}

	public void addListener(com.lenovo.ms.magicruntime.api.MagicApi.StateListener listener) {
		checkArgument(listener);
		callbackManager.addListener(listener);
	}

	public void addCallback(SimpleCallbackHost.SimpleCallback callback) {
		checkArgument(callback);
		callbackManager.addCallback(callback);
	}

	public void addDeviceListener(DiscoverCallbacks.DiscoverCallback callback) {
		if (deviceService == null)
			throw new IllegalStateException("Please acquireService");
		deviceService.addListener(callback);
	}

	/**
	 * Works only for types that this app registered as message services: with magicsend, type 3
	 * (sendto) finds one; with magicshare, type 5 or 6 does. Anything else, including URL types
	 * such as 1, yields IllegalStateException.
	 */
	public void sendMessage(String target, int serviceType, int code, String message, String extra) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(message)) {
			throw new IllegalArgumentException();
		} else {
			DeviceInfo service = MagicAppRegistry.getInstance().findControlService(appId, getServiceType(serviceType));
			if (service == null) {
				throw new IllegalStateException("MessageService haven't registered yet");
			} else {
				appService.sendAction(message, target, service, extra, code);
				return;
			}
		}
	}

	/**
	 * Same lookup as sendMessage, but calls wakeup on the api; for magicshare, type 5 resolves to
	 * the wakeup service.
	 */
	public void sendWakeup(String target, int serviceType, String message) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(message)) {
			throw new IllegalArgumentException();
		} else {
			DeviceInfo service = MagicAppRegistry.getInstance().findControlService(appId, getServiceType(serviceType));
			if (service == null) {
				throw new IllegalStateException("This appId havn't register wakeup service");
			} else {
				appService.wakeup(target, service, message);
				return;
			}
		}
	}

	public void setPushEnabled(boolean enabled) {
		callbackManager.setPushEnabled(enabled);
	}

	public String getServiceId() {
		return callbackManager.getServiceId();
	}

	public String getDeviceUrl(PlayerMessage request, boolean mode) {
		checkArgument(request);
		return urlHelper.getIssuedToken(request, mode);
	}

	public void unregisterNotifyCallback(int appType, int serviceType, TokenHost.TokenCallback mediaitem) {
		checkArgument(mediaitem);
		MagicAppRegistry.getInstance().unregisterMessageNotify(getAppId(appType), getServiceType(serviceType), mediaitem);
	}

	public void removeListener(com.lenovo.ms.magicruntime.api.MagicApi.StateListener listener) {
		checkArgument(listener);
		callbackManager.removeListener(listener);
	}

	public void removeCallback(SimpleCallbackHost.SimpleCallback callback) {
		checkArgument(callback);
		callbackManager.removeCallback(callback);
	}

	public void removeDeviceListener(DiscoverCallbacks.DiscoverCallback callback) {
		deviceService.removeListener(callback);
	}

	public boolean isSupported(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.revokeToken(request);
	}

	/**
	 * Only the four URL-style types yield a value, which is taken from the proxy for a fixed host
	 * name. wakeup, online_detect and nowakeup return null, and unknown types throw in
	 * getServiceType.
	 */
	public String getCloudHost(int type) {
		String serviceType = getServiceType(type);
		checkArgument(serviceType);
		String host;
		if ("content".equals(serviceType) || "clipboard".equals(serviceType) || "render".equals(serviceType)
				|| "sendto".equals(serviceType))
			host = urlHelper.getTokenByDevice("dcf.cloud.example");
		else
			host = null;
		return host;
	}

	public String getServiceInfo(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.getAppliedToken(request);
	}

	/**
	 * Removes the nowakeup service, then starts push sync for this app through the registry;
	 * pushAppIds makes a repeated call only log.
	 */
	public void unregister() {
		unregisterWakeup();
		MagicAppRegistry.getInstance().registerPush(appId);
	}

	public void startPush() {
		callbackManager.startPush();
	}

	public MagicDevice[] getServiceList(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.listServices(request);
	}

	public String getDeviceName(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.getServiceName(request);
	}

	public void stopPush() {
		callbackManager.stopPush();
	}

	/**
	 * Adds the nowakeup service and stops push sync through the registry; on a repeated call both
	 * steps only log.
	 */
	public void destroy() {
		registerWakeup();
		MagicAppRegistry.getInstance().unregisterPush(appId);
	}

	public MagicDevice[] getRegisteredServices(PlayerMessage request) {
		checkArgument(request);
		return urlHelper.listSharedServices(request);
	}

	public void resetConfig(PlayerMessage request) {
		checkArgument(request);
		urlHelper.removeToken(request);
	}

	/**
	 * The app id is fixed here from appType, and acquiring the app adds one registry reference
	 * that release gives back.
	 */
	public ServiceManager(Context context, int appType) {
		deviceService = null;
		urlHelper = null;
		callbackManager = null;
		appService = null;
		appId = null;
		this.context = null;
		if (context == null) {
			throw new IllegalArgumentException();
		} else {
			this.context = context;
			appId = getAppId(appType);
			appService = MagicAppRegistry.getInstance().acquireMagicApp(this.context, appId);
			bindService(appService, appId);
			return;
		}
	}

	/**
	 * Set in bindService. Every manager of the same app gets the same facade object from the
	 * registry.
	 */
	private DeviceDiscoverFacade deviceService = null;
	private PermissionProxy urlHelper = null;
	private ServiceBridge callbackManager = null;
	private MagicApi appService = null;
	private String appId = null;
	private Context context = null;
}
