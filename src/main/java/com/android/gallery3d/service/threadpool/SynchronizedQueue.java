/*
 * Blocking FIFO that feeds one worker thread: put appends an entry and wakes one waiter.
 */
package com.android.gallery3d.service.threadpool;

import android.util.Log;

import java.util.Vector;

public class SynchronizedQueue {
	private static String TAG = "SynchronizedQueue";
	private final Vector items = new Vector();
	private final String name;
	
	public SynchronizedQueue(String name) {
		this.name = name;
	}
	/**
	 * Waits at most once when empty, and returns null if the queue is still empty after waking, as
	 * after an interrupt.
	 */
	public synchronized Object take() { 
		if ( items.isEmpty() ) {
			try {
				Log.d(TAG,name+" will sleep ...");
				wait();
				Log.d(TAG,name+" is waked up");
			} catch (InterruptedException e) {
				Log.e(TAG,"wait failed: "+e.getMessage());
			}
		}
		if (items.isEmpty()) {
			return null;
		}
		Object item = items.elementAt(0);
		items.removeElementAt(0);
		return item;
	}
	
	public synchronized void put( Object e) {
		items.addElement(e);
		notify();
	}
}
