/*
 * Implements MagicApi by delegating each call to one of five bridges created in the constructor.
 * Device listing and messaging go to DeviceServerBridge, tokens to MagicRuntimeClient, discovery
 * state and state listeners to SyncRuntimeBridge, and push sync to PushServiceController. Service
 * registration goes to both DeviceServerBridge and WebServerBridge. The bridges share the runtime
 * package chosen by VersionChooser, and all but the push controller get the listener passed in by
 * MagicRuntime. Token methods combine bridges: they look up the local device id or a peer URL on
 * the device server before calling the token client.
 */
package com.lenovo.ms.magicruntime.api.impl;

import android.content.Context;

import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.security.permission.model.Token;
import com.lenovo.ms.magicruntime.VersionChooser;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;
import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;
import com.lenovo.ms.magicruntime.api.ShareRequest;
import com.lenovo.ms.magicruntime.bridge.DeviceServerBridge;
import com.lenovo.ms.magicruntime.bridge.MagicRuntimeClient;
import com.lenovo.ms.magicruntime.bridge.PushServiceController;
import com.lenovo.ms.magicruntime.bridge.SyncRuntimeBridge;
import com.lenovo.ms.magicruntime.bridge.WebServerBridge;

import java.util.List;

/**
 * Implementation of {@link MagicApi} on top of the runtime bridges.
 */
