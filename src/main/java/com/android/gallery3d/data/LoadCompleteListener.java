package com.android.gallery3d.data;

import com.android.gallery3d.util.DataCache;

class LoadCompleteListener implements DataCache.Callback {
	final RemoteImage owner;

	LoadCompleteListener(RemoteImage remoteImage) {
		owner = remoteImage;
	}

	/**
	 * Wakes every thread waiting on this listener's monitor once loading completes.
	 */
	@Override
	public void onComplete() {
		synchronized (this) {
			notifyAll();
		}
	}
}
