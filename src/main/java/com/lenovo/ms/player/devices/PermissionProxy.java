/*
 * Wraps MagicApi token and sharing calls for one player request. Most methods first resolve the
 * request, through findMatchingService, to one DeviceInfo of a device held in DeviceRegistry. They
 * then pass that DeviceInfo and the device id to the client; when there is no match they return
 * null, false or nothing without calling the client. The two list methods instead build a bare
 * service description from the app id and service type and ask the client directly. destroy drops
 * the client, so no method that reaches the client may be called afterwards.
 */
package com.lenovo.ms.player.devices;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

import java.security.InvalidParameterException;

final class PermissionProxy {
    private static final String TAG = "PermissionProxy";

    private MagicApi client = null;

    public PermissionProxy(MagicApi client) {
        super();
        this.client = client;
    }

    /**
     * PC 和 TV 设备只需服务类型匹配，其他设备还需应用 ID 匹配。
     */
    private DeviceInfo findMatchingService(PlayerMessage request) {
        // Returns null for a null request, a device unknown to DeviceRegistry, an app id or
        // service type that ServiceManager maps to an empty string, or a device with no infos.
        String deviceId = request == null ? null : request.getDeviceId();
        String serviceType = null;
        int tempServiceType = 0;
        String appId = null;
        int tempAppId = 0;
        MagicDevice device = null;;
        DeviceInfo serviceDescription = null;
        DeviceInfo tempDescription = null;
        DeviceRegistry deviceRegistry = null;
        if (request == null) {
            return null;
        }
        deviceRegistry = DeviceRegistry.getInstance();
        device = deviceRegistry.getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
        if (device == null) {
            return null;
        }

        tempServiceType = request.getServiceType();
        serviceType = ServiceManager.getServiceType(tempServiceType);

        tempAppId = request.getAppId();
        appId = ServiceManager.getAppId(tempAppId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(serviceType)) {
            return null;
        }

        DeviceInfo[] infos = device.getInfos();

        if (infos == null) {
            return null;
        }

        MagicDevice.DeviceType type = device.getType();

        // Takes the first non-null info whose id equals the service type; on devices other than PC
        // and TV, its name must also equal the app id. Example: a phone with infos {id S, name X}
        // then {id S, name A} and app id A matches the second.
        for (int i = 0, size = infos.length; i < size; i++) {
            tempDescription = infos[i];
            if (tempDescription == null) {
                continue;
            }
            if (serviceType.equals(tempDescription.getId())) {
                if (MagicDevice.DeviceType.PC.equals(type)
                        || MagicDevice.DeviceType.TV.equals(type)) {
                    serviceDescription = tempDescription;
                    break;
                } else {
                    if (appId.equals(tempDescription.getName())) {
                        serviceDescription = tempDescription;
                        break;
                    }
                }

            }
        }

        tempDescription = null;

        return serviceDescription;
    }

    public String getToken(PlayerMessage request) {
        String result = null;
        DeviceInfo serviceDescription = null;

        if (request == null) {
            return result;
        }
        serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return result;
        }
        // The matched DeviceInfo only selects the service; the device id still comes from the
        // request.
        result = client.getPeerDeviceName(request.getDeviceId(), serviceDescription);

        serviceDescription = null;

        return result;
    }

    public String getTokenWithMode(PlayerMessage request, boolean mode) {
        String result = null;
        DeviceInfo serviceDescription = null;

        if (request == null) {
            return result;
        }
        serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return result;
        }
        result = client.requestServiceToken(request.getDeviceId(), serviceDescription,
                mode);

        serviceDescription = null;

        return result;
    }

    public String getTokenByDevice(String deviceId) {
        String result = null;
        if (TextUtils.isEmpty(deviceId)) {
            return result;
        }
        // Needs no service match; only an empty id returns early.
        result = client.getDeviceName(deviceId);
        return result;
    }

    /**
     * After this the client is null, so any method that reaches a client call throws
     * NullPointerException.
     */
    public void destroy() {
        this.client = null;
        Log.i(TAG, "PermissionProxy destroy finished");
    }

    public String getIssuedToken(PlayerMessage request, boolean mode) {
        String result = null;
        DeviceInfo serviceDescription = null;

        if (request == null) {
            return result;
        }
        serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return result;
        }
        result = client.createToken(request.getDeviceId(), serviceDescription, mode);

        serviceDescription = null;

        return result;
    }

    public boolean revokeToken(PlayerMessage request) {
        boolean result = false;
        DeviceInfo serviceDescription = null;

        if (request == null) {
            return result;
        }
        serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return result;
        }

        // True means a matching service was found and cancelRequest was called, not that anything
        // was actually cancelled.
        client.cancelRequest(request.getDeviceId(), serviceDescription);

        serviceDescription = null;

        result = true;

        return result;
    }

    public String getAppliedToken(PlayerMessage request) {
        String result = null;
        DeviceInfo serviceDescription = null;

        if (request == null) {
            return result;
        }

        serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return result;
        }

        // Reuses the peer token if the client verifies it; otherwise cancels any pending request
        // and applies for a new token. A MagicException at any step yields null, while other
        // exceptions propagate.
        try {
            String deviceId = request.getDeviceId();
            result = client.createPeerToken(deviceId, serviceDescription);

            Log.i(TAG, "getAppliedToken    getAppliedToken = " + result);

            boolean isValid = false;
            if (result != null) {

                isValid = client.verifyServiceToken(deviceId, result, serviceDescription);

            }

            Log.i(TAG, "getAppliedToken    isValid = " + isValid);

            // A null token counts as invalid, so it also leads to a fresh application.
            if (!isValid) {
                client.cancelRequest(deviceId, serviceDescription);

                result = client.applyServiceToken(deviceId, serviceDescription);

                Log.i(TAG, "getAppliedToken    applyServiceToken = " + result);
            }
            
        } catch (MagicException e) {
            result = null;

            Log.e(TAG, e.toString(), e);
        }

        serviceDescription = null;

        return result;
    }



    /**
     * Unlike the token methods, listing needs no device in DeviceRegistry, and a null request
     * throws instead of returning null.
     */
    public MagicDevice[] listServices(PlayerMessage request) {
        if (request == null) {
            throw new InvalidParameterException();
        }

        String appId = ServiceManager.getAppId(request.getAppId());
        String serviceType = ServiceManager.getServiceType(request.getServiceType());
        DeviceInfo serviceDescription = MagicAppRegistry.getInstance()
                .createBareService(appId, serviceType);
        return client.listDevices(serviceDescription);
    }

    public MagicDevice[] listSharedServices(PlayerMessage request) {
        if (request == null) {
            throw new InvalidParameterException();
        }

        String appId = ServiceManager.getAppId(request.getAppId());
        String serviceType =ServiceManager. getServiceType(request.getServiceType());
        DeviceInfo serviceDescription = MagicAppRegistry.getInstance()
                .createBareService(appId, serviceType);
        return client.listSharedDevices(serviceDescription);
    }

    /**
     * Throws on a null request but returns quietly when no service matches.
     */
    public void removeToken(PlayerMessage request) {
        if (request == null) {
            throw new InvalidParameterException();
        }

        DeviceInfo serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return;
        }

        client.revokeShare(request.getDeviceId(), serviceDescription);
    }

    /**
     * A null request is allowed here: findMatchingService returns null, and so does this method.
     * Otherwise the result is the matched info's address.
     */
    public String getServiceName(PlayerMessage request) {
        DeviceInfo serviceDescription = findMatchingService(request);

        if (serviceDescription == null) {
            return null;
        }

        return serviceDescription.getAddress();
    }


}
