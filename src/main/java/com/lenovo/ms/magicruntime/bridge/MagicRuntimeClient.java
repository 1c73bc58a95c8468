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
	
	public MagicRuntimeClient(Context context,String packageName,String appId, MagicRuntime.RuntimeListener l2) {
		this.runtime = new SecurityProxy(context,packageName,l2);
		this.runtime.bind();
		this.appId = appId;
	}
	
	public String invoke(String method) throws MagicException {
		return this.runtime.fetchToken(method);
	}

	/**
	 * The appId argument goes first and the client's own appId second.
	 */
	public String send(String appId, DeviceInfo deviceInfo, boolean isService) {
		return this.runtime.fetchFromDevice(appId, this.appId, deviceInfo,
				isService);
	}

	public String sendWithSubject(String appId, DeviceInfo deviceInfo,
			boolean isService, String subject) {
		return this.runtime.fetchForAccount(appId, this.appId, deviceInfo,
				isService, subject);
	}
	
	public String sendToDevice(String method,String id,DeviceInfo deviceInfo) {
		return this.runtime.fetchByAccount(method, id, this.appId, deviceInfo);
	}
	
	/**
	 * MagicException from the proxy propagates to the caller unchanged.
	 */
	public String sendToDeviceWithSubject(String method,String id,String subject,DeviceInfo deviceInfo) throws MagicException {
		return this.runtime.requestSecret(method, id, subject, this.appId, deviceInfo);
	}
	
	public List<String> getMessages(DeviceInfo deviceInfo) {
		return this.runtime.listDeviceIds(deviceInfo);
	}
	
	public void start() {
		this.runtime.unbind();
	}
	
	public void publish(String subject, DeviceInfo deviceInfo) {
		this.runtime.removeToken(subject, this.appId, deviceInfo);
	}
	
	public String receive(String id) {
		return this.runtime.fetchWithoutKey(id);
	}

	public String receiveWithService(String appId, DeviceInfo deviceInfo) {
		return this.runtime.fetchWithoutCheck(appId, this.appId, deviceInfo);
	}
	
	public List<String> listIncoming(DeviceInfo deviceInfo) {
		return this.runtime.listIssuedDevices(deviceInfo);
	}
	
	public void unpublish(String subject, DeviceInfo deviceInfo) {
		this.runtime.storeToken(subject, this.appId, deviceInfo);
	}
	
	/**
	 * Returns the proxy's boolean result directly; a MagicException propagates to the caller.
	 */
	public boolean subscribe(String subject,String method,String message, DeviceInfo deviceInfo) throws MagicException {
		return this.runtime.checkToken(subject, method, this.appId, message, deviceInfo);
	}
}
