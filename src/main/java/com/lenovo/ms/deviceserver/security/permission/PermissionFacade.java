/*
 * Gives static entry points to the permission token store and to the remote verify call. Most
 * methods get the process-wide PermissionDatabaseHelper from the given Context and pass their
 * arguments unchanged to the helper method of the same name. The Context is used to reach that
 * helper, and the facade keeps no state of its own. Two methods work differently.
 * verifyTokenWithPeer asks a server over HTTP through UrlBuilder and parses the JSON reply, and
 * getStToken asks the account service PsAuthenServiceL for a service ticket. Applied, fetch and
 * issued tokens are looked up by device id, server app id, service type and client app id.
 */
package com.lenovo.ms.deviceserver.security.permission;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.deviceserver.security.permission.http.UrlBuilder;
import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.List;

public class PermissionFacade {

    /**
     * Returns the list the helper builds for applied tokens unchanged; PermissionServiceImpl reads
     * each element's deviceId from it.
     */
    public static List<Token> getAppliedTokens(Context ctx) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(ctx);
        List<Token> permissionResult = helper.getAppliedTokens();
        return permissionResult;
    }

    /**
     * Deletes the fetch token matching all four identifiers; the Context serves only to reach the
     * helper singleton.
     */
    public static void removeFetchToken(Context appContext, String deviceId,
            String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
    }

    /**
     * Returns the helper's stored fetch token string for the four identifiers as is, with no
     * network call.
     */
    public static String loadFetchToken(Context appContext, String deviceId,
            String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
      
        return helper.loadFetchToken(deviceId, serverAppId, serverServiceType, clientAppId);
    }


    /**
     * Same as requestFetchToken but also forwards msg. The Context is passed into the helper call
     * as well as used to obtain the helper.
     */
    public static String requestFetchTokenWithMsg(Context appContext, String server,
            String deviceId, String remoteDeviceId, String serverAppId,
            String serverServiceType, String clientAppId, String msg) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.requestFetchTokenWithMsg(appContext, server, deviceId, remoteDeviceId,
                serverAppId, serverServiceType, clientAppId, msg);

    }

   
    /**
     * Takes no filter, so the helper decides the whole set of non-persistent issued tokens to
     * drop.
     */
    public static void removeNonPersistentIssuedTokens(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeNonPersistentIssuedTokens();
    }

    /**
     * Checks a presented token against the local store only; verifyTokenWithPeer is the remote
     * counterpart.
     */
    public static boolean isIssuedTokenValid(Context appContext, String token,
            String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.isIssuedTokenValid(token, deviceId, serverAppId,
                serverServiceType, clientAppId);
    }

    /**
     * Synchronous: the calling thread waits for the HTTP reply, bounded by HttpClientHelper's 15 s
     * connect and 15 s read timeouts.
     */
    public static boolean verifyTokenWithPeer(Context appContext, String server,
            String deviceId, String token, String dstAppId,
            String serviceType, String srcAppId) {

        // Despite its name, this variable holds the response body of the GET to server/verify. It
        // is null when the request fails or the status is not 200.
        String url = UrlBuilder.verify(server, deviceId, token, dstAppId,
                serviceType, srcAppId);

        // A null or empty body means no usable answer and counts as rejection.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Gson gson = new Gson();
        try {
            // Only a reply whose result field is 0, such as {"result":0}, returns true;
            // {"result":1,"error":"x"} returns false. A parse error, or a null object from Gson
            // that makes result.result throw, is caught and also yields false.
            AuthResultEntity result = gson.fromJson(url, AuthResultEntity.class);
            if (result.result == 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;

    }
    
    
    public static String loadIssuedToken(Context appContext, String deviceId,
            String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.loadIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
    }
    
    /**
     * Passes both the local deviceId and remoteDeviceId plus the server address, and hands the
     * Context into the helper call too.
     */
    public static String requestFetchToken(Context appContext, String server,
            String deviceId, String remoteDeviceId, String serverAppId,
            String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.requestFetchToken(appContext, server, deviceId, remoteDeviceId,
                serverAppId, serverServiceType, clientAppId);

    }
    
    public static void removeIssuedToken(Context appContext, String deviceId, 
            String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeIssuedToken(deviceId, serverAppId, serverServiceType, clientAppId);
    }
    
    /**
     * Same lookup as loadIssuedToken, with the persistent flag passed through to the helper as an
     * extra criterion.
     */
    public static String loadIssuedTokenWithPersistence(Context appContext,
            String deviceId, boolean persistent, String serverAppId,
            String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.loadIssuedTokenWithPersistence(deviceId, persistent, serverAppId, serverServiceType, clientAppId);
    }
    
    public static void insertAlias(Context appContext, String deviceId,
            String alias) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.insertAlias(deviceId, alias);
    }
    
    /**
     * Narrower than removeNonPersistentIssuedTokens, but takes only device and server app, with no
     * service type or client app.
     */
    public static void removeNonPersistentIssuedToken(Context appContext, String deviceId,
            String serverAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeNonPersistentIssuedToken(deviceId, serverAppId);
    }
    
    public static String queryAlias(Context appContext, String deviceId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.queryAlias(deviceId);
    }
    
    public static List<Token> getIssuedTokens(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        List<Token> permissionResult = helper.getIssuedTokens();
        return permissionResult;
    }
    
    /**
     * Filters by server app and service type in the helper; PermissionServiceImpl maps the result
     * to token strings.
     */
    public static List<Token> getIssuedTokensByServer(Context appContext,
            String serverAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        List<Token> permissionResult = helper.getIssuedTokensByServer(serverAppId,
                serviceType);

        return permissionResult;
    }
    
    public static List<Token> getAppliedTokensByClient(Context appCtx, String clientAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appCtx);
        List<Token> permissionResult = helper.getAppliedTokensByClient(clientAppId, serviceType);

        return permissionResult;
    }
    
    /**
     * Hands the Context into the helper call in addition to using it to get the helper.
     */
    public static void cleanAppToken(Context appContext, String appId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.cleanAppToken(appContext, appId);
    }
    
    public static void removeSameAccountTokens(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeSameAccountTokens();
    }
    
    /**
     * Forwards all seven arguments in order and returns the helper's string unchanged.
     */
    public static String createSameAccountIssuedToken(Context appContext, String deviceId,
            boolean persistent, boolean granted, String account,
            String serverAppId, String serverServiceType, String clientAppId) {

        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.createSameAccountIssuedToken( deviceId, persistent, granted,
                account, serverAppId,  serverServiceType, clientAppId);
       
    }

    /**
     * Differs from createSameAccountIssuedToken only in the helper method called; the argument
     * order is identical.
     */
    public static String createIssuedToken(Context appContext,
            String deviceId, boolean persistent, boolean granted, String account,
            String serverAppId, String serverServiceType, String clientAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.createIssuedToken(deviceId, persistent, granted, account,
                serverAppId, serverServiceType, clientAppId);
    }

    /**
     * Passes a non-empty realm through; a null or empty realm falls back to a fixed default realm.
     * The third argument to getStData is true in both branches.
     */
    public static String getStToken(Context context,String realm) {
    	if (!TextUtils.isEmpty(realm)) {
    		  return PsAuthenServiceL.getStData(context, realm, true);
    	  }
    	return PsAuthenServiceL.getStData(context, "realm.service.example", true);
    }
}
