package com.lenovo.ms.deviceserver.security.permission;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.deviceserver.security.permission.http.UrlBuilder;
import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.List;

public class PermissionFacade {

    public static List<Token> listTokens(Context ctx) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(ctx);
        List<Token> permissionResult = helper.getAppliedTokens();
        return permissionResult;
    }

    public static void removePermission(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeFetchToken(deviceId, srcAppId, dstAppId, serviceType);
    }

    public static String requestAuth(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
      
        return helper.loadFetchToken(deviceId, srcAppId, dstAppId, serviceType);
    }


    public static String applyPermission(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType,
            String account, String key, String msg) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.requestFetchTokenWithMsg(appContext, deviceId, srcAppId, dstAppId,
                serviceType, account, key, msg);

    }

   
    public static void resetAll(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.cleanTokenMap();
    }

    public static boolean checkPermission(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType, String token) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.isIssuedTokenValid(deviceId, srcAppId, dstAppId,
                serviceType, token);
    }

    public static boolean checkAccess(Context appContext, String server,
            String deviceId, String srcAppId, String dstAppId,
            String serviceType, String token) {

        String url = UrlBuilder.verify(server, deviceId, srcAppId, dstAppId,
                serviceType, token);

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Gson gson = new Gson();
        try {
            AuthResultEntity result = gson.fromJson(url, AuthResultEntity.class);
            if (result.result == 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;

    }
    
    
    public static String applyWithCallback(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.loadIssuedToken(deviceId, srcAppId, dstAppId, serviceType);
    }
    
    public static String sendApplyRequest(Context appContext, String deviceId,
            String srcAppId, String dstAppId, String serviceType,
            String account, String key) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.requestFetchToken(appContext, deviceId, srcAppId, dstAppId,
                serviceType, account, key);

    }
    
    public static void notifyPermission(Context appContext, String deviceId, 
            String srcAppId, String dstAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeIssuedToken(deviceId, srcAppId, dstAppId, serviceType);
    }
    
    public static String requestAuthForSession(Context appContext,
            String deviceId, boolean autoRemove, String srcAppId,
            String dstAppId, String serviceType) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.loadIssuedTokenWithPersistence(deviceId, autoRemove, srcAppId, dstAppId, serviceType);
    }
    
    public static void storeKey(Context appContext, String deviceId,
            String key) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.insertAlias(deviceId, key);
    }
    
    public static void revokeToken(Context appContext, String deviceId,
            String key) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeNonPersistentIssuedToken(deviceId, key);
    }
    
    public static String fetchToken(Context appContext, String deviceId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.queryAlias(deviceId);
    }
    
    public static List<Token> listTokenValues(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        List<Token> permissionResult = helper.getIssuedTokens();
        return permissionResult;
    }
    
    public static List<Token> listTokenValuesFor(Context appContext,
            String srcAppId, String dstAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        List<Token> permissionResult = helper.getIssuedTokensByServer(srcAppId,
                dstAppId);

        return permissionResult;
    }
    
    public static List<Token> listTokensFor(Context appCtx, String account, String srcAppId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appCtx);
        List<Token> permissionResult = helper.getAppliedTokensByClient(account, srcAppId);

        return permissionResult;
    }
    
    public static void unregisterDevice(Context appContext, String deviceId) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.cleanAppToken(appContext, deviceId);
    }
    
    public static void clearAll(Context appContext) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        helper.removeSameAccountTokens();
    }
    
    public static String applyWithFlags(Context appContext, String deviceId,
            boolean autoRemove, boolean sameAccount, String srcAppId,
            String dstAppId, String serviceType, String key) {

        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.createSameAccountIssuedToken( deviceId, autoRemove, sameAccount,
                srcAppId, dstAppId,  serviceType, key);
       
    }

    public static String requestAuthWithFlags(Context appContext,
            String deviceId, boolean autoRemove, boolean sameAccount, String srcAppId,
            String dstAppId, String serviceType, String key) {
        PermissionDatabaseHelper helper = PermissionDatabaseHelper
                .getInstance(appContext);
        return helper.createIssuedToken(deviceId, autoRemove, sameAccount, srcAppId,
                dstAppId, serviceType, key);
    }

    public static String getStToken(Context context,String server) {
    	if (!TextUtils.isEmpty(server)) {
    		  return PsAuthenServiceL.getStData(context, server, true);
    	  }
    	return PsAuthenServiceL.getStData(context, "realm.service.example", true);
    }
}
