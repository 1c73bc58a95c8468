package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.content.Context;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.json.ResultParser;
import com.lenovo.ms.deviceserver.devicediscovery.method.DiscoveryMethod;
import com.lenovo.ms.log.Logger;

import java.util.Timer;

/**
 * implement cloud discovery feature
 * 
 */
public class CloudDiscovery implements DiscoveryMethod {
	static final Logger LOG = Logger.getLogger("CloudDiscovery");
	private Timer discoveryTimer;
	private Timer cloudTimer;
	private boolean started;

	// context used for look up service, get network information etc
	Context context;

	// device manager to hold all information
	DeviceCache deviceCache;

	/**
	 * The device cache is the shared singleton, so every discovery method sees the same devices.
	 */
	public CloudDiscovery(Context context) {
		this.context = context;
		deviceCache = DeviceCache.getInstance();
		started = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DiscoveryMethod#start()
	 */
	@Override
	public void start() {
		LOG.i("start cloud discovery");

		// Checkin runs every 30 s and the device-list poll every 60 s. Both fire immediately.
		startDiscoveryTimer();
		startCloudTimer();

		started = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DiscoveryMethod#restart()
	 */
	@Override
	public void restart() {
		LOG.i("restart cloud discovery");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DiscoveryMethod#stop()
	 */
	@Override
	public void stop() {
		LOG.i("stop cloud discovery");
		discoveryTimer.cancel();
		discoveryTimer = null;
		cloudTimer.cancel();
		cloudTimer = null;
		started = false;
	}

	@Override
	public boolean isRunning() {
		return started;
	}

	@Override
	public void goOnline() {
		CloudApi.checkin(context, deviceCache.getLocalDevice());
	}

	@Override
	public void goOffline() {
	}

	@Override
	public void reconnect() {
	}

	final void queryDeviceInfo(Device device) {
		String url = device.getDeviceUrl();
		if (device == null || url == null) return;
		
		if (url.endsWith("/")) {
			url += "info?deviceid=" + device.deviceId;
		}
		else {
			url += "/info?deviceid=" + device.deviceId;
		}
		
		HttpResult result = new HttpHelper(false).get(context, url);
		// Only a 200 whose body parses as success marks the device P2P. Any other outcome,
		// including statusCode -1 for no response, goes to checkLenovoId.
		if (result.statusCode == 200) {
			if (ResultParser.isSuccess(result.body)) {
				// connect using p2p
				device.connectType = Device.ConnectType.CONNECT_P2P;
			}
			else {
				// check if get network info failed, switch to internet mode
				device.checkLenovoId();
			}
		}
		else {
			// check if get network info failed, switch to internet mode
			device.checkLenovoId();
		}

	}

	/**
	 * internal discovery methods
	 */
	// start timer task to do periodic discovery
	private void startDiscoveryTimer() {
		if (discoveryTimer == null) {
			discoveryTimer = new Timer();
		}

		// first time interval 0, every 30 seconds
		discoveryTimer.schedule(new DiscoveryTimerTask(this), 0, 30000);
	}

	// install cloud timer
	private void startCloudTimer() {
		if (cloudTimer == null) {
			cloudTimer = new Timer();
		}

		// first time interval 0, every 60 seconds
		CloudTimerTask task = new CloudTimerTask(this);
		cloudTimer.schedule(task, 0, 60000);
	}

}
