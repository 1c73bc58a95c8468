package com.lenovo.ms.deviceserver.security.permission;

import android.content.Context;

import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.security.SecurityFactory;
import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.ArrayList;
import java.util.List;

public class PermissionServiceImpl implements SecurityFactory.SecurityApi {

    private DeviceCache deviceRegistry;

    private Context context;


    public PermissionServiceImpl(Context context) {
        this.context = context;
        this.deviceRegistry = DeviceCache.getInstance();
    }

    @Override
    public String encryptWithKey(String uuid, String server) {
    	return PermissionFacade.getStToken(this.context, server);
    }

    @Override
    public String sign(String uuid, String deviceId, String srcAppId,
            String serviceType) {
        return PermissionFacade.applyWithCallback(this.context, uuid, deviceId,
                srcAppId, serviceType);
    }

    @Override
    public String signWithKey(String uuid, String deviceId, String srcAppId,
            String serviceType, String account, String key) {
        return PermissionFacade.sendApplyRequest(this.context, uuid, deviceId,
                srcAppId, serviceType, account, key);
        
    }

    @Override
    public boolean verifyWithKey(String server, String uuid,
            String deviceId, String srcAppId, String serviceType, String token) {
        return PermissionFacade.checkAccess(context, server, uuid, deviceId,
                srcAppId, serviceType, token);
    }

    @Override
    public boolean verify(String uuid, String deviceId, String srcAppId,
            String serviceType, String key) {
        return PermissionFacade.checkPermission(this.context, uuid, deviceId,
                srcAppId, serviceType, key);
    }

    @Override
    public void reset() {
        PermissionFacade.resetAll(this.context);

    }

    @Override
    public String encrypt(String uuid) {
        return PermissionFacade.fetchToken(this.context, uuid);
    }

    @Override
    public List<String> queryItems(String uuid, String name) {
        List<Token> tokens = PermissionFacade.listTokensFor(context, uuid, name);
        List<String> deviceIds = new ArrayList<String>();
        for (Token token : tokens) {
            deviceIds.add(token.deviceId);
        }
        return deviceIds;
    }

    @Override
    public String encryptWithFlag(String srcAppid, boolean forever,
            String appId, String devieId, String serviceType) {
        return PermissionFacade.requestAuthForSession(this.context,
                srcAppid, forever, appId, devieId, serviceType);
    }

    @Override
    public void removeEntry(String deviceId, String srcAppId, String dstAppId,
            String serviceType) {
        PermissionFacade.notifyPermission(context, deviceId, srcAppId, dstAppId, serviceType);
        
    }

    @Override
    public void storeKey(String deviceId, String key) {
        PermissionFacade.revokeToken(this.context, deviceId, key);

    }

    @Override
    public List<String> listKeys() {
        List<Token> tokens = PermissionFacade.listTokens(context);
        List<String> deviceIds = new ArrayList<String>();
        for (Token token : tokens) {
            deviceIds.add(token.deviceId);
        }
        return deviceIds;
    }
    
    @Override
    public List<String> listAliases() {
        List<Token> tokens = PermissionFacade.listTokenValues(context);
        List<String> deviceIds = new ArrayList<String>();
        for (Token token : tokens) {
            deviceIds.add(token.token);
        }
        return deviceIds;
    }
    
    @Override
    public List<String> listEntries(String deviceId, String srcAppId) {
        List<String> deviceIds = new ArrayList<String>();
        List<Token> tokens = PermissionFacade.listTokenValuesFor(context, deviceId, srcAppId);
        
        for (Token token : tokens) {
            deviceIds.add(token.token);
        }
        return deviceIds;
    }
    
    @Override
    public String encryptRecord(String uuid, String deviceId, String srcAppId, String serviceType,
            String account, String key, String message) {
        return PermissionFacade.applyPermission(this.context, uuid, deviceId,
                srcAppId, serviceType, account, key, message);
    }
    
    @Override
    public String encryptWithParams(String uuid, String deviceId, String srcAppId,
            String serviceType) {
        return PermissionFacade.requestAuth(this.context, uuid, deviceId, srcAppId, serviceType);
    }
    
    @Override
    public String encryptWithOptions(String uuid, boolean sync, boolean remove, String deviceId, String srcAppId,
            String serviceType, String key) {
        return PermissionFacade.requestAuthWithFlags(this.context, uuid, sync, remove, deviceId, srcAppId, serviceType,
                key);
    }
    
    @Override
    public String signWithOptions(String uuid, boolean sync, boolean remove, String deviceId, String srcAppId,
            String serviceType, String key) {
        return PermissionFacade.applyWithFlags(this.context, uuid, sync, remove, deviceId, srcAppId,
                serviceType, key);
    }
    
    @Override
    public void updateEntry(String uuid, String deviceId, String srcAppId,
            String serviceType) {
        PermissionFacade.removePermission(context, uuid, deviceId, srcAppId, serviceType);
        
    }

}
