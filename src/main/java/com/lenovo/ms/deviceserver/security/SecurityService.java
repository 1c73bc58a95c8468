package com.lenovo.ms.deviceserver.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class SecurityService extends Service {

    private SecurityBinder binder = null;
    private SecurityFactory.SecurityApi securityImpl;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        securityImpl = SecurityFactory.createSecurityApi(this);
        binder = new SecurityBinder();
    }

    // Binder that forwards every call to the security implementation.
    public class SecurityBinder extends SecurityService2.Stub {

        @Override
        public String lookupSecret(String key) {
            return securityImpl.queryAlias(key);
        }

        @Override
        public String getConfig(String namespace, String key) {
            return securityImpl.getStToken(namespace, key);
        }

        @Override
        public String signData(String namespace, String algorithm, String key, String payload) {
            return securityImpl.loadFetchToken(namespace, algorithm, key, payload);
        }

        @Override
        public String encryptAll(String namespace, String algorithm, String key, String key2, String key3, String payload, String extra) {
            return securityImpl.requestFetchTokenWithMsg(namespace, algorithm, key, key2, key3, payload, extra);
        }

        @Override
        public String encryptWithFlag(String namespace, boolean flag, String key, String key2, String payload) {
            return securityImpl.loadIssuedTokenWithPersistence(namespace, flag, key, key2, payload);
        }

        @Override
        public String encryptWithOptions(String namespace, boolean a, boolean b, String key, String key2, String payload, String extra) {
            return securityImpl.createIssuedToken(namespace, a, b, key, key2, payload, extra);
        }

        @Override
        public void resetState() {
            securityImpl.removeNonPersistentIssuedTokens();
        }

        @Override
        public boolean verifySignature(String namespace, String algorithm, String key, String payload, String signature) {
            return securityImpl.isIssuedTokenValid(namespace, algorithm, key, payload, signature);
        }

        @Override
        public boolean checkPermission(String namespace, String algorithm, String key, String key2, String key3, String payload) {
            return securityImpl.verifyTokenWithPeer(namespace, algorithm, key, key2, key3, payload);
        }

        @Override
        public String decryptData(String namespace, String algorithm, String key, String payload) {
            return securityImpl.loadIssuedToken(namespace, algorithm, key, payload);
        }

        @Override
        public String decryptAll(String namespace, String algorithm, String key, String key2, String key3, String payload) {
            return securityImpl.requestFetchToken(namespace, algorithm, key, key2, key3, payload);
        }

        @Override
        public String decryptWithOptions(String namespace, boolean a, boolean b, String key, String key2, String payload, String extra) {
            return securityImpl.createSameAccountIssuedToken(namespace, a, b, key, key2, payload, extra);
        }

        @Override
        public List<String> listKeys() {
            return securityImpl.listAppliedDeviceIds();
        }

        @Override
        public void removeKey(String namespace, String alias) {
            securityImpl.removeNonPersistentIssuedToken(namespace, alias);
        }

        @Override
        public List<String> listCertificates() {
            return securityImpl.listIssuedTokens();
        }

        @Override
        public List<String> listKeysByName(String namespace, String key) {
            return securityImpl.listAppliedDeviceIds(namespace, key);
        }

        @Override
        public void grantAccess(String namespace, String key, String provider, String permission) {
            securityImpl.removeIssuedToken(namespace, key, provider, permission);
        }

        @Override
        public List<String> listPermissions(String namespace, String provider) {
            return securityImpl.listIssuedTokens(namespace, provider);
        }

        @Override
        public void revokeAccess(String namespace, String key, String provider, String permission) {
            securityImpl.removeFetchToken(namespace, key, provider, permission);
        }
    }

}
