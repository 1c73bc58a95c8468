package com.android.gallery3d.util;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The gallery's background job runner. A job may switch between CPU and network work
 * (setMode); at most two jobs of each kind run at a time.
 */
public class DataCache {
    private static final String TAG = "DataCache";

    public static final int MODE_NONE = 0;
    public static final int MODE_CPU = 1;
    public static final int MODE_NETWORK = 2;

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
        boolean isCancelled();

        void setCancelListener(Callback listener);

        /** Waits for a slot of the given mode; false when the job was cancelled meanwhile. */
        boolean setMode(int mode);
    }

    /** Called when a job is cancelled. */
    public interface Callback {
        void onComplete();
    }

    private static class Slots {
        int value;

        Slots(int value) {
            this.value = value;
        }
    }

    private final Slots cpuSlots = new Slots(2);
    private final Slots networkSlots = new Slots(2);
    private final ThreadPoolExecutor executor;

    public DataCache() {
        executor = new ThreadPoolExecutor(4, 8, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "gallery-job-" + count.incrementAndGet());
                        t.setPriority(Thread.MIN_PRIORITY);
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public <T> BackgroundTask<T> submit(Job<T> job, FutureListener<T> listener) {
        Worker<T> w = new Worker<T>(job, listener);
        executor.execute(w);
        return w;
    }

    public <T> BackgroundTask<T> submit(Job<T> job) {
        return submit(job, null);
    }

    private class Worker<T> implements Runnable, BackgroundTask<T>, JobContext {
        private final Job<T> job;
        private final FutureListener<T> listener;
        private Callback cancelListener;
        private Slots waitOn;
        private int mode;
        private volatile boolean cancelled;
        private boolean done;
        private T result;

        Worker(Job<T> job, FutureListener<T> listener) {
            this.job = job;
            this.listener = listener;
        }

        @Override
        public void run() {
            T r = null;
            try {
                if (setMode(MODE_CPU))
                    r = job.run(this);
            } catch (Throwable t) {
                Log.w(TAG, "Exception in running a job", t);
            } finally {
                synchronized (this) {
                    setMode(MODE_NONE);
                    result = r;
                    done = true;
                    notifyAll();
                }
            }
            if (listener != null) listener.onFutureDone(this);
        }

        @Override
        public synchronized void cancel() {
            if (cancelled) return;
            cancelled = true;
            if (waitOn != null) {
                synchronized (waitOn) {
                    waitOn.notifyAll();
                }
            }
            if (cancelListener != null) cancelListener.onComplete();
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public synchronized T getResult() {
            waitDone();
            return result;
        }

        @Override
        public synchronized void waitDone() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "ignore interrupt", e);
                }
            }
        }

        @Override
        public synchronized void setCancelListener(Callback listener) {
            cancelListener = listener;
            if (cancelled && cancelListener != null) cancelListener.onComplete();
        }

        @Override
        public boolean setMode(int mode) {
            Slots current = slotsOf(this.mode);
            if (current != null) release(current);
            this.mode = MODE_NONE;
            Slots wanted = slotsOf(mode);
            if (wanted != null) {
                if (!acquire(wanted)) return false;
                this.mode = mode;
            }
            return true;
        }

        private Slots slotsOf(int mode) {
            if (mode == MODE_CPU) return cpuSlots;
            if (mode == MODE_NETWORK) return networkSlots;
            return null;
        }

        private boolean acquire(Slots slots) {
            while (true) {
                synchronized (this) {
                    if (cancelled) {
                        waitOn = null;
                        return false;
                    }
                    waitOn = slots;
                }
                synchronized (slots) {
                    if (slots.value > 0) {
                        slots.value--;
                        break;
                    }
                    try {
                        slots.wait();
                    } catch (InterruptedException e) {
                        // checked again above
                    }
                }
            }
            synchronized (this) {
                waitOn = null;
            }
            return true;
        }

        private void release(Slots slots) {
            synchronized (slots) {
                slots.value++;
                slots.notifyAll();
            }
        }
    }
}
