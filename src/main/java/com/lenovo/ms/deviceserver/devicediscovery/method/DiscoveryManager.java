/*
 * Keeps one shared manager over three discovery channels (cloud, LAN multicast and the one behind
 * LocalDiscoveryMethod) and passes lifecycle calls on to them. init must run first: it stores the
 * context, takes a Wi-Fi multicast lock and builds the channel list in a fixed order. restart,
 * reconnect and reload then reach the channels by index. shutdown clears the device and friend
 * caches, then a DiscoveryTask takes the channels offline and calls finish on a background thread,
 * which stops them, empties the list and releases the lock.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.FriendManager;
import com.lenovo.ms.deviceserver.devicediscovery.method.codec.LocalDiscoveryMethod;
import com.lenovo.ms.deviceserver.devicediscovery.method.lan.MulticastDiscovery;
import com.lenovo.ms.deviceserver.devicediscovery.method.cloud.CloudDiscovery;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

import java.util.ArrayList;
import java.util.List;

/**
 *  所有DiscoveryMethod（各个发现渠道）的管理器。
 *  提供统一的接口来初始化，结束，重启等操作
 *
 */
public class DiscoveryManager {
	static final Logger log = Logger.getLogger("DiscoveryManager");

	private List<DiscoveryMethod> methods;
	private Context context;
	private static DiscoveryManager instance;
	/**
	 * Creates the instance lazily under the class lock; removeInstance only drops the reference
	 * and does not call finish, so the old instance's channels and multicast lock stay as they
	 * are.
	 */
	public static synchronized DiscoveryManager getInstance() {
		if (instance == null) {
			log.i("new instance");
			instance = new DiscoveryManager();
		} else {
			log.i("copy instance");
		}
		return instance;
	}
	
	public static synchronized void removeInstance() {
		instance = null;
		log.i("removeInstance");
	}

	// 记录在创建时的顺序，这里硬代码写死
	private void createMethods() {
		DiscoveryMethod cloud = new CloudDiscovery(context);
		methods.add(0, cloud);
		DiscoveryMethod lan = new MulticastDiscovery(context);
		methods.add(1, lan);

		DiscoveryMethod xmpp = new LocalDiscoveryMethod(context);
		methods.add(2, xmpp);

	}

	private WifiManager.MulticastLock multicastLock;

	public void init(Context context) {
		this.context = context;
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wm.createMulticastLock("DeviceDiscoverService");
		multicastLock.acquire();
		methods = new ArrayList<DiscoveryMethod>();
		createMethods();

	}

	public void restart() {
		log.i("restart discoverymanager ok");
		// With no network type, no channel is touched and only the local device entry is reloaded.
		if (DeviceUtility.getNetworkType(context) != null) {
			DiscoveryMethod cloud = methods.get(0);
			if (cloud.isRunning()) {
				cloud.restart();
			} else {
				cloud.start();
			}
			DiscoveryMethod xmpp;
			// The channel at index 2 runs only while the cached local device has a non-empty value
			// in this field; otherwise a running one is stopped.
			if (!TextUtils.isEmpty(DeviceCache.getInstance()
					.getLocalDevice().getDevice().lenovoId)) {
				xmpp = methods.get(2);
				if (xmpp.isRunning()) {
					log.i("xmpp.restart();");
					xmpp.restart();
				} else {
					xmpp.start();
				}
			} else {
				xmpp = methods.get(2);
				if (xmpp.isRunning()) {
					log.i("xmpp.stop();");
					xmpp.stop();
				}
			}

			DiscoveryMethod lan = methods.get(1);
			if (lan.isRunning()) {
				lan.restart();
			} else {
				lan.start();
			}
		} else {
			DeviceCache.getInstance().reloadLocal(context);
		}
	}

	public void goOffline() {
		log.i("offline discoverymanager");
		DeviceCache.getInstance().getLocalDevice().getDevice()
				.setStatus(Device.Status.STATUS_OFFLINE);
		for (DiscoveryMethod method : methods) {
			if (method.isRunning()) {
				method.goOffline();
			}
		}
	}

	public void goOnline() {
		for (DiscoveryMethod method : methods) {
			if (method.isRunning()) {
				method.goOnline();
			}
		}
	}

	public void shutdown() {
		
		DeviceCache.getInstance().clearAll();
		FriendManager.getInstance().clearFriends();
		
		new Thread(new DiscoveryTask(this)).start();
	}

	public void finish() {
		log.i("finish discoverymanager");
		for (DiscoveryMethod method : methods) {
			if (method.isRunning()) {
				method.stop();
			}
		}
		// After clearing, index-based calls such as restart fail until init builds the list again.
		methods.clear();
		multicastLock.release();
	}

	public void reconnect() {
		DiscoveryMethod lan = methods.get(1);
		if (lan.isRunning()) {
			lan.reconnect();
		} else {
			lan.start();
		}

	}

	public void reload() {
		DiscoveryMethod lan = methods.get(1);
		if (lan.isRunning()) {
			lan.restart();
		} else {
			lan.start();
		}
	}

}
