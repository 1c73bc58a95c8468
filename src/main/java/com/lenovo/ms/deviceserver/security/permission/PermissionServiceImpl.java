/*
 * Implements SecurityFactory.SecurityApi on top of PermissionFacade, binding the Context given at
 * construction to every facade call. Most methods pass their arguments straight through and return
 * the facade's value. The listing methods turn the facade's Token lists into plain string lists,
 * taking each token's deviceId or token field in list order. Besides the Context, the object holds
 * a DeviceCache reference taken in the constructor.
 */
package com.lenovo.ms.deviceserver.security.permission;

import android.content.Context;

import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.security.SecurityFactory;
import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.ArrayList;
import java.util.List;

public class PermissionServiceImpl implements SecurityFactory.SecurityApi {

    /**
     * Obtained once from DeviceCache.getInstance when the service is built.
     */
    private DeviceCache deviceRegistry;

    /**
     * Kept for the life of the object and passed to each facade call, which uses it to reach the
     * database helper.
     */
    private Context context;


    public PermissionServiceImpl(Context context) {
        this.context = context;
        this.deviceRegistry = DeviceCache.getInstance();
    }

    @Override
    public String getStToken(String uuid, String realm) {
    	return PermissionFacade.getStToken(this.context, realm);
    }

    @Override
    public String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType,
            String clientAppId) {
        return PermissionFacade.loadIssuedToken(this.context, deviceId, serverAppId,
                serverServiceType, clientAppId);
    }

    @Override
    public String requestFetchToken(String server, String deviceId, String remoteDeviceId,
            String serverAppId, String serverServiceType, String clientAppId) {
        return PermissionFacade.requestFetchToken(this.context, server, deviceId,
                remoteDeviceId, serverAppId, serverServiceType, clientAppId);
        
    }

    /**
     * Performs a synchronous HTTP GET, so the calling thread waits for the reply, up to the 15 s
     * connect and 15 s read timeouts set in HttpClientHelper.
     */
    @Override
    public boolean verifyTokenWithPeer(String server, String deviceId,
            String token, String dstAppId, String serviceType, String srcAppId) {
        return PermissionFacade.verifyTokenWithPeer(context, server, deviceId, token,
                dstAppId, serviceType, srcAppId);
    }

    @Override
    public boolean isIssuedTokenValid(String token, String deviceId, String serverAppId,
            String serverServiceType, String clientAppId) {
        return PermissionFacade.isIssuedTokenValid(this.context, token, deviceId,
                serverAppId, serverServiceType, clientAppId);
    }

    @Override
    public void removeNonPersistentIssuedTokens() {
        PermissionFacade.removeNonPersistentIssuedTokens(this.context);

    }

    @Override
    public String queryAlias(String deviceId) {
        return PermissionFacade.queryAlias(this.context, deviceId);
    }

    /**
     * Produces one entry per token in the facade's order, with no de-duplication. If two applied
     * tokens share a deviceId, that id appears twice.
     */
    @Override
    public List<String> listAppliedDeviceIds(String clientAppId, String serviceType) {
        List<Token> tokens = PermissionFacade.getAppliedTokensByClient(context, clientAppId, serviceType);
        List<String> deviceIds = new ArrayList<String>();
        for (Token token : tokens) {
            deviceIds.add(token.deviceId);
        }
        return deviceIds;
    }

    @Override
    public String loadIssuedTokenWithPersistence(String deviceId, boolean persistent,
            String serverAppId, String serverServiceType, String clientAppId) {
        return PermissionFacade.loadIssuedTokenWithPersistence(this.context,
                deviceId, persistent, serverAppId, serverServiceType, clientAppId);
    }

    @Override
    public void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType,
            String clientAppId) {
        PermissionFacade.removeIssuedToken(context, deviceId, serverAppId, serverServiceType, clientAppId);
        
    }

    @Override
    public void removeNonPersistentIssuedToken(String deviceId, String serverAppId) {
        PermissionFacade.removeNonPersistentIssuedToken(this.context, deviceId, serverAppId);

    }

    /**
     * Unfiltered variant over all applied tokens, using the same mapping and the same duplicate
     * rule.
     */
    @Override
    public List<String> listAppliedDeviceIds() {
        List<Token> tokens = PermissionFacade.getAppliedTokens(context);
        List<String> deviceIds = new ArrayList<String>();
        for (Token token : tokens) {
            deviceIds.add(token.deviceId);
        }
        return deviceIds;
    }
    
    /**
     * Returns the token strings themselves rather than device ids, one per issued token.
     */
    @Override
    public List<String> listIssuedTokens() {
        List<Token> tokens = PermissionFacade.getIssuedTokens(context);
        List<String> tokenValues = new ArrayList<String>();
        for (Token token : tokens) {
            tokenValues.add(token.token);
        }
        return tokenValues;
    }
    
    /**
     * The helper filters by server app and service type; the mapping to token strings matches the
     * unfiltered overload.
     */
    @Override
    public List<String> listIssuedTokens(String serverAppId, String serviceType) {
        List<String> tokenValues = new ArrayList<String>();
        List<Token> tokens = PermissionFacade.getIssuedTokensByServer(context, serverAppId, serviceType);
        
        for (Token token : tokens) {
            tokenValues.add(token.token);
        }
        return tokenValues;
    }
    
    /**
     * Forwards message as the extra argument; otherwise identical to requestFetchToken.
     */
    @Override
    public String requestFetchTokenWithMsg(String server, String deviceId, String remoteDeviceId, String serverAppId,
            String serverServiceType, String clientAppId, String message) {
        return PermissionFacade.requestFetchTokenWithMsg(this.context, server, deviceId,
                remoteDeviceId, serverAppId, serverServiceType, clientAppId, message);
    }
    
    @Override
    public String loadFetchToken(String deviceId, String serverAppId, String serverServiceType,
            String clientAppId) {
        return PermissionFacade.loadFetchToken(this.context, deviceId, serverAppId, serverServiceType, clientAppId);
    }
    
    @Override
    public String createIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId,
            String serverServiceType, String clientAppId) {
        return PermissionFacade.createIssuedToken(this.context, deviceId, persistent, granted, account, serverAppId, serverServiceType,
                clientAppId);
    }
    
    /**
     * Takes the same arguments as createIssuedToken but is routed to the same-account variant in
     * the facade.
     */
    @Override
    public String createSameAccountIssuedToken(String deviceId, boolean persistent, boolean granted, String account, String serverAppId,
            String serverServiceType, String clientAppId) {
        return PermissionFacade.createSameAccountIssuedToken(this.context, deviceId, persistent, granted, account, serverAppId,
                serverServiceType, clientAppId);
    }
    
    @Override
    public void removeFetchToken(String deviceId, String serverAppId, String serverServiceType,
            String clientAppId) {
        PermissionFacade.removeFetchToken(context, deviceId, serverAppId, serverServiceType, clientAppId);
        
    }

}
