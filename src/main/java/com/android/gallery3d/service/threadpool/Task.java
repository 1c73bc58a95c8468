/*
 * Each constructor wraps a runnable in a TaskEntry and enqueues it in the shared ThreadPoolEx at
 * once, so the pool must be initialized first or getInstance throws.
 */
package com.android.gallery3d.service.threadpool;

public class Task implements Runnable {
	
	ThreadPoolEx threadPool;
	private TaskEntry entry;

	public Task() {
		threadPool = ThreadPoolEx.getInstance();
		entry = new TaskEntry(this);
		threadPool.enqueue(entry);
	}
	
	public Task(Runnable r) {
		threadPool = ThreadPoolEx.getInstance();
		entry = new TaskEntry(r);
		threadPool.enqueue(entry);
	}
	
	/**
	 * Passes the entry to the pool's cancel, which moves it from the queue to an idle worker if it
	 * is still queued.
	 */
	public synchronized void schedule() {
		if ( entry == null) {
			entry = new TaskEntry(this);
			threadPool.enqueue(entry);
		}
		threadPool.cancel(entry);
	}
	
	public void setPriority(int i) {
		if (entry != null)
			entry.setPriority(i);
	}
	
	public void run() {}

	/**
	 * Priority defaults to 0, so a new entry joins SimpleTaskQueue's normal list; setting priority
	 * after construction does not move an entry that is already queued.
	 */
	static class TaskEntry {
		Runnable runnable;
		boolean cancelled;
		int priority;
		
		TaskEntry(Runnable r) {
			runnable = r;
			cancelled = false;
		}
		
		public int getPriority() {
			return priority;
		}
		
		public void setPriority(int p) {
			priority = p;
		}
	}
}
