/*
 * Receives device-discovery callbacks over binder and fans them out to the listener vectors of the
 * owning DeviceServerBridge. Device events are converted to MagicDevice and go to deviceListeners.
 * Service events are converted through toMagicService, stamped ONLINE or OFFLINE and go to
 * serviceListeners. Added and updated devices also complete any switch callback the bridge holds
 * for that device id. The bridge registers this stub with the discovery proxy only while its
 * deviceListeners vector is non-empty.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.os.RemoteException;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.Iterator;

class DeviceListener extends com.lenovo.ms.deviceserver.devicediscovery.DeviceListener.Stub {
	final DeviceServerBridge owner;

	DeviceListener(DeviceServerBridge bridge) {
		this.owner = bridge;
	}

	@Override
	public String getId() throws RemoteException {
		// The id handed to the remote side is whatever this stub instance's toString() returns.
		return toString();
	}

	@Override
	public void onDeviceAdded(Device info) throws RemoteException {
		DeviceServerBridge.logger.i("onDeviceOnline device = " + info);
		// Conversion happens once per event, so every listener receives the same MagicDevice
		// instance.
		MagicDevice device = info.toMagicDevice();
		for (Iterator<MagicApi.DeviceListener> it = owner.deviceListeners.iterator(); it.hasNext();) {
			MagicApi.DeviceListener l = it.next();
			l.onDeviceFound(device);
		}
		// Runs after every device listener has seen onDeviceFound, so a switch callback fires once
		// the listeners are already updated; the pending entry for this id is consumed here.
		this.owner.completePendingSwitch(device);
	}

	@Override
	public void onServiceAdded(String deviceId, Service service)
			throws RemoteException {
		DeviceServerBridge.logger.i("onServiceOn deviceId = " + deviceId + "service = " + service);
		DeviceInfo magicService = this.owner.toMagicService(service);
		// toMagicService returns a fresh DeviceInfoImpl with no state set, so the state is stamped
		// here before any listener sees it.
		magicService.setState(MagicRuntime.OnlineState.ONLINE);
		for (Iterator<MagicApi.ServiceListener> it = owner.serviceListeners.iterator(); it.hasNext();) {
			MagicApi.ServiceListener l = it.next();
			l.onServiceStarted(deviceId, magicService);
		}
	}

	@Override
	public void onDeviceRemoved(Device info) throws RemoteException {
		DeviceServerBridge.logger.i("onDeviceOffline device = " + info);
		MagicDevice device = info.toMagicDevice();
		for (Iterator<MagicApi.DeviceListener> it = owner.deviceListeners.iterator(); it.hasNext();) {
			MagicApi.DeviceListener l = it.next();
			l.onDeviceLost(device);
		}
	}

	@Override
	public void onServiceRemoved(String deviceId, Service service)
			throws RemoteException {
		DeviceServerBridge.logger.i("onServiceOff deviceId = " + deviceId + "service = " + service);
		DeviceInfo magicService = this.owner.toMagicService(service);
		magicService.setState(MagicRuntime.OnlineState.OFFLINE);
		for (Iterator<MagicApi.ServiceListener> it = owner.serviceListeners.iterator(); it.hasNext();) {
			MagicApi.ServiceListener l = it.next();
			l.onServiceStopped(deviceId, magicService);
		}
	}

	@Override
	public void onDeviceUpdated(Device info) throws RemoteException {
		DeviceServerBridge.logger.i("onDeviceUpdate device = " + info);
		MagicDevice device = info.toMagicDevice();
		for (Iterator<MagicApi.DeviceListener> it = owner.deviceListeners.iterator(); it.hasNext();) {
			MagicApi.DeviceListener l = it.next();
			// An update is delivered as onDeviceConnected and, like an addition, can complete a
			// pending switch for the device.
			l.onDeviceConnected(device);
		}
		this.owner.completePendingSwitch(device);
	}

	@Override
	public void onDeviceOffline(Device info) throws RemoteException {
		// This event is logged as a self-update and delivered as onDeviceChanged, not
		// onDeviceLost; only onDeviceRemoved reports a lost device.
		DeviceServerBridge.logger.i("onDeviceSelfUpdate device = " + info);
		MagicDevice device = info.toMagicDevice();
		for (Iterator<MagicApi.DeviceListener> it = owner.deviceListeners.iterator(); it.hasNext();) {
			MagicApi.DeviceListener l = it.next();
			l.onDeviceChanged(device);
		}
	}
}
