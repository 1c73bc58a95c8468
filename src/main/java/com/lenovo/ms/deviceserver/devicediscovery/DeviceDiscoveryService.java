/*
 * Runs as a bound Android service that gives clients device discovery, friend lists and XMPP
 * messaging through an IDeviceDiscovery binder. onCreate builds the binder and a ListenerRegistry
 * and initialises DeviceCache and DiscoveryManager. It then registers a receiver for connectivity,
 * account, device-name and hotspot broadcasts; the receiver reloads the local device and, for most
 * broadcasts, restarts or re-announces discovery. Binder add calls record each listener, and each
 * non-content service, in the registry before handing it to DeviceCache, FriendManager,
 * LocalDeviceManager or XmppBridge. Remove calls forward only what the registry hands back.
 * onDestroy unregisters the receiver, shuts discovery down and clears the registry.
 */
package com.lenovo.ms.deviceserver.devicediscovery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.LocalDeviceManager;
import com.lenovo.ms.deviceserver.devicediscovery.method.DiscoveryManager;
import com.lenovo.ms.deviceserver.devicediscovery.method.codec.XmppBridge;
import com.lenovo.ms.deviceserver.logging.Logger;
import com.lenovo.ms.deviceserver.security.permission.PermissionFacade;
import com.lenovo.ms.deviceserver.security.permission.http.UrlBuilder;

import java.util.List;

public class DeviceDiscoveryService extends Service {

    /**
     * One tag shared by the service, its binder and its receiver; Logger.create returns an
     * instance of a configured logger class when one is set and can be built, and the platform-log
     * logger otherwise.
     */
    private static final Logger LOG = Logger
            .create("DeviceDiscoveryService");

    /**
     * Taken from DeviceCache.getInstance() in initManagers; the binder reads devices and addresses
     * from it, and the receiver reloads the local device into it.
     */
    private DeviceCache deviceCache;

    /**
     * Supplies getFriends and keeps friend listeners; unlike the other two managers, it is fetched
     * here but given no init call.
     */
    private FriendManager friendManager;

    private DeviceServiceBinder binder;

    /**
     * Package-private record of what clients registered through the binder. Remove calls forward
     * to a manager only when it returns a match, and onDestroy clears it.
     */
    ListenerRegistry callbackRegistry;

    /**
     * Restarted on connectivity and account broadcasts, told to goOnline when local services or
     * the device name change, and shut down in onDestroy.
     */
    DiscoveryManager discoveryManager;

    /**
     * Stays null until registerConnectivityReceiver runs; onDestroy unregisters this same object.
     */
    private StateReceiver receiver = null;

    @Override
    public void onCreate() {
        super.onCreate();

        LOG.logInfo("create DeviceDiscoveryService1");

        // Building the binder also fetches the XmppBridge instance through its field initialiser,
        // before any manager is initialised.
        binder = new DeviceServiceBinder();
        callbackRegistry = new ListenerRegistry();
        // The receiver calls into deviceCache and discoveryManager, so it is registered only
        // after initManagers has set them.
        initManagers();
        registerConnectivityReceiver();
    }

    @Override
    public void onDestroy() {
        LOG.logInfo("destroy DeviceDiscoveryService1");
        super.onDestroy();
        // Unregistering first means no later broadcast can call restart or goOnline on a manager
        // that is being shut down.
        unregisterReceiver(receiver);
        discoveryManager.shutdown();
        callbackRegistry.clearAll();
        DiscoveryManager.removeInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.logInfo("bind DeviceDiscoveryService1");
        // Every client receives the same binder instance created in onCreate.
        return binder;
    }

    /**
     * DeviceCache is initialised before DiscoveryManager. The binder's bridge field holds the
     * XmppBridge.
     */
    private void initManagers() {
        deviceCache = DeviceCache.getInstance();
        friendManager = FriendManager.getInstance();
        // Both managers get the service itself as their Context.
        deviceCache.init(this);
        discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.init(this);
    }

