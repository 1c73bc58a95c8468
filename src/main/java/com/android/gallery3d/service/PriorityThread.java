/*
 * Thread that sets its own Android priority from the factory's priority field, then runs its
 * Runnable.
 */
package com.android.gallery3d.service;

class PriorityThread extends Thread {

    final SyncManager.NamedThreadFactory config;

    PriorityThread(SyncManager.NamedThreadFactory config, Runnable r, String name) {
        super(r, name);
        this.config = config;
    }

    @Override
    public void run() {
        // Called inside run because the one-argument setThreadPriority changes the calling thread,
        // which here is this new thread.
        android.os.Process.setThreadPriority(config.priority);
        super.run();
    }

}
