/*
 * Two-tier task queue: entries with priority above 1 go to the priority list and the rest to the
 * normal list, each kept in arrival order. Index-based get and removeAt treat the priority list as
 * coming first, so index 0 is the oldest priority entry whenever one exists.
 */
package com.android.gallery3d.service.threadpool;

import com.android.gallery3d.service.threadpool.Task.TaskEntry;
import com.android.gallery3d.service.threadpool.TaskQueueFactory.TaskQueue;

import java.util.Vector;

public class SimpleTaskQueue implements TaskQueue {
	private Vector<TaskEntry> normalTasks = new Vector<TaskEntry>();	
	private Vector<TaskEntry> priorityTasks = new Vector<TaskEntry>();
	
	@Override 
	public synchronized int size() {
		return normalTasks.size() + priorityTasks.size();
	}

	@Override
	public synchronized void removeAt(int index) {
		// An index past the priority list is shifted into the normal list; with 3 priority
		// entries, index 4 means normal entry 1.
		if (index < priorityTasks.size()) {
			priorityTasks.removeElementAt(index);
		} else {
			index -= priorityTasks.size();
			normalTasks.removeElementAt(index);
		}
	}

	@Override
	public synchronized void add(TaskEntry e) {
		if (e.getPriority() > 1) {
			priorityTasks.addElement(e);
		} else {
			normalTasks.addElement(e);
		}
	}

	@Override
	public synchronized TaskEntry get(int index) {
		TaskEntry entry = null;
		if (index < priorityTasks.size()) {
			entry = priorityTasks.elementAt(index);
		} else {
			index -= priorityTasks.size();
			entry = normalTasks.elementAt(index);
		} 
		return entry;
	}	
	
	public synchronized void clearPriority() {
		priorityTasks.clear();
	}

	@Override
	public synchronized void remove(TaskEntry task) {
		if (normalTasks.contains(task))
			normalTasks.removeElement(task);
		else if (priorityTasks.contains(task))
			priorityTasks.removeElement(task);
	}
	
	public synchronized void clear() {
		priorityTasks.clear();
		normalTasks.clear();
	}
}