    /**
     * Calls from other processes arrive on binder threads, so they can overlap with each other and
     * with the receiver, which runs on the main thread.
     */
    public class DeviceServiceBinder extends IDeviceDiscovery.Stub {

        XmppBridge bridge = XmppBridge.getInstance();

        /**
         * True only for app id "magicshare" or "magicbackup" with type "content"; a null app id or
         * type gives false. addService and removeService skip such services entirely, so they are
         * never recorded, published locally or followed by goOnline.
         */
        private boolean isContentService(com.lenovo.ms.base.Service service) {
            String streamid = service.getAppId();
            String type = service.getType();

            boolean isMagicShareService = streamid != null
                    && streamid.equals("magicshare") && type != null && type.equals("content");
            boolean isMagicBackupService = streamid != null
                    && streamid.equals("magicbackup") && type != null && type.equals("content");

            return isMagicShareService || isMagicBackupService;
        }

        @Override
        public void addMessageListener(IMessageListener listener)
                throws RemoteException {
            callbackRegistry.addMessageListener(listener);
            bridge.addMessageListener(listener);
        }

        @Override
        public void addService(com.lenovo.ms.base.Service service) throws RemoteException {
            if (!isContentService(service)) {
                callbackRegistry.addService(service);
                // Recorded in the registry first, so a later removeService finds a match in it.
                LocalDeviceManager.getInstance().addService(service);

                // Each change to the local service list is followed by goOnline, as is a
                // device-name change in the receiver.
                discoveryManager.goOnline();
                
            }
        }

        @Override
        public void addDeviceListener(DeviceListener deviceListener)
                throws RemoteException {
            callbackRegistry.addDeviceListener(deviceListener);
            // The registry copy lets removeDeviceListener check for a match before it touches
            // deviceCache.
            deviceCache.addListener(deviceListener);
        }

        @Override
        public void addFriendListener(FriendListener friendListener)
                throws RemoteException {
            callbackRegistry.addFriendListener(friendListener);
            friendManager.addListener(friendListener);
        }

        @Override
        public void addXmppListener(XmppListener xmppListener)
                throws RemoteException {
            callbackRegistry.addXmppListener(xmppListener);
            bridge.addXmppListener(xmppListener);
        }

        @Override
        public void sendMessage(String deviceId, com.lenovo.ms.base.Service service, String id,
                String type, String body, int port) throws RemoteException {
            bridge.sendServiceMessage(deviceId, service, id, type, body, port);

        }

        @Override
        public void setFriendName(String name, String nickname)
                throws RemoteException {
            bridge.setFriendName(name, nickname);
        }

        @Override
        public void sendMessageToDevice(String deviceId, String deviceType,
                com.lenovo.ms.base.Service service, String id, String body, int port)
                throws RemoteException {
            // Unknown devices and non-P2P devices go through the bridge together with body and
            // port. P2P devices go through UrlBuilder.notify, which receives neither body nor port.
            Device device = this.getDevice(deviceId);
            LOG.logInfo(" enter sendMessageToDevice device ");
            // getDevice returns null for a null id, so a null deviceId also takes this bridge path
            // with the caller's deviceType.
            if (device == null) {
                LOG.logInfo(" xmppBridge.sendMessageToDevice deviceId = "
                        + deviceId);
                bridge.sendServiceRequest(deviceId, deviceType, service, id, body, port);
            } else {
                LOG.logInfo("sendMessageToDevice device.connectType = "
                        + device.connectType);
                if (device.connectType == Device.ConnectType.CONNECT_P2P) {
                    LOG.logInfo(" UrlBuilder.notify ");
                    // deviceType is not used on the P2P path; the URL and lenovoId come from the
                    // cached Device entry.
                    UrlBuilder.notify(device.getDeviceUrl(), deviceId,
                            device.lenovoId, service.getAppId(),
                            service.getType(), id);
                } else {
                    LOG.logInfo(" xmppBridge.sendMessageToDevice device = "
                            + device.toString());
                    bridge.sendServiceRequest(deviceId, deviceType, service, id, body, port);
                }
            }
        }