public class MagicApiImpl
        implements MagicApi
{
    private static final Logger log = Logger.getLogger("MagicApplication");

    private String applicationId;
    private String version;
    private String channel;

    private DeviceServerBridge deviceServer;
    private MagicRuntimeClient tokenService;
    private SyncRuntimeBridge mediaSync;
    private WebServerBridge serverService;
    private PushServiceController pushController;

    private VersionChooser versionChooser;
    private String runtimePackage;

    /*
     * Content library entry
     */
    private ExtendedDeviceInfoImpl libraryEntry = null;

    private ExtendedDeviceInfoImpl cacheEntry = null;

    private ExtendedDeviceInfoImpl syncEntry = null;

    private ExtendedDeviceInfoImpl shareEntry = null;

    /**
     * Closes mediaSync first, then the other bridges; the push controller is released rather than
     * closed. Dropping the entries means a later setLibraryEnabled(true) builds a fresh library
     * entry.
     */
    @Override
    public void shutdown()
    {
        mediaSync.close();

        deviceServer.close();
        tokenService.close();
        serverService.close();
        pushController.release();

        libraryEntry = null;
        cacheEntry = null;
        syncEntry = null;
        shareEntry = null;
    }

    /**
     * Create the API and its bridges to the runtime services.
     */
    public MagicApiImpl(Context context, String applicationId, String version, String channel, RuntimeListener runtimeListener)
    {
        this.applicationId = applicationId;
        this.version = version;
        this.channel = channel;
        
        versionChooser = new VersionChooser();
        // Chosen once here and shared by all five bridges, so switching runtime packages needs a
        // new MagicApiImpl.
        runtimePackage = versionChooser.chooseVersion(context);

        // runtimeListener, a ReadyDispatcher from MagicRuntime, goes to every bridge except the push
        // controller, which is built without it.
        mediaSync = new SyncRuntimeBridge(context, runtimePackage, runtimeListener);

        // Populate the use cases
        deviceServer = new DeviceServerBridge(context, runtimePackage, runtimeListener);
        tokenService = new MagicRuntimeClient(context, runtimePackage, applicationId, runtimeListener);
        serverService = new WebServerBridge(context, runtimePackage, runtimeListener);
        pushController = new PushServiceController(context, runtimePackage);
    }

    /**
     * Registers or unregisters the entry with both the device server and the web server so the two
     * stay in step. A null entry, as when the library was never enabled, does nothing.
     */
    private void setLibraryActive(ExtendedDeviceInfoImpl entry, boolean enabled)
    {
        if (entry != null) {
            if (enabled) {
                deviceServer.registerService(entry);
                serverService.registerService(entry);
            } else {
                deviceServer.unregisterService(entry);
                serverService.unregisterService(entry);
            }
        }
    }

    /*
     * Create an online entry for a shared feature.
     */
    private ExtendedDeviceInfoImpl createEntry(String id, String path)
    {
        // The name is the application id and the state is ONLINE from creation; the id is the
        // feature key and the path becomes the alias.
        ExtendedDeviceInfoImpl entry = new ExtendedDeviceInfoImpl();
        entry.setName(applicationId);
        entry.setState(OnlineState.ONLINE);
        entry.setId(id);
        entry.setAlias(path);
        return entry;
    }

    /**
     * Retrieve a friend/share with a device
     */
    @Override
    public ShareRequest findShareRequest(String deviceId)
    {
        // The device server calls share requests friends; this returns its friend entry for the
        // id.
        return deviceServer.getFriend(deviceId);
    }

    @Override
    public String applyServiceToken(String sourceDeviceId, DeviceInfo serviceInfo) throws MagicException
    {
        log.i("applyServiceToken peerDeviceId = " + sourceDeviceId);

        // The peer's URL comes from the device server, and the local device id identifies the
        // requester. Both are looked up before the token client is asked for a fetch token.
        String peerUrl = deviceServer.getDeviceUrl(sourceDeviceId);

        String identifier = getLocalDevice().getDeviceId();
        return tokenService.requestFetchToken(peerUrl, identifier, sourceDeviceId, serviceInfo);
    }

    /**
     * Request a token to a device to use a service
     */
    @Override
    public String requestServiceToken(String deviceId, DeviceInfo service, boolean inverseToken)
    {
        // Use the group id of the local device as the subject
        String subject = getLocalDevice().getGroupId();

        // Unlike applyServiceToken, no peer URL is looked up; the token client issues the token
        // with the inverse flag as given.
        return tokenService.createIssuedToken(deviceId, service, inverseToken, subject);
    }

    /**
     * Register to the service event
     */
    @Override
    public void addServiceListener(ServiceListener callback)
    {
        deviceServer.addServiceListener(callback);
    }

    /**
     * Register to the discovery event
     */
    @Override
    public void addStateListener(StateListener callback)
    {
        // State listeners are kept by the sync bridge, which also reports the discovery state
        // returned by getDiscoveryInfo.
        mediaSync.addListener(callback);
    }

    /**
     * Register to any device event
     */
    @Override
    public void addDeviceListener(DeviceListener callback)
    {
        deviceServer.addDeviceListener(callback);
    }

    /**
     * Register to any device status event
     */
    @Override
    public void addDeviceStatusListener(DeviceStatusListener callback)
    {
        deviceServer.addFriendListener(callback);
    }

    @Override
    public void addDeviceInfo(DeviceInfo service)
    {
        // Registered with the web server before the device server; removeDeviceInfo unregisters in
        // the same order.
        serverService.registerService(service);
        deviceServer.registerService(service);
    }

    @Override
    public void wakeup(String deviceId, DeviceInfo serviceInfo, String tag)
    {
        // Sent as an "action" message whose value is "wakeup", with 0 as the last argument.
        String action = "wakeup";
        deviceServer.sendMessage(deviceId, serviceInfo, tag, "action", action, 0);
    }

    @Override
    public void sendAction(String action, String deviceId, DeviceInfo serviceInfo, String uuid, int eventId)
    {
        // Arguments are reordered for the device server: device id and service first, then action,
        // uuid and event id.
        deviceServer.notifyDevice(deviceId, serviceInfo, action, uuid, eventId);
    }

    @Override
    public void notifyDevice(String filePath, String targetDeviceId)
    {
        // Forwarded to the device server's setDeviceName, with the file path first and the target
        // id second.
        deviceServer.setDeviceName(filePath, targetDeviceId);
    }

    @Override
    public void sendCommand(String command, String deviceId, String[] arguments)
    {
        // Forwarded to updateDeviceTags with command, device id and arguments in the same order.
        deviceServer.updateDeviceTags(command, deviceId, arguments);
    }
    
    @Override
    public void setDeviceEnabled(String deviceId, boolean enabled)
    {
        deviceServer.setDeviceEnabled(deviceId, enabled);
    }

    @Override
    public void setDiscoveryEnabled(boolean enabled)
    {
        // Discovery is switched through the sync bridge, the same bridge that startDiscovery and
        // stopDiscovery use.
        mediaSync.setEnabled(enabled);
    }

    @Override
    public boolean verifyServiceToken(String deviceId, String token, DeviceInfo service) throws MagicException
    {
        // The local device id is sent as the verifier's identity alongside the token.
        String identifier = getLocalDevice().getDeviceId();

        // Same mapping through access control as applyServiceToken; verifyTokenWithPeer's result is returned
        // as the verdict.
        String peerUrl = deviceServer.getDeviceUrl(deviceId);

        return tokenService.verifyTokenWithPeer(peerUrl, identifier, token, service);
    }

    /**
     * Retrieve the discovered devices
     */
    public MagicDevice[] getDevices()
    {
        MagicDevice[] devices = deviceServer.getDevices();
        // Builds one log line and returns the bridge's array unchanged. For example, two devices
        // give "devices length = 2 deviceid:a,devicename:A  deviceid:b,devicename:B ".
        String message = "";
        for (MagicDevice device : devices) {
            message += (" " + device.toString() + " ");
        }
        log.i("devices length = " + devices.length + message);
        return devices;
    }

    /**
     * Retrieve a discovered device
     */
    public MagicDevice findDevice(String deviceId)
    {
        return deviceServer.findDevice(deviceId);
    }

    @Override
    public String createPeerToken(String targetDeviceId, DeviceInfo service)
    {
        String identifier = getLocalDevice().getDeviceId();
        // No peer URL is looked up here, unlike applyServiceToken; the local device id and the
        // target id are passed to loadFetchToken.
        return tokenService.loadFetchToken(identifier, targetDeviceId, service);
    }

    @Override
    public String createToken(String targetDeviceId, DeviceInfo service, boolean request)
    {
        // Passes straight to loadIssuedToken, forwarding the request flag as given.
        return tokenService.loadIssuedToken(targetDeviceId, service, request);
    }

    /**
     * Unregister from the service event
     */
    @Override
    public void removeServiceListener(ServiceListener callback)
    {
        deviceServer.removeServiceListener(callback);
    }

    /**
     * Unregister from the discovery event
     */
    @Override
    public void removeStateListener(StateListener callback)
    {
        mediaSync.removeListener(callback);
    }

    /**
     * Unregister from the device events
     */
    @Override
    public void removeDeviceListener(DeviceListener callback)
    {
        deviceServer.removeDeviceListener(callback);
    }

    @Override
    public void removeDeviceInfo(DeviceInfo service)
    {
        serverService.unregisterService(service);
        deviceServer.unregisterService(service);
    }

    /**
     * Add the library server
     */
    @Override
    public void setLibraryEnabled(boolean enabled)
    {
        // The library entry is created only on the first enable, so repeated calls reuse the same
        // id "content" and alias "v1/library/". Disabling keeps the entry for a later enable.
        // Disabling before any enable passes null and does nothing.
        if (enabled && (libraryEntry == null)) {
            libraryEntry = createEntry("content", "v1/library/");
        }

        setLibraryActive(libraryEntry, enabled);
    }

    /**
     * Retrieve the share requests
     */
    @Override
    public ShareRequest[] getShareRequests()
    {
        return deviceServer.getFriends();
    }

    /**
     * Retrieve the properties of the local device
     */
    @Override
    public MagicDevice getLocalDevice()
    {
        // Every method here that needs the local device id or group id goes through this lookup on
        // the device server.
        return deviceServer.getLocalDevice();
    }

    /**
     * Remove the user associated to a friend entry
     */
    @Override
    public void removeDevice(String deviceId)
    {
        deviceServer.removeDevice(deviceId);
    }

    /**
     * Cancel the request of a device for a service
     */
    @Override
    public void cancelRequest(String deviceId, DeviceInfo service)
    {
        // Cancelling removes the fetch token held for the device and service.
        tokenService.removeFetchToken(deviceId, service);
    }

    /**
     * Retrieve the devices listed for a service
     */
    @Override
    public MagicDevice[] listDevices(DeviceInfo serviceInfo)
    {
        // Each applied device id is resolved through findDevice. An id the device server does not
        // return becomes a bare MagicDevice with only that id, so the array always matches the
        // list size. A null list yields an empty array.
        List<String> results = tokenService.listAppliedDeviceIds(serviceInfo);
        MagicDevice[] connections;

        if (results != null) {
            connections = new MagicDevice[results.size()];
            int index = 0;
            for (String identifier : results) {
                MagicDevice device = findDevice(identifier);

                if (device == null) {
                    device = new MagicDevice();
                    device.setDeviceId(identifier);
                }

                connections[index++] = device;
            }
        } else {
            connections = new MagicDevice[0];
        }

        return connections;
    }

    /**
     * Retrieve the name of a device
     */
    @Override
    public String getDeviceName(String deviceId)
    {
        // Answered by the token client's getStToken, not by the device server.
        return tokenService.getStToken(deviceId);
    }

    /**
     * Retrieve the name of a device for a service
     */
    @Override
    public String getPeerDeviceName(String deviceId, DeviceInfo serviceInfo)
    {
        // Answered by the token client's createRefusedToken for the device and service.
        return tokenService.createRefusedToken(deviceId, serviceInfo);
    }

    /**
     * Start the discovery service
     */
    @Override
    public void startDiscovery()
    {
        mediaSync.start();
    }

    /**
     * Retrieve the devices sharing a service
     */
    @Override
    public MagicDevice[] listSharedDevices(DeviceInfo serviceInfo)
    {
        // Each issued-token key is parsed with Token to get the peer device id, client app id and
        // server service type. The display name comes from the token client's queryAlias.
        List<String> results = tokenService.listIssuedTokens(serviceInfo);

        MagicDevice[] connections;

        if (results != null) {
            connections = new MagicDevice[results.size()];
            int index = 0;
            for (String key : results) {
                // Split the key to retrieve the name and device id
                try {
                    // If parsing or the alias lookup throws, the stack trace is printed and index
                    // is not advanced, so that array slot stays null.
                    Token token = new Token(key);

                    // Retrieve the peer information
                    String displayName = tokenService.queryAlias(token.getDeviceId());

                    MagicDevice device = new MagicDevice();
                    device.setDeviceId(token.getDeviceId());
                    device.setName(displayName);

                    DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl();
                    deviceInfoImpl.setName(token.getClientAppId());
                    deviceInfoImpl.setId(token.getServerServiceType());
                    device.setInfos(new DeviceInfoImpl[] {
                        deviceInfoImpl
                    });

                    connections[index++] = device;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null key list returns null here, whereas listAcceptedDevices returns an empty
            // array.
            return null;
        }

        return connections;
    }

    /**
     * Stop the discovery service
     */
    @Override
    public void stopDiscovery()
    {
        mediaSync.stop();
    }

    @Override
    public void revokeShare(String deviceId, DeviceInfo serviceInfo)
    {
        tokenService.removeIssuedToken(deviceId, serviceInfo);
    }

    /**
     * Retrieve the accepted devices for a service
     */
    @Override
    public MagicDevice[] listAcceptedDevices(DeviceInfo serviceInfo)
    {
        List<String> results = tokenService.listIssuedTokens(serviceInfo);

        MagicDevice[] connections;

        if (results != null) {
            connections = new MagicDevice[results.size()];
            int index = 0;
            for (String key : results) {
                // Split the key to retrieve the name and device id
                try {
                    Token token = new Token(key);

                    // Retrieve the peer information
                    String displayName = null;
                    // Parsing matches listSharedDevices, but the name comes from the discovered
                    // devices, so a peer findDevice does not return gets a null name.
                    MagicDevice deviceInfo = findDevice(token.getDeviceId());
                    if (deviceInfo != null)
                        displayName = deviceInfo.getName();

                    MagicDevice device = new MagicDevice();
                    device.setDeviceId(token.getDeviceId());
                    device.setName(displayName);

                    DeviceInfoImpl deviceInfoImpl = new DeviceInfoImpl();
                    deviceInfoImpl.setName(token.getClientAppId());
                    deviceInfoImpl.setId(token.getServerServiceType());
                    device.setInfos(new DeviceInfoImpl[] {
                        deviceInfoImpl
                    });

                    connections[index++] = device;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            connections = new MagicDevice[0];
        }

        return connections;
    }

    @Override
    public String getDiscoveryInfo()
    {
        return mediaSync.getState();
    }
    
    @Override
    public void startSync() {
        // Sync is started and stopped only through the push controller, not the sync bridge.
        pushController.startPushService();
    }
    
    @Override
    public void stopSync() {
        pushController.stopPushService();
    }
}
