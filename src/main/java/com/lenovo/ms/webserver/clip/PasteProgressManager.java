/*
 * Keeps, per paste key, the list of running ClipReceiveTask objects and a ProgressEntity whose
 * counters the transfer callbacks update. Every public method is synchronized on the one eagerly
 * created instance, so servlet threads and task threads see consistent counters. Callbacks for a
 * key with no entry are ignored, so late events after cancelTasks has removed the entry change
 * nothing.
 */
package com.lenovo.ms.webserver.clip;

import android.util.Log;

import com.lenovo.ms.base.ProgressEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasteProgressManager {
	
	private static PasteProgressManager sharedInstance = new PasteProgressManager();
	
	public static PasteProgressManager getInstance() {
		return sharedInstance;
	}
	
	private Map<String, ProgressEntity> progressMap = new HashMap<String, ProgressEntity>();
	private Map<String, List<ClipReceiveTask>> pasteTasks = new HashMap<String, List<ClipReceiveTask>>();
	
	public synchronized void startProgress(String key, PasteEntity pasteResult) {
		ProgressEntity progress = new ProgressEntity();
		progress.result = 0;
		progress.total_items = pasteResult.total_items;
		progress.total_size = pasteResult.total_size;
		progress.status = "downloading";
		progressMap.put(key, progress);
	}
	
	public synchronized void onBytesTransferring(String key, long total) {
		ProgressEntity progress = progressMap.get(key);
		if (progress != null) {
			progress.transferring_size += total;
			progress.status = "downloading";
		}
	}
	
	public synchronized void onItemTransferring(String key) {
		ProgressEntity progress = progressMap.get(key);
		if (progress != null) {
			progress.transferring_items++;
			progress.status = "downloading";
		}
	}
	
	public synchronized void onItemCompleted(String key, long size) {
		ProgressEntity progress = progressMap.get(key);
		if (progress != null) {
			progress.completed_items++;
			progress.completed_size += size;
			progress.transferring_items--;
			progress.transferring_size -= size;
			
			// Status is decided after each completed item. With a total of 3, completing 3 gives
			// successful, while 2 completed and 1 skipped gives failed.
			if (progress.completed_items == progress.total_items) {
				progress.status = "successful";
			} else
                if (progress.skipped_items > 0 && progress.completed_items +
                        progress.skipped_items == progress.total_items) {
				progress.status = "failed";
			}
		}
	}
	
	public synchronized void onItemSkipped(String key, long old_size, long size) {
		ProgressEntity progress = progressMap.get(key);
		if (progress != null) {
			progress.skipped_items++;
			progress.skipped_size += size;
			progress.transferring_items--;
			// The transferring total is reduced by old_size, the bytes counted while the item was
			// in flight, while size is added to the skipped total.
			progress.transferring_size -= old_size;
			progress.status = "failed";
		}
	}
	
	public synchronized void registerTasks(String key, List<ClipReceiveTask> tasks) {
		pasteTasks.put(key, tasks);
	}
	
	/**
	 * Sets the stopped flag on each registered task, removes both the task list and the progress
	 * for key, and returns true for any key, known or not.
	 */
	public synchronized boolean cancelTasks(String key) {
		List<ClipReceiveTask> tasks = pasteTasks.get(key);
		if (tasks != null && tasks.size() > 0) {
		    Log.i("ContentClipboardPasteTask", "tasks.size() = " + tasks.size());
			for (ClipReceiveTask task : tasks) {
				task.setStopped(true);
			}
		}
		
		pasteTasks.remove(key);
		progressMap.remove(key);
		
		return true;
	}
	
	public synchronized ProgressEntity getProgress(String key) {
		return progressMap.get(key);
	}

}