        @Override
        public void createFriend(String name, String nickname, String[] groups)
                throws RemoteException {
            bridge.createFriend(name, nickname, groups);
        }

        @Override
        public void setDeviceEnabled(String deviceId, boolean enable)
                throws RemoteException {
            bridge.setDeviceEnabled(deviceId, enable);
        }

        @Override
        public List<Device> getDevices() throws RemoteException {
            return deviceCache.getDevices();
        }

        @Override
        public Device getLocalDevice() throws RemoteException {
            // Unwraps the cache's local entry into the Device handed to clients; the cache's
            // getLocalDevice must return non-null here.
            return deviceCache.getLocalDevice().getDevice();
        }

        @Override
        public Device getDevice(String deviceId) throws RemoteException {
            // A null id returns null without asking the cache; sendMessageToDevice relies on this
            // to choose the bridge.
            Device device = null;
            if (deviceId != null) {
                device = deviceCache.getDevice(deviceId);
            }
            return device;
        }

        @Override
        public void removeMessageListener(IMessageListener listener)
                throws RemoteException {
            // The registry returns the listener it held, and that instance, not the argument, is
            // removed from the bridge. With no match, the bridge is left alone.
            IMessageListener deviceListener = callbackRegistry
                    .removeMessageListener(listener);
            if (deviceListener != null) {
                bridge.removeMessageListener(deviceListener);
            }
        }

        @Override
        public void removeService(com.lenovo.ms.base.Service service) throws RemoteException {
            if (!isContentService(service)) {
                // The argument is replaced by the registry's stored service, which is what
                // LocalDeviceManager removes. With no match, nothing changes and goOnline is not
                // called.
                service = callbackRegistry.removeService(service);
                if (service != null) {
                    LocalDeviceManager.getInstance().removeService(service);
                    discoveryManager.goOnline();
                }
            }
        }

        @Override
        public void removeDeviceListener(DeviceListener deviceListener)
                throws RemoteException {
            // Same pattern as removeMessageListener: only the registry's stored listener is passed
            // to deviceCache.
            deviceListener = callbackRegistry
                    .removeDeviceListener(deviceListener);
            if (deviceListener != null) {
                deviceCache.removeListener(deviceListener);
            }
        }

        @Override
        public void removeFriendListener(FriendListener friendListener)
                throws RemoteException {
            friendListener = callbackRegistry
                    .removeFriendListener(friendListener);
            if (friendListener != null) {
                friendManager.removeListener(friendListener);
            }
        }

        @Override
        public void removeXmppListener(XmppListener xmppListener)
                throws RemoteException {
            // Here the registry result is only tested; the caller's argument is what the bridge
            // removes.
            if (callbackRegistry.removeXmppListener(xmppListener) != null) {
                bridge.removeXmppListener(xmppListener);
            }
        }

        @Override
        public void onEventIgnored(String event) throws RemoteException {
        }

        @Override
        public void onIdle() throws RemoteException {
        }

        @Override
        public void renameGroup(String groupName, String newName) throws RemoteException {
            bridge.renameGroup(groupName, newName);
        }

        @Override
        public void sendDeviceMessage(String deviceId, String deviceType,
                com.lenovo.ms.base.Service service, String id, String type, int port)
                throws RemoteException {

            bridge.sendDeviceMessage(deviceId, deviceType, service, id, type, port);

        }

        @Override
        public List<Friend> getFriends() throws RemoteException {
            return friendManager.getFriends();
        }

        @Override
        public Friend getFriend(String jid) throws RemoteException {
            // Looked up through the bridge, while getFriends reads friendManager.
            return bridge.getFriend(jid);
        }

        @Override
        public void reconnectLanDiscovery() {
            discoveryManager.reconnect();
        }

        @Override
        public void addFriendToGroup(String name, String groupName)
                throws RemoteException {
            bridge.addFriendToGroup(name, groupName);
        }

