/*
 * Defines the SecurityApi contract, which covers aliases, tokens fetched from peers and tokens
 * issued to them. It also provides a factory that supplies PermissionServiceImpl as the
 * implementation. SecurityService gets one instance in onCreate and exposes it to bound clients.
 */
package com.lenovo.ms.deviceserver.security;

import android.content.Context;

import com.lenovo.ms.deviceserver.security.permission.PermissionServiceImpl;

import java.util.List;

public class SecurityFactory {

    /**
     * Builds a new PermissionServiceImpl on every call with no caching, so a caller that needs one
     * shared object must keep the returned instance, as SecurityService does.
     */
    public static SecurityApi createSecurityApi(Context context) {

        return new PermissionServiceImpl(context);

    }

    /**
     * Most token operations take the same deviceId, serverAppId, serverServiceType and clientAppId
     * arguments. The variants differ in what they add: a persistence flag, a grant flag and an
     * account, or a remote server and device to contact.
     */
    public interface SecurityApi {

        public abstract String queryAlias(String deviceId);

        public abstract String getStToken(String uuid, String realm);

        public abstract String loadFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId);

        public abstract String requestFetchTokenWithMsg(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId, String message);

        public abstract String loadIssuedTokenWithPersistence(String deviceId, boolean persistent, String serverAppId, String serverServiceType, String clientAppId);

        public abstract String createIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId);

        /**
         * This form takes no arguments, while removeNonPersistentIssuedToken takes a device id and
         * a server app id, so the two are separate calls to the implementation.
         */
        public abstract void removeNonPersistentIssuedTokens();

        public abstract boolean isIssuedTokenValid(String token, String deviceId, String serverAppId, String serverServiceType, String clientAppId);

        public abstract boolean verifyTokenWithPeer(String server, String deviceId, String token, String dstAppId, String serviceType, String srcAppId);

        public abstract String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId);

        public abstract String requestFetchToken(String server, String deviceId, String remoteDeviceId, String serverAppId, String serverServiceType, String clientAppId);

        public abstract String createSameAccountIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId, String serverServiceType, String clientAppId);

        public abstract List<String> listAppliedDeviceIds();

        public abstract void removeNonPersistentIssuedToken(String deviceId, String serverAppId);

        public abstract List<String> listIssuedTokens();

        /**
         * listAppliedDeviceIds and listIssuedTokens are overloaded: one form takes no arguments,
         * the other takes an app id plus a service type.
         */
        public abstract List<String> listAppliedDeviceIds(String clientAppId, String serviceType);

        public abstract void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId);

        public abstract List<String> listIssuedTokens(String serverAppId, String serviceType);

        public abstract void removeFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId);
    }

}
