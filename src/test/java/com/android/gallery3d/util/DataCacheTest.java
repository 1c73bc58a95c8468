package com.android.gallery3d.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataCacheTest {

    @Test
    public void aJobRunsInTheBackgroundAndReportsItsResult() throws Exception {
        DataCache cache = new DataCache();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<BackgroundTask<String>> reported = new AtomicReference<BackgroundTask<String>>();
        BackgroundTask<String> task = cache.submit(new DataCache.Job<String>() {
            @Override
            public String run(DataCache.JobContext jc) {
                // switching to network work and back keeps the job going
                assertTrue(jc.setMode(DataCache.MODE_NETWORK));
                assertTrue(jc.setMode(DataCache.MODE_CPU));
                return "done";
            }
        }, new FutureListener<String>() {
            @Override
            public void onFutureDone(BackgroundTask<String> t) {
                reported.set(t);
                done.countDown();
            }
        });
        assertEquals("done", task.getResult());
        assertTrue(done.await(2, TimeUnit.SECONDS));
        assertSame(task, reported.get());
        assertTrue(task.isDone());
        assertFalse(task.isCancelled());
    }

    @Test
    public void cancellingWakesTheJobThroughItsListenerAndFailsModeChanges() throws Exception {
        DataCache cache = new DataCache();
        final CountDownLatch started = new CountDownLatch(1);
        final Object monitor = new Object();
        final boolean[] modeAfterCancel = {true};
        BackgroundTask<String> task = cache.submit(new DataCache.Job<String>() {
            @Override
            public String run(DataCache.JobContext jc) {
                jc.setCancelListener(new DataCache.Callback() {
                    @Override
                    public void onComplete() {
                        synchronized (monitor) {
                            monitor.notifyAll();
                        }
                    }
                });
                synchronized (monitor) {
                    started.countDown();
                    while (!jc.isCancelled()) {
                        try {
                            monitor.wait();
                        } catch (InterruptedException e) {
                            return null;
                        }
                    }
                }
                modeAfterCancel[0] = jc.setMode(DataCache.MODE_NETWORK);
                return "late";
            }
        });
        assertTrue(started.await(2, TimeUnit.SECONDS));
        synchronized (monitor) {
            task.cancel();
        }
        task.waitDone();
        assertTrue(task.isCancelled());
        assertFalse(modeAfterCancel[0]);
        assertEquals("late", task.getResult());
    }

    @Test
    public void aFailingJobGivesNull() {
        BackgroundTask<String> task = new DataCache().submit(new DataCache.Job<String>() {
            @Override
            public String run(DataCache.JobContext jc) {
                throw new IllegalStateException("broken");
            }
        });
        assertNull(task.getResult());
        assertTrue(task.isDone());
    }
}
