/*
 * Wraps one MagicApi. Push start, stop and enable calls are forwarded to its discovery methods,
 * and state listeners to its state-listener methods. It also keeps a set of SimpleCallbacks and
 * listens to the MagicRuntime singleton only while that set is non-empty, calling onDone on each
 * callback when the runtime reports that sync is ready.
 */
package com.lenovo.ms.player.devices;

import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class ServiceBridge {
	/**
	 * Only onSyncReady reacts; the other runtime events are ignored.
	 */
	private final class RuntimeStateListener implements MagicRuntime.RuntimeListener {

		@Override
		public void onDiscoveryReady() {
		}

		@Override
		public void onSecurityReady() {
		}

		@Override
		public void onSyncReady() {
			notifyCallbacks();
		}

		@Override
		public void onWebServerReady() {
		}

		RuntimeStateListener() {
		}
	}

	public ServiceBridge(MagicApi magicApi) {
		listener = null;
		service = null;
		callbacks = null;
		service = magicApi;
		callbacks = new HashSet<SimpleCallbackHost.SimpleCallback>();
	}

	/**
	 * The for header does the work: its update clause fetches the next callback and calls onDone,
	 * and the loop body is empty.
	 */
	private void notifyCallbacks() {
		if (callbacks != null) {
			for (Iterator<SimpleCallbackHost.SimpleCallback> iterator = callbacks.iterator(); iterator.hasNext(); iterator.next()
					.onDone())
				;
		}
	}

	/**
	 * A fresh listener is created for each registration; unregisterListener removes whichever one
	 * the field currently holds.
	 */
	private void registerListener() {
		listener = new RuntimeStateListener();
		MagicRuntime.getInstance().addListener(listener);
	}

	private void unregisterListener() {
		if (listener != null)
			MagicRuntime.getInstance().removeListener(listener);
	}

	public void startPush() {
		service.startDiscovery();
	}

	public void addListener(MagicApi.StateListener listener) {
		service.addStateListener(listener);
	}

	/**
	 * Adds the callback, then registers the runtime listener when the set has just gone from empty
	 * to one entry. A null callback throws.
	 */
	public void addCallback(SimpleCallbackHost.SimpleCallback callback) {
		if (callbacks != null) {
			if (callback == null)
				throw new IllegalArgumentException();
			else {
				callbacks.add(callback);
				// Listen to the runtime only while at least one callback is registered
				if (callbacks.size() == 1)
					registerListener();
				return;
			}
		} else {
			return;
		}
	}

	public void setPushEnabled(boolean enabled) {
		service.setDiscoveryEnabled(enabled);
	}

	public void stopPush() {
		service.stopDiscovery();
	}

	public void removeListener(MagicApi.StateListener listener) {
		service.removeStateListener(listener);
	}

	/**
	 * Removing the last callback unregisters the runtime listener. Removing a callback that is not
	 * in the set still runs that size check.
	 */
	public void removeCallback(SimpleCallbackHost.SimpleCallback callback) {
		if (callbacks != null) {
			if (callback == null) {
				throw new IllegalArgumentException();
			} else {
				callbacks.remove(callback);
				if (callbacks.size() == 0)
					unregisterListener();
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Unregisters only when callbacks exist, because with an empty set the listener was already
	 * removed by removeCallback or never added.
	 */
	public void clearCallbacks() {
		if (!callbacks.isEmpty())
			unregisterListener();
		callbacks.clear();
	}

	public String getServiceId() {
		return service.getDiscoveryInfo();
	}

	MagicRuntime.RuntimeListener listener;
	private MagicApi service;
	private Set<SimpleCallbackHost.SimpleCallback> callbacks;
}
