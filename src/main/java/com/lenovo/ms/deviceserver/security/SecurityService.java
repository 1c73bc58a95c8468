/*
 * Android bound service whose binder passes each call, with its arguments unchanged, to a single
 * SecurityApi instance and returns that instance's result. onCreate creates the instance through
 * SecurityFactory before it creates the binder. onBind then returns that same binder to every
 * client, so all bound clients share one implementation and any state it keeps. The service adds
 * no checks, logging or conversion of its own, so changes in behaviour belong in the SecurityApi
 * implementation.
 */
package com.lenovo.ms.deviceserver.security;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public class SecurityService extends Service {

    /**
     * Stays null until onCreate runs. Android calls onCreate before any onBind, so in the normal
     * lifecycle clients do not receive null.
     */
    private SecurityBinder binder = null;
    /**
     * Created once for each service instance and read by every SecurityBinder method through the
     * enclosing service.
     */
    private SecurityFactory.SecurityApi securityImpl;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets this one binder object, and the intent is not examined.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the implementation must exist before the binder is made, because the
        // binder reads securityImpl on each call without a null check.
        securityImpl = SecurityFactory.createSecurityApi(this);
        binder = new SecurityBinder();
    }

    // Binder that forwards every call to the security implementation.
    public class SecurityBinder extends SecurityService2.Stub {

        /**
         * Calls from other processes arrive on Binder threads, so securityImpl can be entered from
         * several threads at once. Any synchronisation has to live in the implementation.
         */
        @Override
        public String queryAlias(String deviceId) {
            return securityImpl.queryAlias(deviceId);
        }

        @Override
        public String getStToken(String uuid, String realm) {
            return securityImpl.getStToken(uuid, realm);
        }

        @Override
        public String loadFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.loadFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public String requestFetchTokenWithMsg(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId, String message) {
            return securityImpl.requestFetchTokenWithMsg(server, deviceId, remoteDeviceId, serverAppId, serverServiceType, clientAppId, message);
        }

        @Override
        public String loadIssuedTokenWithPersistence(String deviceId, boolean persistent, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.loadIssuedTokenWithPersistence(deviceId, persistent, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public String createIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.createIssuedToken(deviceId, persistent, granted, account, serverAppId, serverServiceType, clientAppId);
        }

        /**
         * A void operation gives the client no result, so the client cannot tell from this call
         * whether anything was removed.
         */
        @Override
        public void removeNonPersistentIssuedTokens() {
            securityImpl.removeNonPersistentIssuedTokens();
        }

        @Override
        public boolean isIssuedTokenValid(String token, String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.isIssuedTokenValid(token, deviceId, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public boolean verifyTokenWithPeer(String server, String deviceId, String token, String dstAppId, String serviceType, String srcAppId) {
            return securityImpl.verifyTokenWithPeer(server, deviceId, token, dstAppId, serviceType, srcAppId);
        }

        @Override
        public String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.loadIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public String requestFetchToken(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.requestFetchToken(server, deviceId, remoteDeviceId, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public String createSameAccountIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId) {
            return securityImpl.createSameAccountIssuedToken(deviceId, persistent, granted, account, serverAppId, serverServiceType, clientAppId);
        }

        /**
         * Each overload of listAppliedDeviceIds and listIssuedTokens maps one-to-one onto the
         * matching SecurityApi overload, and the list it returns goes back to the caller
         * untouched.
         */
        @Override
        public List<String> listAppliedDeviceIds() {
            return securityImpl.listAppliedDeviceIds();
        }

        @Override
        public void removeNonPersistentIssuedToken(String deviceId, String serverAppId) {
            securityImpl.removeNonPersistentIssuedToken(deviceId, serverAppId);
        }

        @Override
        public List<String> listIssuedTokens() {
            return securityImpl.listIssuedTokens();
        }

        @Override
        public List<String> listAppliedDeviceIds(String clientAppId, String serviceType) {
            return securityImpl.listAppliedDeviceIds(clientAppId, serviceType);
        }

        @Override
        public void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
            securityImpl.removeIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
        }

        @Override
        public List<String> listIssuedTokens(String serverAppId, String serviceType) {
            return securityImpl.listIssuedTokens(serverAppId, serviceType);
        }

        /**
         * removeFetchToken and removeIssuedToken take the same four arguments but go to separate
         * SecurityApi methods, so fetched and issued tokens are removed independently.
         */
        @Override
        public void removeFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
            securityImpl.removeFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
        }
    }

}
