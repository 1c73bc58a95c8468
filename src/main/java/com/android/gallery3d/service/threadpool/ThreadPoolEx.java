/*
 * Fixed-size pool of worker threads, each blocking on its own SynchronizedQueue, with all pool
 * state held in statics so there is one pool per process. Pending entries wait in the static task
 * source, which setTaskSource must set before anything is enqueued or dispatched. A worker gets an
 * entry only through dispatch, which it calls after each task to pull the head of the task source,
 * or through cancel, which hands a still-queued entry to an idle worker. enqueue only adds to the
 * task source and signals no worker.
 */
package com.android.gallery3d.service.threadpool;

import android.util.Log;

import com.android.gallery3d.service.threadpool.Task.TaskEntry;
import com.android.gallery3d.service.threadpool.TaskQueueFactory.TaskQueue;

import java.util.Vector;


public class ThreadPoolEx {
	
	private static String TAG="ThreadPoolEx";
	
	private static int minThreads=1;
	
	private static ThreadPoolEx instance;
	
	private static Vector<WorkerThread> workers;
	
	private static TaskQueue taskSource;
	
	/**
	 * Starts loopCount workers at once; each blocks in take until an entry is submitted to it.
	 */
	ThreadPoolEx(int loopCount)
	{
		workers = new Vector<WorkerThread>(loopCount);
		int z = 0;
		while (z < loopCount)
		{
			WorkerThread wt = new WorkerThread(this);
			workers.addElement(wt);
			wt.start();
			z++;
		}
	}
	
	static ThreadPoolEx getInstance()
	{
		if ( instance == null)
			throw new IllegalArgumentException("ThreadPoolEx did not activated!");
		return instance;
	}
	
	/**
	 * A second creation throws, and a max below minThreads is raised to it, so at least one worker
	 * starts.
	 */
	static void create(int max)
	{
		if ( instance != null)
			throw new IllegalArgumentException("ThreadPoolEx already created!");
		
		if ( max < minThreads )
			max = minThreads;
		instance = new ThreadPoolEx(max);
	}
	
	public static void setTaskSource(TaskQueue source)
	{
		taskSource = source;
	}
	
	static void initIfAbsent(int max)
	{
		if ( instance == null)
			create(max);
	}
	
	public static void initialize(int max)
	{
		initIfAbsent(max);
	}
	
	/**
	 * Holds the pool's monitor and then the task source's, so reading and removing the head entry
	 * happen as one step against other dispatch and cancel calls.
	 */
	synchronized void dispatch(WorkerThread ownerThread)
	{
		synchronized(taskSource)
		{
			if(  taskSource.size() != 0)
			{
				Log.d(TAG,"runnables size == "+taskSource.size());
				TaskEntry entry = taskSource.get(0);
				taskSource.removeAt(0);
				ownerThread.submit(entry);
				
			}else{
				Log.d(TAG,"thread idel");
			}
		}
	}
	void enqueue(TaskEntry entry) {
		taskSource.add(entry);
	}

	class WorkerThread extends Thread {
		final int STATE_QUEUED = 0x1;
		final int STATE_RUNNING = 0x02;
		final int STATE_EXIT =0x03;
		final int STATE_IDLE = 0x04;
		/**
		 * Workers start idle; submit marks a worker queued, and after each task it returns to idle
		 * before pulling the next entry.
		 */
		private int state = 0x04;

		ThreadPoolEx pool;
		private SynchronizedQueue queue;
		TaskEntry currentTask;
		
		WorkerThread self;
		WorkerThread(ThreadPoolEx parent) {
			super();
			pool = parent;
			self = this;
			queue = new SynchronizedQueue("InnerThread");
		}

		int getRunState() {
			return state;
		}

		void setRunState(int start) {
			state = start;
		}
		void submit(TaskEntry entry) {
			setRunState(STATE_QUEUED);
			queue.put(entry);
		}

		@Override
		public void run() {			
			// An entry whose cancelled flag is set ends this worker's loop, whether it was skipped
			// or has just run. Exceptions from a task are logged and the worker goes on.
			while (getRunState() != STATE_EXIT) {
				currentTask = (TaskEntry) queue.take();
				Log.d(TAG,"pop == "+currentTask);
				try {
					if( !currentTask.cancelled ){
						currentTask.runnable.run();
					}
						if( currentTask.cancelled )
							break;
						
				} catch (Exception e) {
					Log.e(TAG, "failed: " + e.getMessage());
				}
				if (getRunState() != STATE_EXIT) {
					setRunState(STATE_IDLE);
					pool.dispatch(self);
				}
			}
			// On exit, the thread removes itself from the abandoned-thread registry if it is
			// listed there.
			if( AbandonedThreads.getInstance().isCurrentAbandoned() )
				AbandonedThreads.getInstance().forget(Thread.currentThread());
			
		}

		
	}

	/**
	 * Scans a snapshot of the workers and uses only the first idle one; if no worker is idle, the
	 * entry stays in the task source.
	 */
	void cancel(TaskEntry entry) {
			WorkerThread threads[] = new WorkerThread[workers.size()];
			workers.copyInto(threads);
			for (int i = 0; i < threads.length; i++) {
				WorkerThread wt = threads[i];
				if (wt.getRunState()== wt.STATE_IDLE) {
					synchronized(taskSource)
					{
						int queued = taskSource.size();
						taskSource.remove(entry);
						// Only an entry still queued is handed over; dispatch may have taken it.
						if (taskSource.size() < queued)
							wt.submit(entry);
					}
					break;
				}
			}
	}
}
