/*
 * Relays clipboard-paste events that arrive through the IContentClipboardPasteListener binder stub
 * to each ProgressListener held in the owning WebServerBridge's listeners vector. onPaste
 * announces a transfer's totals and onProgress forwards each progress update, and both walk the
 * shared vector.
 */
package com.lenovo.ms.magicruntime.bridge;

import com.lenovo.ms.base.IContentClipboardPasteListener;
import com.lenovo.ms.base.ProgressEntity;
import com.lenovo.ms.magicruntime.api.MagicApi;

import java.util.Iterator;

class ClipboardPasteListener extends IContentClipboardPasteListener.Stub {
	final WebServerBridge owner;

	ClipboardPasteListener(WebServerBridge web) {
		owner = web;
	}

	@Override
	public void onPaste(String taskId, String deviceName, long total_size,
			long total_item) {
		WebServerBridge.logger.i("onPaste taskId = " + taskId + "deviceId = " + deviceName
				+ "totalSize = " + total_size + "totalItem = " + total_item);
		// Iterates the owner's live Vector without copying it, so listeners are called in the
		// order they were added.
		for (Iterator<MagicApi.ProgressListener> it = owner.listeners.iterator(); it.hasNext();) {
			MagicApi.ProgressListener listener = it.next();
			listener.onProgress(taskId, deviceName, total_size, total_item);
		}
	}

	@Override
	public void onProgress(String taskId, String deviceName,
			ProgressEntity progress) {
		// progress.toString() runs before the loop, so a null progress throws NullPointerException
		// here before any listener is reached.
		WebServerBridge.logger.i("onProgress taskId = " + taskId + "progress = "
				+ progress.toString());
		for (Iterator<MagicApi.ProgressListener> it = owner.listeners.iterator(); it.hasNext();) {
			MagicApi.ProgressListener listener = it.next();
			listener.onProgressEntity(taskId, deviceName, progress);
		}
	}
}
