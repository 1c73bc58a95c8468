package com.lenovo.ms.backup.core;

import java.util.HashMap;
import java.util.Map;

import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncTaskState {

	public MagicDevice device;

	public String label;

	public Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

	public int index = -1;

	public long offset = 0L;

	public boolean enabled = true;

	public boolean finished = false;

	public long doneBytes = -1L;

	public long processedBytes = 0L;

	public long skippedBytes = 0L;

	public long totalBytes = 0L;

	public long lastBytes = 0L;

	public long lastTime = 0L;

	public long elapsed = 0L;

	public long pending = 0L;

	public int getPercent() {
		// Multiplying before dividing keeps small ratios: 512 of 2048 bytes gives 25. A total of 0
		// gives 0 rather than dividing by zero.
		return totalBytes != 0 ? (int) (doneBytes * 100 / totalBytes) : 0;
	}

	public void reset() {
		// doneBytes goes back to -1, its initial value. counts, index, offset and the flags are
		// left unchanged.
		this.doneBytes = -1L;
		this.processedBytes = 0L;
		this.skippedBytes = 0L;
		this.totalBytes = 0L;
		this.lastBytes = 0L;
		this.lastTime = 0L;
		this.elapsed = 0L;
		this.pending = 0L;
	}

	public long getProcessedBytes() {
		return processedBytes;
	}
}
