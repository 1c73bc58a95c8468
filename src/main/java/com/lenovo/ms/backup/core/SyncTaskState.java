/*
 * Mutable record, with public fields, of one sync task for a device: its token, per-key counts,
 * sync state, timing and flags, and the byte and item counters used for progress display.
 */
package com.lenovo.ms.backup.core;

import java.util.HashMap;
import java.util.Map;

import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncTaskState {

	public MagicDevice device;

	public String token;

	public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

	public int syncState = -1;

	public long lastSyncTime = 0L;

	public boolean enabled = true;

	public boolean finished = false;

	public long shownBytes = -1L;

	public long processedBytes = 0L;

	public long byteStep = 0L;

	public long totalBytes = 0L;

	public long shownItems = 0L;

	public long processedItems = 0L;

	public long itemStep = 0L;

	public long totalItems = 0L;

	public int getPercent() {
		// Integer percentage of shownBytes over totalBytes, or 0 when totalBytes is 0; for example
		// 50 of 200 gives 25, and the initial shownBytes of -1 gives -100/200, which truncates to
		// 0.
		return totalBytes != 0 ? (int) (shownBytes * 100 / totalBytes) : 0;
	}

	public void reset() {
		// shownBytes goes back to -1, its initial value. counts, syncState, lastSyncTime and the
		// flags are left unchanged.
		this.shownBytes = -1L;
		this.processedBytes = 0L;
		this.byteStep = 0L;
		this.totalBytes = 0L;
		this.shownItems = 0L;
		this.processedItems = 0L;
		this.itemStep = 0L;
		this.totalItems = 0L;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}
}
