/*
 * Dispatches each Message by its what code to the matching DeviceCache notify method, so every
 * callback runs on the thread of the Looper this Handler is bound to. Device events carry the
 * Device in obj. Service events carry the service List in obj and the device id in the data Bundle
 * under the key deviceId. Unknown codes are ignored.
 */
package com.lenovo.ms.deviceserver.devicediscovery.device;

import android.os.Handler;
import android.os.Message;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

import java.util.List;

/**
 * Forwards device events to DeviceCache on this Handler's thread. what: 1 device online, 2
 * offline, 3 updated, 4 services added, 5 services removed, 6 local device changed.
 */
class DeviceEventHandler extends Handler {
	final DeviceCache owner;

	DeviceEventHandler(DeviceCache cache) {
		this.owner = cache;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1: {
			// The null check only guards the log line; notifyDeviceAdded is still called when obj
			// is null.
			if (msg.obj != null) {
				DeviceCache.LOGGER.i("MSG_DEVICE_ONLINE: " + ((Device) msg.obj).getName() + " "
						+ ((Device) msg.obj).statusCode());
			}
			this.owner.notifyDeviceAdded((Device) msg.obj);
			break;
		}
		case 2: {
			if (msg.obj != null) {
				DeviceCache.LOGGER.i("MSG_DEVICE_OFFLINE: " + ((Device) msg.obj).getName() + " "
						+ ((Device) msg.obj).statusCode());
			}
			this.owner.notifyDeviceRemoved((Device) msg.obj);
			break;
		}
		case 3: {
			if (msg.obj != null) {
				DeviceCache.LOGGER.i("MSG_DEVICE_UPDATE: " + ((Device) msg.obj).getName() + " "
						+ ((Device) msg.obj).statusCode());
			}
			this.owner.notifyDeviceStatus((Device) msg.obj);
			break;
		}
		case 4: {
			// Here obj is a List, so the log uses the deviceId from the Bundle instead of a device
			// name; getData creates an empty Bundle if none was set, which gives a null id.
			if (msg.obj != null) {
				DeviceCache.LOGGER.i("MSG_SERVICE_ONLINE: " + msg.getData().getString("deviceId"));
			}
			this.owner.notifyServicesAdded(msg.getData().getString("deviceId"),
					(List) msg.obj);
			break;
		}
		case 5: {
			if (msg.obj != null) {
				DeviceCache.LOGGER.i("MSG_SERVICE_OFFLINE: " + msg.getData().getString("deviceId"));
			}
			this.owner.notifyServicesRemoved(msg.getData().getString("deviceId"),
					(List) msg.obj);
			break;
		}
		case 6: {
			DeviceCache.LOGGER.i("MSG_SELF_DEVICE_UPDATE: ");
			this.owner.notifyLocalDevice();
			break;
		}
		default:
			break;
		}
	}
}
