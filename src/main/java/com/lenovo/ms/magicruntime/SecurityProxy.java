/*
 * Forwards token, alias and device-id queries for the calling app to the bound security service.
 * bind starts an auto-creating binding through SecurityConnection, and the service field is filled
 * in once the binding is up. Every query method runs only while both connection and service are
 * set. Otherwise, or after a RemoteException that is printed and swallowed, it returns null, false
 * or nothing. unbind ends the proxy for good by clearing connection, service, context and
 * listener.
 */
package com.lenovo.ms.magicruntime;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.ms.deviceserver.security.SecurityService2;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicException;
import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;

import java.util.List;

public class SecurityProxy {
    public static String defaultHost = "dcf.cloud.example";

    private String packageName = null;
    private Context context = null;
    RuntimeListener listener;
    /**
     * Stays null until set from outside this class once the binding is up; each query checks it
     * before calling.
     */
    SecurityService2 service = null;
    /**
     * Set to null by unbind, which turns every later call, including a second unbind, into a
     * no-op.
     */
    private ServiceConnection connection = new SecurityConnection(this);

    public SecurityProxy(Context context, String packageName, RuntimeListener listener) {
        this.packageName = packageName;
        this.context = context;
        this.listener = listener;
    }

    public String queryAlias(String deviceId) throws MagicException {
        String token = null;
        if (connection != null && service != null) {
            try {
                token = service.queryAlias(deviceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * device must be non-null once connected, since its name and id are read. Here the name
     * precedes the id in the remote call, whereas createIssuedToken passes the id before the name.
     */
    public String loadIssuedToken(String deviceId, String appId, DeviceInfo device,
            boolean persistent) {
        String encryptValue = null;
        if (connection != null && service != null) {
            try {
                encryptValue = service.loadIssuedTokenWithPersistence(deviceId, persistent, device.getName(),
                        device.getId(), appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return encryptValue;
    }

    public String createIssuedToken(String deviceId, String appId, DeviceInfo device,
            boolean persistent, String account) {
        String encryptValue = null;
        if (connection != null && service != null) {
            try {

                // The third argument true is what separates this from createRefusedToken, which
                // calls the same remote method with false, persistence off and a null account.
                encryptValue = service.createIssuedToken(deviceId, persistent, true, account,
                        appId, device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return encryptValue;
    }

    public String loadFetchToken(String localDeviceId, String deviceId, String appId, DeviceInfo device) {
        String signedHash = null;
        if (connection != null && service != null) {
            try {
                signedHash = service.loadFetchToken(deviceId, device.getName(), device.getId(), appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public String requestFetchToken(String server, String deviceId, String remoteDeviceId, String appId,
            DeviceInfo device) throws MagicException {

        String signedHash = null;
        if (connection != null && service != null) {
            try {
                // Passes the server, then deviceId, then remoteDeviceId, ahead of the device name,
                // device id and app id.
                signedHash = service.requestFetchToken(server, deviceId, remoteDeviceId, device.getName(),
                        device.getId(), appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public List<String> listAppliedDeviceIds(DeviceInfo device) {
        List<String> result = null;
        if (connection != null && service != null) {
            try {
                // Returns null rather than an empty list when disconnected or on a remote error.
                result = service.listAppliedDeviceIds(device.getName(), device.getId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public void bind() {
        if (context != null) {
            Intent i = new Intent("com.lenovo.ms.deviceserver.security.SecurityService");
            i.setPackage(packageName);
            // After unbind the context is null, so a later bind does nothing and the proxy cannot
            // be reused.
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void removeFetchToken(String deviceId, String appId, DeviceInfo device) {
        if (connection != null && service != null) {
            try {
                service.removeFetchToken(deviceId, device.getName(), device.getId(), appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public String getStToken(String realm) {
        String hash = null;
        if (connection != null && service != null) {
            try {
                hash = service.getStToken("", realm);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    public String createRefusedToken(String deviceId, String appId, DeviceInfo device) {
        String signedHash = null;
        if (connection != null && service != null) {
            try {
                signedHash = service.createIssuedToken(deviceId, false, false, null, appId,
                        device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public List<String> listIssuedTokens(DeviceInfo device) {
        List<String> results = null;
        // Logs on every call, connected or not.
        Log.i("MagicApp", "SecurityProxy listDeviceWithIssuedToken");
        if (connection != null && service != null) {
            try {
                results = service.listIssuedTokens(device.getName(), device.getId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    public void unbind() {
        if (connection != null && context != null) {
            try {
                // An IllegalArgumentException from unbindService, such as for a connection that
                // was never bound, is printed, and the fields below are still cleared.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            connection = null;
            service = null;
            context = null;
            listener = null;
        }
    }

    public boolean verifyTokenWithPeer(String server, String deviceId, String appId, String token,
            DeviceInfo device) throws MagicException {
        // False is returned both when disconnected and when the remote call fails, so false alone
        // does not mean the peer rejected the token.
        boolean isAuthorized = false;
        if (connection != null && service != null) {
            try {
                isAuthorized = service.verifyTokenWithPeer(server, deviceId, token, device.getName(),
                        device.getId(), appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isAuthorized;
    }

    public void removeIssuedToken(String deviceId, String appId, DeviceInfo device) {
        if (connection != null && service != null) {
            try {
                // Argument order here is deviceId, appId, then device id and name, unlike
                // removeFetchToken, which puts the device name and id before appId.
                service.removeIssuedToken(deviceId, appId, device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
