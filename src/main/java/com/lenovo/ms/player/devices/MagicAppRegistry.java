/*
 * Keeps one shared registry of runtime app handles keyed by app id. Each app is created on its
 * first acquisition and shut down when its reference count falls to zero. Creating an app stores a
 * discovery facade for it and registers a fixed set of services with its MagicApi: URL services
 * built by createUrlService go into contentServices, and callback-backed RegisteredService
 * instances go into controlServices. When the runtime reports an item added or removed on a
 * RegisteredService, the event is routed by an "appId:serviceType" key to the callbacks held in
 * notifyListeners. Push sync is tracked per id in pushAppIds and cleared when the app is released.
 */
package com.lenovo.ms.player.devices;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.ExtendedDeviceInfoImpl;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached only through getInstance, since the constructor is private.
 */
final class MagicAppRegistry {
	/**
	 * Service entry registered with a MagicApi so the runtime can report items on it. getName
	 * holds the app id and getId holds the service type, and together they form the notification
	 * key. State, address and version are not tracked and read as null, and isLocal is always
	 * false.
	 */
	private final class RegisteredService implements DeviceInfo.ItemListener {
		private String appId;
		private String serviceType;

		@Override
		public String getName() {
			return appId;
		}

		@Override
		public void setState(MagicRuntime.OnlineState state) {
		}

		@Override
		public void setName(String id) {
			appId = id;
		}

		/**
		 * This method and onItemRemoved forward the same four values under the same key, so a
		 * callback cannot tell an addition from a removal by the call alone.
		 */
		@Override
		public void onItemAdded(String source, String type, String payload) {
			notifyUploadObservers(buildKey(appId, serviceType), source, type, payload);
		}

		@Override
		public MagicRuntime.OnlineState getState() {
			return null;
		}

		@Override
		public void setId(String id) {
			serviceType = id;
		}

		@Override
		public void onItemRemoved(String source, String type, String payload) {
			notifyUploadObservers(buildKey(appId, serviceType), source, type, payload);
		}

		@Override
		public String getId() {
			return serviceType;
		}

		@Override
		public void setAddress(String extra) {
		}

		@Override
		public String getAddress() {
			return null;
		}

		@Override
		public String getVersion() {
			return null;
		}

		@Override
		public boolean isLocal() {
			return false;
		}

		RegisteredService() {
		}
	}

