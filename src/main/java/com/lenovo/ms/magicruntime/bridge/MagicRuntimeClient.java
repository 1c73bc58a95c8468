package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;

import com.lenovo.ms.magicruntime.SecurityProxy;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicException;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.List;

/**
 * Thin client over SecurityProxy, which is bound in the constructor. The appId given at
 * construction is passed on every call that takes one, separate from any appId argument.
 */
public class MagicRuntimeClient {
	private SecurityProxy runtime;
	private String appId;
	
	public MagicRuntimeClient(Context context,String packageName,String appId, MagicRuntime.RuntimeListener listener) {
		this.runtime = new SecurityProxy(context,packageName,listener);
		this.runtime.bind();
		this.appId = appId;
	}
	
	public String queryAlias(String deviceId) throws MagicException {
		return this.runtime.fetchToken(deviceId);
	}

	/**
	 * The device id goes first and the client's own appId second.
	 */
	public String send(String deviceId, DeviceInfo deviceInfo, boolean isService) {
		return this.runtime.fetchFromDevice(deviceId, this.appId, deviceInfo,
				isService);
	}

	public String sendWithSubject(String deviceId, DeviceInfo deviceInfo,
			boolean isService, String subject) {
		return this.runtime.fetchForAccount(deviceId, this.appId, deviceInfo,
				isService, subject);
	}
	
	public String sendToDevice(String localDeviceId,String targetDeviceId,DeviceInfo deviceInfo) {
		return this.runtime.fetchByAccount(localDeviceId, targetDeviceId, this.appId, deviceInfo);
	}
	
	/**
	 * MagicException from the proxy propagates to the caller unchanged.
	 */
	public String sendToDeviceWithSubject(String peerUrl,String localDeviceId,String subject,DeviceInfo deviceInfo) throws MagicException {
		return this.runtime.requestSecret(peerUrl, localDeviceId, subject, this.appId, deviceInfo);
	}
	
	public List<String> listDeviceIds(DeviceInfo deviceInfo) {
		return this.runtime.listDeviceIds(deviceInfo);
	}
	
	public void close() {
		this.runtime.unbind();
	}
	
	public void removePermission(String deviceId, DeviceInfo deviceInfo) {
		this.runtime.removeToken(deviceId, this.appId, deviceInfo);
	}
	
	public String receive(String id) {
		return this.runtime.fetchWithoutKey(id);
	}

	public String receiveWithService(String deviceId, DeviceInfo deviceInfo) {
		return this.runtime.fetchWithoutCheck(deviceId, this.appId, deviceInfo);
	}
	
	public List<String> listIssuedTokens(DeviceInfo deviceInfo) {
		return this.runtime.listIssuedDevices(deviceInfo);
	}
	
	public void revokeToken(String deviceId, DeviceInfo deviceInfo) {
		this.runtime.storeToken(deviceId, this.appId, deviceInfo);
	}
	
	/**
	 * Returns the proxy's boolean result directly; a MagicException propagates to the caller.
	 */
	public boolean subscribe(String peerUrl,String localDeviceId,String token, DeviceInfo deviceInfo) throws MagicException {
		return this.runtime.checkToken(peerUrl, localDeviceId, this.appId, token, deviceInfo);
	}
}
