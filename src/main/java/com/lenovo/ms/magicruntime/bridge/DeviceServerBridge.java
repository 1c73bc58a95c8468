/*
 * Wraps a DeviceDiscoveryProxy and turns its binder callbacks into calls on registered MagicApi
 * listeners. The constructor connects the proxy and attaches RuntimeListener. The DeviceListener
 * and FriendListener stubs are attached lazily, when the first listener of their kind is added,
 * and they read the package-private vectors here to fan events out. Most public methods delegate
 * directly to the proxy, converting discovery Device and Friend objects into MagicDevice and
 * ShareRequest. close() nulls the proxy, so it must be the last call made on a bridge.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.Friend;
import com.lenovo.ms.deviceserver.devicediscovery.XmppListener;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.magicruntime.DeviceDiscoveryProxy;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.ShareRequest;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceServerBridge {
	static final Logger logger = Logger.getLogger("DeviceServerBridge");
	
	/**
	 * Package-private so the stub classes in this package can iterate them directly; Vector's
	 * synchronized methods guard individual adds and removals.
	 */
	Vector<MagicApi.DeviceListener> deviceListeners;
	Vector<MagicApi.ServiceListener> serviceListeners;
	Vector<MagicApi.DeviceStatusListener> friendListeners;
	Vector<MagicApi.LifecycleListener> xmppListeners;
	/**
	 * Switch callbacks keyed by device id, each fired and removed by completePendingSwitch when
	 * that device is added or updated; being a ConcurrentHashMap, it rejects null keys and values.
	 */
	private Map<String, MagicApi.SwitchListener> pendingCallbacks = new ConcurrentHashMap<String, MagicApi.SwitchListener>();
	private DeviceDiscoveryProxy proxy;
	/**
	 * Each stub is created once per bridge and reused for every registration with the proxy;
	 * close() nulls proxyListener, deviceListener and serverListener.
	 */
	private DeviceDiscoveryProxy.ConnectionListener proxyListener = new RuntimeListener(this);
	com.lenovo.ms.deviceserver.devicediscovery.DeviceListener deviceListener = new com.lenovo.ms.magicruntime.bridge.DeviceListener(this);
	com.lenovo.ms.deviceserver.devicediscovery.FriendListener friendListener = new com.lenovo.ms.magicruntime.bridge.FriendListener(this);
	XmppListener serverListener = new XmppStateListener(this);

	public DeviceServerBridge(Context context,String packageName,MagicRuntime.RuntimeListener listener) {
		this.proxy = new DeviceDiscoveryProxy(context,packageName,listener);
		this.proxy.connect();
		this.deviceListeners = new Vector<MagicApi.DeviceListener>();
		this.serviceListeners = new Vector<MagicApi.ServiceListener>();
		this.friendListeners = new Vector<MagicApi.DeviceStatusListener>();
		this.xmppListeners = new Vector<MagicApi.LifecycleListener>();
		// The connection listener is attached only after all four vectors exist, so
		// RuntimeListener.onConnected never iterates a null deviceListeners.
		this.proxy.setConnectionListener(this.proxyListener);
	}

	/**
	 * Maps a discovery Service to a new DeviceInfo: appId becomes the name, type becomes the id
	 * and url becomes the address; the state is left for the caller to set.
	 */
	DeviceInfo toMagicService(Service aidl) {
		DeviceInfo magic = new DeviceInfoImpl();
		magic.setName(aidl.getAppId());
		magic.setId(aidl.getType());
		magic.setAddress(aidl.getUrl());
		return magic;
	}

	void completePendingSwitch(MagicDevice magicDevice) {
		if (pendingCallbacks != null) {
			String deviceId = magicDevice.getDeviceId();
			// When a callback is waiting, it gets onSwitchChanged(id, true) and is then removed,
			// so each pending request fires at most once.
			if (pendingCallbacks.containsKey(deviceId)) {
				pendingCallbacks.get(deviceId).onSwitchChanged(deviceId, true);
				pendingCallbacks.remove(deviceId);
			}
		}
	}

	public MagicDevice findDevice(String deviceId) {
		Device aidl = this.proxy.getDevice(deviceId);
		// Returns null when the proxy knows no device with this id.
		return aidl == null ? null : aidl.toMagicDevice();
	}
	
	public void close() {
		this.proxyListener = null;
		// The device stub is detached only while local listeners remain, because
		// removeDeviceListener already detached it when the count reached zero.
		if (this.deviceListeners.size() > 0) {
			this.proxy.removeDeviceListener(this.deviceListener);
		}
		this.proxy.disconnect();
		this.deviceListener = null;
		this.proxy = null;
		this.serverListener = null;
	}

	public void addServiceListener(MagicApi.ServiceListener l) {
		this.serviceListeners.addElement(l);
	}

	public void addDeviceListener(MagicApi.DeviceListener l) {
		// The stub is attached only on the 0-to-1 transition, so the proxy sees one registration
		// however many local listeners exist; adding the same listener twice stores it twice, and
		// it then receives each event twice.
		if (this.deviceListeners.size() == 0) {
			this.proxy.addDeviceListener(this.deviceListener);
		}
		this.deviceListeners.addElement(l);
	}
	
	public void addFriendListener(MagicApi.DeviceStatusListener l) {
		// Same 0-to-1 rule as for device listeners: the proxy gets the friend stub once, on the
		// first registration.
		if (this.friendListeners.size() == 0) {
			this.proxy.addFriendListener(this.friendListener);
		}
		this.friendListeners.addElement(l);
	}

	public void registerService(DeviceInfo deviceInfo) {
		this.proxy.registerService(deviceInfo);
	}

	public void notifyDevice(String deviceId, DeviceInfo deviceInfo, String body, String subject, int dispatch) {
		logger.i("proxy.notifyDevice(deviceId, magicService, body, subject, dispatch);");
		this.proxy.sendNotification(deviceId, deviceInfo, body, subject, dispatch);
	}
	
	public void sendMessage(String deviceId, DeviceInfo serviceInfo, String type, String subject, String body, int dispatch) {
		// dispatch is not forwarded; the proxy always gets 0
		this.proxy.sendMessage(deviceId, serviceInfo, type, subject, body, 0);
	}

	public void setDeviceName(String deviceId, String deviceName) {
		this.proxy.setDeviceName(deviceId, deviceName);
	}

	public void updateDeviceTags(String name, String nickname, String[] groups) {
		this.proxy.updateDeviceTags(name, nickname, groups);
	}

	public void setDeviceEnabled(String deviceId, boolean enable) {
		this.proxy.setDeviceEnabled(deviceId, enable);
	}

	public String getDeviceUrl(String deviceId) {
		Device device = this.proxy.getDevice(deviceId);
		// Null when the proxy knows no device with this id.
		return device == null ? null : device.getDeviceUrl();
	}

	public void removeServiceListener(MagicApi.ServiceListener l) {
		this.serviceListeners.removeElement(l);
	}

	public void removeDeviceListener(MagicApi.DeviceListener l) {
		this.deviceListeners.removeElement(l);
		// The stub is detached on the 1-to-0 transition; removing a listener that was never added
		// while the vector is already empty asks the proxy to remove the stub again.
		if (this.deviceListeners.size() == 0) {
			this.proxy.removeDeviceListener(this.deviceListener);
		}
	}

	public void unregisterService(DeviceInfo deviceInfo) {
		this.proxy.unregisterService(deviceInfo);
	}

	public MagicDevice[] getDevices() {
		MagicDevice[] result = null;
		// Each Device is converted in list order, so three devices fill indices 0, 1 and 2; a null
		// list yields an empty array rather than null.
		List<Device> devices = this.proxy.getDeviceList();
		if (devices != null) {
			result = new MagicDevice[devices.size()];
			int counter = 0;
			for (Iterator<Device> iterator = devices.iterator();iterator.hasNext();) {
				Device device = iterator.next();
				result[counter++] = device.toMagicDevice();
			}
		} else {
			result = new MagicDevice[0];
		}
		return result;
	}

	public ShareRequest getFriend(String id) {
		Friend aidl = this.proxy.getFriend(id);
		return aidl == null ? null : aidl.toMagicContact();
	}

	public ShareRequest[] getFriends() {
		ShareRequest[] result = null;
		// Same conversion as getDevices: each Friend becomes a ShareRequest in list order, and a
		// null list gives an empty array.
		List<Friend> friends = this.proxy.getFriendList();
		if (friends != null) {
			result = new ShareRequest[friends.size()];
			int counter = 0;
			for (Iterator<Friend> iterator = friends.iterator();iterator.hasNext();) {
				Friend friend = iterator.next();
				result[counter++] = friend.toMagicContact();
			}
		} else {
			result = new ShareRequest[0];
		}
		return result;
	}
	
	/**
	 * Null while the discovery service has no local device (or is not connected yet).
	 */
	public MagicDevice getLocalDevice() {
		Device device = this.proxy.getLocalDevice();
		return device == null ? null : device.toMagicDevice();
	}

	public void removeDevice(String deviceId) {
		this.proxy.removeDevice(deviceId);
	}
}
