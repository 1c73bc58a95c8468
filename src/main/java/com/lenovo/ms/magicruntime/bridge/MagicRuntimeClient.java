/*
 * Client-side facade over SecurityProxy for token operations tied to one application id. The
 * constructor binds the proxy immediately and close() unbinds it, so calls belong between the two.
 * Most methods forward their arguments and insert the stored appId at a fixed position in the
 * proxy call, so callers never pass it. queryAlias, getStToken and the two listing methods forward
 * without it.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;

import com.lenovo.ms.magicruntime.SecurityProxy;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicException;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.List;

public class MagicRuntimeClient {
	private SecurityProxy runtime;
	/**
	 * Fixed at construction and added to issued-, fetch- and refused-token calls and to peer
	 * verification.
	 */
	private String appId;
	
	public MagicRuntimeClient(Context context,String packageName,String appId, MagicRuntime.RuntimeListener listener) {
		this.runtime = new SecurityProxy(context,packageName,listener);
		this.runtime.bind();
		this.appId = appId;
	}
	
	public String queryAlias(String deviceId) throws MagicException {
		return this.runtime.queryAlias(deviceId);
	}

	/**
	 * The device id goes first and the client's own appId second.
	 */
	public String loadIssuedToken(String deviceId, DeviceInfo deviceInfo, boolean persistent) {
		return this.runtime.loadIssuedToken(deviceId, this.appId, deviceInfo,
				persistent);
	}

	public String createIssuedToken(String deviceId, DeviceInfo deviceInfo,
			boolean persistent, String account) {
		return this.runtime.createIssuedToken(deviceId, this.appId, deviceInfo,
				persistent, account);
	}
	
	public String loadFetchToken(String localDeviceId,String targetDeviceId,DeviceInfo deviceInfo) {
		// The proxy receives the local device, then the target device, then appId.
		return this.runtime.loadFetchToken(localDeviceId, targetDeviceId, this.appId, deviceInfo);
	}
	
	public String requestFetchToken(String peerUrl,String localDeviceId,String remoteDeviceId,DeviceInfo deviceInfo) throws MagicException {
		// The peer URL leads, then both device ids, then appId; a MagicException from the proxy
		// propagates unchanged.
		return this.runtime.requestFetchToken(peerUrl, localDeviceId, remoteDeviceId, this.appId, deviceInfo);
	}
	
	public List<String> listAppliedDeviceIds(DeviceInfo deviceInfo) {
		// Not scoped by appId: the proxy lists ids for the given DeviceInfo alone.
		return this.runtime.listAppliedDeviceIds(deviceInfo);
	}
	
	public void close() {
		this.runtime.unbind();
	}
	
	public void removeFetchToken(String deviceId, DeviceInfo deviceInfo) {
		this.runtime.removeFetchToken(deviceId, this.appId, deviceInfo);
	}
	
	public String getStToken(String realm) {
		return this.runtime.getStToken(realm);
	}

	public String createRefusedToken(String deviceId, DeviceInfo deviceInfo) {
		return this.runtime.createRefusedToken(deviceId, this.appId, deviceInfo);
	}
	
	public List<String> listIssuedTokens(DeviceInfo deviceInfo) {
		return this.runtime.listIssuedTokens(deviceInfo);
	}
	
	public void removeIssuedToken(String deviceId, DeviceInfo deviceInfo) {
		this.runtime.removeIssuedToken(deviceId, this.appId, deviceInfo);
	}
	
	public boolean verifyTokenWithPeer(String peerUrl,String localDeviceId,String token, DeviceInfo deviceInfo) throws MagicException {
		// appId is inserted between localDeviceId and token, so the proxy's argument order differs
		// from this method's.
		return this.runtime.verifyTokenWithPeer(peerUrl, localDeviceId, this.appId, token, deviceInfo);
	}
}
