/*
 * Non-reentrant lock that records its owning thread: a repeat lock by the owner throws instead of
 * deadlocking, and unlock from any other thread throws.
 */
package com.android.gallery3d.service.threadpool;

public class OwnerLock {
	private Thread owner;
	private boolean locked;
	
	public synchronized void lock() {
        if ( locked && Thread.currentThread() == owner) {
            throw new IllegalMonitorStateException();
        }
		// The loop rechecks ownership because notify wakes one waiter, and another thread may take
		// the lock first; interrupts while waiting are ignored.
		do {
			if (!locked) {
				locked = true;
				owner = Thread.currentThread();
			} else {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		} while (owner != Thread.currentThread());
		return;
	}
	
	public synchronized void unlock() {
		if ( Thread.currentThread() != owner ) {
            throw new IllegalMonitorStateException();
		}
		owner = null;
		locked = false;
		notify();
	}
	
    protected boolean isHeldByCurrentThread() {
        return (locked && (Thread.currentThread() == owner));
    }
    
	public boolean isLockedByCurrent() {
		return isHeldByCurrentThread();
	}
}
