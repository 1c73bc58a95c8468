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
    SecurityService2 service = null;
    private ServiceConnection connection = new SecurityConnection(this);

    public SecurityProxy(Context context, String packageName, RuntimeListener listener) {
        this.packageName = packageName;
        this.context = context;
        this.listener = listener;
    }

    public String fetchToken(String tokenName) throws MagicException {
        String token = null;
        if (connection != null && service != null) {
            try {
                token = service.queryAlias(tokenName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    public String fetchFromDevice(String value, String account, DeviceInfo device,
            boolean needEncrypted) {
        String encryptValue = null;
        if (connection != null && service != null) {
            try {
                encryptValue = service.loadIssuedTokenWithPersistence(value, needEncrypted, device.getName(),
                        device.getId(), account);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return encryptValue;
    }

    public String fetchForAccount(String value, String account, DeviceInfo device,
            boolean needEncrypted, String policy) {
        String encryptValue = null;
        if (connection != null && service != null) {
            try {

                encryptValue = service.createIssuedToken(value, needEncrypted, true, policy,
                        account, device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return encryptValue;
    }

    public String fetchByAccount(String value, String account, String options, DeviceInfo device) {
        String signedHash = null;
        if (connection != null && service != null) {
            try {
                signedHash = service.loadFetchToken(account, device.getName(), device.getId(), options);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public String requestSecret(String data, String token, String account, String options,
            DeviceInfo device) throws MagicException {

        String signedHash = null;
        if (connection != null && service != null) {
            try {
                signedHash = service.requestFetchToken(data, token, account, device.getName(),
                        device.getId(), options);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public List<String> listDeviceIds(DeviceInfo device) {
        List<String> result = null;
        if (connection != null && service != null) {
            try {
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
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void removeToken(String token, String account, DeviceInfo device) {
        if (connection != null && service != null) {
            try {
                service.removeFetchToken(token, device.getName(), device.getId(), account);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public String fetchWithoutKey(String value) {
        String hash = null;
        if (connection != null && service != null) {
            try {
                hash = service.getStToken("", value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return hash;
    }

    public String fetchWithoutCheck(String value, String account, DeviceInfo device) {
        String signedHash = null;
        if (connection != null && service != null) {
            try {
                signedHash = service.createIssuedToken(value, false, false, null, account,
                        device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return signedHash;
    }

    public List<String> listIssuedDevices(DeviceInfo device) {
        List<String> results = null;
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

    public boolean checkToken(String token, String account, String policy, String revision,
            DeviceInfo device) throws MagicException {
        boolean isAuthorized = false;
        if (connection != null && service != null) {
            try {
                isAuthorized = service.verifyTokenWithPeer(token, account, revision, device.getName(),
                        device.getId(), policy);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return isAuthorized;
    }

    public void storeToken(String token, String account, DeviceInfo device) {
        if (connection != null && service != null) {
            try {
                service.removeIssuedToken(token, account, device.getId(), device.getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
