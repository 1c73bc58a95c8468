/*
 * Callbacks for a sync task's lifecycle, each naming the device; the two progress callbacks also
 * receive a SyncProgressInfo snapshot.
 */
package com.lenovo.ms.backup.core;

import com.lenovo.ms.magicruntime.api.MagicDevice;

public interface SyncStateListener {
	
	void onStart(MagicDevice task);

	void onProgress(MagicDevice task, SyncProgressInfo hs_stateObj);

	void onPause(MagicDevice task);

	void onProgressUpdate(MagicDevice task, SyncProgressInfo messageObj);

	void onCancel(MagicDevice task);

	void onComplete(MagicDevice task);

	void onFail(MagicDevice task);
}
