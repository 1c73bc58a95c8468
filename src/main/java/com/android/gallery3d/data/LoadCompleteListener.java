package com.android.gallery3d.data;

import com.android.gallery3d.util.DataCache;

class LoadCompleteListener implements DataCache.Callback {
	final RemoteImage owner;

	LoadCompleteListener(RemoteImage remoteImage) {
		owner = remoteImage;
	}

	/**
	 * Wakes the threads waiting on the image (RemoteImage.waitForSource) when the job is cancelled,
	 * so they see the cancel.
	 */
	@Override
	public void onComplete() {
		synchronized (owner) {
			owner.notifyAll();
		}
	}
}
