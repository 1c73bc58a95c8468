/*
 * Declares the index-based queue contract that ThreadPoolEx reads from and supplies
 * SimpleTaskQueue as its implementation.
 */
package com.android.gallery3d.service.threadpool;

import com.android.gallery3d.service.threadpool.Task.TaskEntry;

public class TaskQueueFactory {
	public interface TaskQueue
	{
		public int size();
		
		public void removeAt(int index);
		
		public void add(TaskEntry e);
		
		public TaskEntry get(int index);
		
		public void remove(TaskEntry task);
	}
	
	public static SimpleTaskQueue createTaskQueue()
	{
		return new SimpleTaskQueue();
	}
}