	/**
	 * Linear scan that returns the first non-null service whose id equals serviceType, or null if
	 * none matches. A null set or an empty type throws instead of returning null.
	 */
	private DeviceInfo findService(Set<DeviceInfo> set, String serviceType) {
		if (set == null || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		Iterator<DeviceInfo> iterator = set.iterator();
		while (iterator.hasNext()) {
			DeviceInfo service = iterator.next();
			if (service != null && serviceType.equals(service.getId()))
				return service;
		}
		return null;
	}

	/**
	 * The maps are concurrent, but the per-key sets they hold and pushAppIds are plain HashSets.
	 */
	private MagicAppRegistry() {
		serviceWrappers = null;
		apps = null;
		notifyListeners = null;
		refCounts = null;
		contentServices = null;
		controlServices = null;
		pushAppIds = null;
		serviceWrappers = new ConcurrentHashMap<String, DeviceDiscoverFacade>(4);
		apps = new ConcurrentHashMap<String, MagicApi>(4);
		notifyListeners = new ConcurrentHashMap<String, Set<TokenHost.TokenCallback>>();
		refCounts = new ConcurrentHashMap<String, Integer>(4);
		contentServices = new ConcurrentHashMap<String, Set<DeviceInfo>>(4);
		controlServices = new ConcurrentHashMap<String, Set<DeviceInfo>>(4);
		pushAppIds = new HashSet<String>(4);
	}

	/**
	 * Lazily created singleton; the method is synchronized so that concurrent first calls share
	 * one instance.
	 */
	public static synchronized MagicAppRegistry getInstance() {
		if (instance == null)
			instance = new MagicAppRegistry();
		return instance;
	}

	/**
	 * magicsend gets three URL services (content, clipboard, sendto) in its content set, plus a
	 * sendto message service in controlServices. The app is put into apps last, after every
	 * service is on the api.
	 */
	private void registerSendServices(MagicApi magicApi) {
		Set<DeviceInfo> set = new HashSet<DeviceInfo>();
		addService(magicApi, "magicsend", "content", set);
		addService(magicApi, "magicsend", "clipboard", set);
		addService(magicApi, "magicsend", "sendto", set);
		contentServices.put("magicsend", set);
		registerMessageService(magicApi, "magicsend", "sendto");
		apps.put("magicsend", magicApi);
	}

	/**
	 * One facade per app id; getServiceWrapper later returns it and releaseApp destroys it.
	 */
	private void storeServiceWrapper(MagicApi magicApi, String appId) {
		DeviceDiscoverFacade facade = new DeviceDiscoverFacade(magicApi);
		serviceWrappers.put(appId, facade);
	}

	/**
	 * Message services are RegisteredService listeners rather than URL services, so they can carry
	 * the wakeup and online_detect types that createUrlService rejects. The set is fetched or
	 * created and then put back, so calls for one app accumulate; for example, magicshare ends up
	 * holding both wakeup and online_detect.
	 */
	private void registerMessageService(MagicApi magicApi, String appId, String serviceType) {
		DeviceInfo service = newService(appId, serviceType);
		magicApi.addDeviceInfo(service);
		Set<DeviceInfo> set = controlServices.get(appId);
		if (set == null)
			set = new HashSet<DeviceInfo>();
		set.add(service);
		controlServices.put(appId, set);
		Log.i("MagicAppRegister", (new StringBuilder("registerMessageService appId = ")).append(appId).append("  serviceType = ")
				.append(serviceType).toString());
	}

	/**
	 * createUrlService throws for an unknown type before anything is added to the api or the set.
	 */
	private void addService(MagicApi magicApi, String appId, String serviceType, Set<DeviceInfo> set) {
		DeviceInfo service = createUrlService(appId, serviceType);
		magicApi.addDeviceInfo(service);
		set.add(service);
	}

	/**
	 * Does nothing when no callback is registered for the key. The key must be non-empty, and
	 * buildKey always meets that because it always inserts a colon.
	 */
	private void notifyUploadObservers(String key, String source, String type, String payload) {
		if (notifyListeners != null) {
			if (TextUtils.isEmpty(key))
				throw new IllegalArgumentException();
			Set<TokenHost.TokenCallback> set = notifyListeners.get(key);
			if (set != null) {
				Iterator<TokenHost.TokenCallback> iterator = set.iterator();
				do {
					if (!iterator.hasNext())
						break;
					TokenHost.TokenCallback mediaitem = iterator.next();
					Log.i("MagicAppRegister", (new StringBuilder("notifyUploadNotifyObserver  listener ")).append(mediaitem)
							.append("  key = ").append(key).toString());
					// Each listener is called on its own thread
					(new Thread(new CallbackRunnable(this, mediaitem, source, type, payload))).start();
				} while (true);
			}
		}
	}

	/**
	 * Acts only while the app is still in apps. A type that is absent from the set is logged and
	 * otherwise ignored. The service leaves the set before it is removed from the api.
	 */
	private void removeCapaService(Set<DeviceInfo> set, String appId, String serviceType) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType) || set == null)
			throw new IllegalArgumentException();
		MagicApi magicApi = apps.get(appId);
		if (magicApi != null) {
			DeviceInfo service = findService(set, serviceType);
			if (service == null) {
				Log.i("MagicAppRegister",
						(new StringBuilder("unregisterCapaService  dont contains: appId = ")).append(appId).append(
								"  serviceType = ").append(serviceType).toString());
			} else {
				set.remove(service);
				magicApi.removeDeviceInfo(service);
				Log.i("MagicAppRegister", (new StringBuilder("unregisterCapaService   appId = ")).append(appId).append(
						"  serviceType = ").append(serviceType).toString());
			}
		}
	}

	/**
	 * Only magicplay, magicshare and magicsend are accepted. For each of them the facade is stored
	 * before the app-specific services are registered. Any other id throws
	 * IllegalArgumentException after createApi has already been called.
	 */
	private MagicApi createApp(Context context, String appId, String signature, String appName) {
		MagicApi magicApi = null;
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException("Magic application id should not be empty.");
		magicApi = MagicRuntime.getInstance().createApi(context, appId, signature, appName);
		if ("magicplay".equals(appId)) {
			storeServiceWrapper(magicApi, appId);
			registerPlayServices(magicApi);
		} else if ("magicshare".equals(appId)) {
			storeServiceWrapper(magicApi, appId);
			registerShareServices(magicApi);
		} else {
			if (!"magicsend".equals(appId))
				throw new IllegalArgumentException("Invalid application to be registered.");
			storeServiceWrapper(magicApi, appId);
			registerSendServices(magicApi);
		}
		return magicApi;
	}

	/**
	 * magicplay registers only a content URL service and no message service, so findControlService
	 * returns null for it.
	 */
	private void registerPlayServices(MagicApi magicApi) {
		Set<DeviceInfo> set = new HashSet<DeviceInfo>();
		addService(magicApi, "magicplay", "content", set);
		contentServices.put("magicplay", set);
		apps.put("magicplay", magicApi);
	}

	/**
	 * Removes each service from the app's api but leaves the set itself intact; callers drop the
	 * map entry afterwards. Nothing happens if the app is no longer in apps, which is why
	 * releaseApp removes the app from apps last.
	 */
	private void unregisterServices(Set<DeviceInfo> set, String appId) {
		if (TextUtils.isEmpty(appId) || set == null)
			throw new IllegalArgumentException();
		MagicApi magicApi = apps.get(appId);
		if (magicApi != null) {
			Iterator<DeviceInfo> iterator = set.iterator();
			while (iterator.hasNext()) {
				DeviceInfo service = iterator.next();
				if (service != null)
					magicApi.removeDeviceInfo(service);
			}
		}
	}

	/**
	 * magicshare gets one content URL service plus the wakeup and online_detect message services.
	 */
	private void registerShareServices(MagicApi magicApi) {
		Set<DeviceInfo> set = new HashSet<DeviceInfo>();
		addService(magicApi, "magicshare", "content", set);
		registerMessageService(magicApi, "magicshare", "wakeup");
		registerMessageService(magicApi, "magicshare", "online_detect");
		contentServices.put("magicshare", set);
		apps.put("magicshare", magicApi);
	}

	/**
	 * A missing count starts at 1. The first acquisition through acquireAppWithServiceInfo
	 * therefore leaves the count at 1, and each later acquireMagicApp call on an existing app adds
	 * one.
	 */
	private void addReference(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		Integer count = refCounts.get(appId);
		refCounts.put(appId, count != null ? Integer.valueOf(count.intValue() + 1) : Integer.valueOf(1));
		Log.i("MagicAppRegister", (new StringBuilder("addReference::ref = ")).append(String.valueOf(refCounts.get(appId)))
				.append("  appId = ").append(appId).toString());

	}

	private DeviceInfo newService(String appId, String serviceType) {
		DeviceInfo service = null;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType)) {
			throw new IllegalArgumentException();
		} else {
			service = new RegisteredService();
			service.setName(appId);
			service.setId(serviceType);
			return service;
		}
	}

	/**
	 * Unknown ids are ignored. Example: a count of 2 becomes 1 and is stored. A count of 1 becomes
	 * 0, which releases the app and drops its entry, so the next acquisition creates the app
	 * afresh.
	 */
	private void removeReference(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		Integer count = refCounts.get(appId);
		if (count != null) {
			Integer newCount = Integer.valueOf(count.intValue() - 1);
			if (newCount.intValue() <= 0) {
				// Last reference gone: tear the app down
				releaseApp(appId);
				refCounts.remove(appId);
				Log.i("MagicAppRegister", (new StringBuilder("removeReference::ref is turned to 0  appId = ")).append(appId)
						.toString());
			} else {
				refCounts.put(appId, newCount);
				Log.i("MagicAppRegister", (new StringBuilder("removeReference::ref = ")).append(String.valueOf(refCounts.get(appId)))
						.append("  appId = ").append(appId).toString());
			}
		}
	}

	// Listener key in the form "appId:serviceType"
	private String buildKey(String appId, String serviceType) {
		// String.valueOf turns a null appId into "null" instead of throwing. For example,
		// ("magicshare", "wakeup") gives "magicshare:wakeup", the same key that
		// registerMessageNotify stores callbacks under.
		return (new StringBuilder(String.valueOf(appId))).append(":").append(serviceType).toString();
	}

	/**
	 * Teardown order matters. The facade is destroyed first, then both service sets are
	 * unregistered from the api while the app is still in apps, then push tracking is dropped, and
	 * only then is the api shut down and removed. An id that is not in apps is a no-op.
	 */
	private void releaseApp(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		MagicApi magicApi = apps.get(appId);
		if (magicApi != null) {
			DeviceDiscoverFacade facade = serviceWrappers.get(appId);
			serviceWrappers.remove(appId);
			if (facade != null)
				facade.destroy();
			unregisterContentServices(appId);
			contentServices.remove(appId);
			unregisterControlServices(appId);
			controlServices.remove(appId);
			pushAppIds.remove(appId);
			magicApi.shutdown();
			apps.remove(appId);
		}
	}

	private void unregisterContentServices(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		Set<DeviceInfo> set = contentServices.get(appId);
		if (set != null)
			unregisterServices(set, appId);
	}

	private void unregisterControlServices(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		Set<DeviceInfo> set = controlServices.get(appId);
		if (set != null)
			unregisterServices(set, appId);
	}

	/**
	 * Returns the existing api with one more reference. Otherwise it creates the api with a fixed
	 * signature and display name for each id. An id other than the three known ones leaves
	 * magicApi null and returns null without adding a reference.
	 */
	public MagicApi acquireMagicApp(Context context, String appId) {
		MagicApi magicApi = null;
		if (context == null || TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException();
		} else {
			MagicApi existing = apps.get(appId);
			if (existing == null) {
				if ("magicplay".equals(appId))
					magicApi = acquireAppWithServiceInfo(context, appId, "MagicShowInternalSignature", "MagicShow");
				if ("magicshare".equals(appId))
					magicApi = acquireAppWithServiceInfo(context, appId, "MagicViewInternalSignature", "MagicView");
				if ("magicsend".equals(appId))
					magicApi = acquireAppWithServiceInfo(context, appId, "MagicSendInternalSignature", "MagicSend");
				return magicApi;
			} else {
				addReference(appId);
				return existing;
			}
		}
	}

	/**
	 * Creates the app only if it is absent, then adds one reference either way. It does not check
	 * the id against the known set itself and leaves that to createApp.
	 */
	public MagicApi acquireAppWithServiceInfo(Context context, String appId, String signature, String appName) {
		if (context == null || TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		MagicApi magicApi = apps.get(appId);
		if (magicApi == null)
			magicApi = createApp(context, appId, signature, appName);
		if (magicApi != null)
			addReference(appId);
		return magicApi;
	}

	/**
	 * The alias is chosen by type. content, render and clipboard each get a distinct path prefix,
	 * sendto and nowakeup get none, and any other type throws, including wakeup and online_detect.
	 */
	public DeviceInfo createUrlService(String appId, String serviceType) {
		DeviceInfo service = null;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType)) {
			throw new IllegalArgumentException();
		} else {
			ExtendedDeviceInfoImpl info = new ExtendedDeviceInfoImpl();

			service = info;
			info.setName(appId);
			info.setState(MagicRuntime.OnlineState.ONLINE);
			info.setId(serviceType);
			if ("content".equals(serviceType))
				info.setAlias("v1/library/");
			else if ("render".equals(serviceType))
				info.setAlias("v1/player/");
			else if ("clipboard".equals(serviceType))
				info.setAlias("v1/clipboard/");
			else if ("sendto".equals(serviceType) || "nowakeup".equals(serviceType))
				info.setAlias(null);
			else
				throw new IllegalArgumentException();
			return service;
		}
	}

	/**
	 * Returns null until the app has been created, and null again after releaseApp.
	 */
	public DeviceDiscoverFacade getServiceWrapper(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		else
			return serviceWrappers.get(appId);
	}

	/**
	 * Callbacks are grouped by the appId:serviceType key, so registering for (magicsend, sendto)
	 * receives events from the sendto message service. A callback already in the set is not added
	 * twice.
	 */
	public void registerMessageNotify(String appId, String serviceType, TokenHost.TokenCallback mediaitem) {
		if (mediaitem == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		if (notifyListeners != null) {
			String key = buildKey(appId, serviceType);
			Set<TokenHost.TokenCallback> set = notifyListeners.get(key);
			if (set != null) {
				set.add(mediaitem);
			} else {
				Set<TokenHost.TokenCallback> set1 = new HashSet<TokenHost.TokenCallback>();
				set1.add(mediaitem);
				notifyListeners.put(key, set1);
				Log.i("MagicAppRegister", (new StringBuilder("registerMessageNotifyCallback  size = ")).append(notifyListeners.size())
						.append("  appId = ").append(appId).toString());
			}
		}
	}

	/**
	 * Works like createUrlService but sets no alias and does no type check. The result is not
	 * added to any api or set here.
	 */
	public DeviceInfo createBareService(String appId, String serviceType) {
		DeviceInfo service = null;
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType)) {
			throw new IllegalArgumentException();
		} else {
			ExtendedDeviceInfoImpl info = new ExtendedDeviceInfoImpl();
			service = info;
			info.setName(appId);
			info.setState(MagicRuntime.OnlineState.ONLINE);
			info.setId(serviceType);
			return service;
		}
	}

	/**
	 * pushAppIds makes repeat calls no-ops, so startSync runs once per id until unregisterPush or
	 * the app is released.
	 * The app must already be acquired, since its MagicApi is used directly.
	 */
	public void registerPush(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		if (pushAppIds.contains(appId)) {
			Log.i("MagicAppRegister", (new StringBuilder("registerPush appId return = ")).append(appId).toString());
		} else {
			if (apps == null)
				throw new IllegalStateException("App list is null");
			apps.get(appId).startSync();
			pushAppIds.add(appId);
			Log.i("MagicAppRegister", (new StringBuilder("registerPush appId = ")).append(appId).toString());
		}
	}

	/**
	 * Removing the last callback drops the key, so notifyUploadObservers then finds no set.
	 * Unknown keys and callbacks are ignored.
	 */
	public void unregisterMessageNotify(String appId, String serviceType, TokenHost.TokenCallback mediaitem) {
		if (mediaitem == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		if (notifyListeners != null) {
			String key = buildKey(appId, serviceType);
			Set<TokenHost.TokenCallback> set = notifyListeners.get(key);
			if (set != null) {
				set.remove(mediaitem);
				if (set.size() == 0) {
					notifyListeners.remove(key);
					Log.i("MagicAppRegister", (new StringBuilder("unregisterMessageNotifyService  size = ")).append(
							notifyListeners.size()).append("  appId = ").append(appId).toString());
				}
			}
		}
	}

	/**
	 * Searches only controlServices, so it finds message services such as sendto or wakeup and
	 * never the URL services in contentServices.
	 */
	public DeviceInfo findControlService(String appId, String serviceType) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		Set<DeviceInfo> set = controlServices.get(appId);
		if (set == null) {
			return null;
		} else {
			return findService(set, serviceType);
		}
	}

	/**
	 * Each acquisition is balanced by one call here; the call that brings the count to zero shuts
	 * the app down.
	 */
	public void removeAppReference(String appId) {
		removeReference(appId);
	}

	/**
	 * Mirror of registerPush: stopSync runs only for ids already marked in pushAppIds, and the app
	 * must still be in apps.
	 */
	public void unregisterPush(String appId) {
		if (TextUtils.isEmpty(appId))
			throw new IllegalArgumentException();
		if (!pushAppIds.contains(appId)) {
			Log.i("MagicAppRegister", (new StringBuilder("unregisterPush appId return = ")).append(appId).toString());
		} else {
			if (apps == null)
				throw new IllegalStateException("App list is null");
			apps.get(appId).stopSync();
			pushAppIds.remove(appId);
			Log.i("MagicAppRegister", (new StringBuilder("unregisterPush appId = ")).append(appId).toString());
		}
	}

	/**
	 * Adds a URL service type to the content set of an app that is already acquired; an app that
	 * has not been acquired is silently ignored. findService returns null when the type is absent,
	 * and the set never holds null, so contains is false and the service is added. An existing
	 * type is only logged.
	 */
	public void registerCapaService(String appId, String serviceType) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		MagicApi magicApi = apps.get(appId);
		if (magicApi != null) {
			Set<DeviceInfo> set = contentServices.get(appId);
			if (set == null)
				throw new IllegalStateException("Please acquireMagicApp first");
			if (set.contains(findService(set, serviceType))) {
				Log.i("MagicAppRegister", (new StringBuilder("registerCapaService contains service:  serviceType = "))
						.append(serviceType).append("  appId = ").append(appId).toString());
			} else {
				addService(magicApi, appId, serviceType, set);
				Log.i("MagicAppRegister", (new StringBuilder("registerCapaService   serviceType = ")).append(serviceType).append(
						"  appId = ").append(appId).toString());
			}
		}
	}

	/**
	 * No-op when the app has no content set, for example after release.
	 */
	public void unregisterCapaService(String appId, String serviceType) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType))
			throw new IllegalArgumentException();
		Set<DeviceInfo> set = contentServices.get(appId);
		if (set != null)
			removeCapaService(set, appId, serviceType);
	}

	/**
	 * Single shared instance, created by getInstance.
	 */
	private static MagicAppRegistry instance = null;
	/**
	 * Ids for which startSync has run and stopSync has not.
	 */
	private Set<String> pushAppIds;
	/**
	 * Discovery facade per app id, created in createApp.
	 */
	private Map<String, DeviceDiscoverFacade> serviceWrappers;
	private Map<String, MagicApi> apps;
	/**
	 * Callbacks keyed by appId:serviceType that receive item events from RegisteredService.
	 */
	private Map<String, Set<TokenHost.TokenCallback>> notifyListeners;
	/**
	 * Outstanding acquisitions per app id; the entry is removed when the count reaches zero.
	 */
	private Map<String, Integer> refCounts;
	/**
	 * URL services per app id, added by createApp and registerCapaService.
	 */
	private Map<String, Set<DeviceInfo>> contentServices;
	/**
	 * Message services per app id, added only by registerMessageService.
	 */
	private Map<String, Set<DeviceInfo>> controlServices;
}