        @Override
        public void unpairDevice(String deviceId) throws RemoteException {
            bridge.unpairDevice(deviceId);
        }

        @Override
        public void reloadLanDiscovery() {
            discoveryManager.reload();
        }

        @Override
        public void createGroup(String groupName) throws RemoteException {
            bridge.createGroup(groupName);
        }

        @Override
        public String getDeviceAddress(String deviceId) throws RemoteException {
            // Unlike getDevice, a null id is passed straight to the cache.
            return deviceCache.getDeviceAddress(deviceId);
        }

        @Override
        public void loadRoster(String jid) throws RemoteException {
            bridge.loadRoster(jid);
        }

        @Override
        public void onMessageIgnored(String messageId, String from,
                com.lenovo.ms.base.Service service, String type, String subType, int port)
                throws RemoteException {
        }

        @Override
        public void removeFriendFromGroup(String name, String groupName) throws RemoteException {
            bridge.removeFriendFromGroup(name, groupName);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        LOG.logInfo("onRebind DeviceDiscoveryService1");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LOG.logInfo("onStart DeviceDiscoveryService1");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.logInfo("onStartCommand DeviceDiscoveryService1");
        // Returns the platform Service default, so restart behaviour after the process is killed
        // is left to the superclass.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LOG.logInfo("onUnbind DeviceDiscoveryService1");
        return super.onUnbind(intent);
    }

    /**
     * The receiver is registered with this service as its context, and PermissionFacade.removeSameAccountTokens
     * later uses that context.
     */
    private void registerConnectivityReceiver() {
        receiver = new StateReceiver();        
        receiver.setContext(this);
        
        IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.intent.action.LENOVOUSER_STATUS");
		filter.addAction("android.intent.action.DEVICE_NAME_CHANGED");
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		// Registered without a handler, so onReceive runs on the service's main thread.
		registerReceiver(receiver, filter);
	}

	class StateReceiver extends BroadcastReceiver {
		/**
		 * Holds the same object as DeviceDiscoveryService.this; it is used only when a status "1"
		 * broadcast arrives.
		 */
		private Context appContext;

		public void setContext(Context context) {
			appContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LOG.logInfo("onReceive CONNECTIVITY_CHANGE!");
				// Network changes are the only branch that always both reloads the local device
				// and restarts discovery.
				deviceCache.reloadLocal(DeviceDiscoveryService.this);
				discoveryManager.restart();
			} else if (action.equals("android.intent.action.LENOVOUSER_STATUS")) {
				String status = intent.getStringExtra("status");
				// Example: status "2" reloads the local device, and status "1" logs devices out
				// and removes same-account tokens. A missing or other status does neither.
				// Discovery restarts in all three cases.
				if ("2".equals(status)) {
					LOG.logInfo("onReceive LENOVOUSER_STATUS!");
					deviceCache.reloadLocal(DeviceDiscoveryService.this);
				} else if ("1".equals(status)) {
					deviceCache.logoutDevices();
					PermissionFacade.removeSameAccountTokens(appContext);
				}
				discoveryManager.restart();
			} else if (action.equals("android.intent.action.DEVICE_NAME_CHANGED")) {
			    // Only a non-null device_name setting counts; it triggers a reload and goOnline,
			    // but discovery is not restarted here.
			    String deviceName = Settings.System.getString(context.getContentResolver(), "device_name");
			    if (deviceName!=null) {
			        LOG.logInfo("onReceive DEVICE_NAME_CHANGED!");
	                deviceCache.reloadLocal(DeviceDiscoveryService.this);
	                discoveryManager.goOnline();
		        }
			    
			} else if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
			    // 14 is only the fallback when the extra is absent. The state is logged but never
			    // tested, and the local device is reloaded for any state.
			    int wifiApState = intent.getIntExtra("wifi_state", 14);
		        LOG.logInfo("state = " + wifiApState);
		        deviceCache.reloadLocal(DeviceDiscoveryService.this);
			}
		}
	}
}
