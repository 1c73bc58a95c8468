/*
 * Runs on CloudDiscovery's cloud timer every 60 s and merges the cloud's device list into the
 * shared DeviceCache. Nothing is fetched while the local device has no lenovoId. Listed devices
 * that are online are probed with queryDeviceInfo, which may mark them P2P; the others are marked
 * internet. A cached device that was P2P is probed again before an internet entry may replace it.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.text.TextUtils;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;

import java.util.List;
import java.util.TimerTask;

/**
 * discovery timer task
 */
// periodically fetch the device list from the cloud
class CloudTimerTask extends TimerTask {
	final CloudDiscovery owner;

	// constructor
	CloudTimerTask(CloudDiscovery owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// do the real timer work
		Device device = owner.deviceCache.getLocalDevice().getDevice();

		CloudDiscovery.LOG.i("Clound Timer Mode");
		// TextUtils.isEmpty treats null and "" alike.
		if (!TextUtils.isEmpty(device.lenovoId)) {
			List<EnhanceDevice> devices = CloudApi.listDevices(owner.context, owner.deviceCache.getLocalDevice());
			
			CloudDiscovery.LOG.i("Devices Found = " + String.valueOf(devices.size()));

			for (EnhanceDevice enhanceDevice : devices) {
				Device dev = enhanceDevice.getDevice();
				if (dev.status == Device.Status.STATUS_ONLINE) {
					// 内部发现，查询是否P2P
					owner.queryDeviceInfo(dev);
				} else {
					// 纯云发现
					dev.connectType = Device.ConnectType.CONNECT_INTERNET;
				}

				// compare with device in memory
				Device oldDevice = owner.deviceCache.getDevice(dev.deviceId);
				if (oldDevice != null) {
					// device existed before
					if (dev.connectType == Device.ConnectType.CONNECT_INTERNET) {
						// Example: the list says internet and the cache says P2P. If the new probe
						// keeps the cached device P2P, the listed entry is skipped.
						if (oldDevice.connectType == Device.ConnectType.CONNECT_P2P) {
							// 重新尝试p2p
							owner.queryDeviceInfo(oldDevice);

							if (oldDevice.connectType == Device.ConnectType.CONNECT_P2P) {
								// p2p仍然可用，不刷新
								continue;
							}
						}
					}

				}

				// Reached for new devices and for every case not skipped above.
				owner.deviceCache.addDevice(enhanceDevice);
			}
		}
	}
}
