/*
 * Scan ticker for the device-scan view. While running, it posts message 0 and increments scanStep
 * every 300 ms. It posts 2 and stops once any PC device is known, and posts 1 and stops once
 * scanStep exceeds 20.
 */
package com.lenovo.ms.backup.ui;

import com.lenovo.ms.backup.core.MagicShareServerManager;

class ScanThread extends Thread {
	private final SyncViewScanDeviceView owner;

	ScanThread(SyncViewScanDeviceView syncViewScanDeviceView) {
		owner = syncViewScanDeviceView;
	}

	@Override
	public void run() {
		try {
			while (this.owner.running) {
				if (this.owner.scanStep > 20) {
					this.owner.scanHandler
							.sendEmptyMessage(1);
					break;
				}
				if (!MagicShareServerManager.getInstance().getPcDevices()
						.isEmpty()) {
					this.owner.scanHandler
							.sendEmptyMessage(2);
					break;
				}
				this.owner.scanStep++;
				this.owner.scanHandler
						.sendEmptyMessage(0);
				Thread.sleep(300);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
