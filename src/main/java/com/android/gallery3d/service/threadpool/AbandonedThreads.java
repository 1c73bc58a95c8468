/*
 * Process-wide registry of abandoned threads, reached only through synchronized methods. A worker
 * checks isCurrentAbandoned as it exits and, if listed, removes itself with forget.
 */
package com.android.gallery3d.service.threadpool;

import android.util.Log;

import java.util.ArrayList;

public class AbandonedThreads {
	private static String TAG="AbandonThreads";
	private static AbandonedThreads instance = new AbandonedThreads();
	ArrayList<Thread> abandonedThreads = new ArrayList<Thread>();
	
	private AbandonedThreads(){
		
	}
	public static AbandonedThreads getInstance(){
		return instance;
	}
	
	public synchronized void forget(Thread t){
		abandonedThreads.remove(t);
	}
	
	public synchronized boolean isCurrentAbandoned(){
		Log.d(TAG, "abandonThreads size == "+abandonedThreads.size());
		return abandonedThreads.contains(Thread.currentThread());
	}
}
