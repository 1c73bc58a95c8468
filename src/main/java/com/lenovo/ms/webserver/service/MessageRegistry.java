/*
 * Keeps message listeners keyed by their own key and services keyed by app id plus type, each map
 * guarded by its own read-write lock; registering under a key already present replaces the earlier
 * entry. dispatchMessage hands a message to every listener under the read lock and afterwards
 * removes, under the write lock, those whose process has died. Exceptions inside register and
 * unregister are printed rather than thrown.
 */
package com.lenovo.ms.webserver.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class MessageRegistry {

	/**
	 * Guards the listeners map only, so dispatching never waits on service registration.
	 */
	private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();
	private final Lock listenerReadLock = listenerLock.readLock();
	private final Lock listenerWriteLock = listenerLock.writeLock();

	private final ReentrantReadWriteLock serviceLock = new ReentrantReadWriteLock();
	private final Lock serviceReadLock = serviceLock.readLock();
	private final Lock serviceWriteLock = serviceLock.writeLock();

	private Map<String, IMessageListener> listeners = new HashMap<String, IMessageListener>();
	private Map<String, Service> services = new HashMap<String, Service>();

	public MessageRegistry() {
	}

	public void clear() {
		listeners.clear();
		services.clear();
	}

	public void registerListener(IMessageListener listener)
			throws RemoteException {
		try {
			listenerWriteLock.lock();
			listeners.put(listener.getKey(), listener);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			listenerWriteLock.unlock();
		}
	}

	public void dispatchMessage(MessageEntity message) {
		// Dead listeners are collected here and removed later, because a ReentrantReadWriteLock
		// read lock cannot be upgraded to the write lock.
		List<IMessageListener> dead = new ArrayList<IMessageListener>();
		try {
			listenerReadLock.lock();
			Iterator<IMessageListener> iterator = listeners.values().iterator();
			while (iterator.hasNext()) {
				IMessageListener listener = iterator.next();
				// An exception from one listener is printed and the loop goes on; a listener whose
				// process has died is removed after the loop.
				try {
					listener.onMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof DeadObjectException) {
						dead.add(listener);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			listenerReadLock.unlock();
		}
		if (!dead.isEmpty()) {
			// Taken only after the read lock is released; taking it while still holding the read
			// lock would block forever.
			listenerWriteLock.lock();
			try {
				// Removing through the values view drops every entry whose value equals a dead
				// listener, whatever its key.
				listeners.values().removeAll(dead);
			} finally {
				listenerWriteLock.unlock();
			}
		}
	}

	public void registerService(Service service) throws RemoteException {
		try {
			serviceWriteLock.lock();
			// Built the same way in unregisterService; both must match or a service can never be
			// removed.
			String key = service.getAppId() + service.getType();
			services.put(key, service);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceWriteLock.unlock();
		}
	}

	public IMessageListener unregisterListener(IMessageListener listener)
			throws RemoteException {
		try {
			listenerWriteLock.lock();
			return listeners.remove(listener.getKey());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			listenerWriteLock.unlock();
		}
		// Reached only when the removal threw.
		return null;
	}

	public Service unregisterService(Service service) throws RemoteException {
		try {
			serviceWriteLock.lock();
			String key = service.getAppId() + service.getType();
			return services.remove(key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceWriteLock.unlock();
		}
		return null;
	}

}
