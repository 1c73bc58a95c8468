/*
 * When the 15 s discovery round begun by StartDiscoveryTask runs out, this ends the DeviceCache
 * refresh and clears the owner's started flag, so a later task run can begin a new round.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import android.os.CountDownTimer;

class DiscoveryCountdown extends CountDownTimer {
	final MulticastDiscovery owner;

	DiscoveryCountdown(MulticastDiscovery owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish() {		
		owner.countdown.cancel();
		owner.deviceCache.finishRefresh();
		owner.started = false;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
	
}
