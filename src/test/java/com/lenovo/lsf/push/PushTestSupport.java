package com.lenovo.lsf.push;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.service.PushDAONetAware;
import com.lenovo.lsf.push.stub.PushServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Points the push client at a loopback push server stand-in and follows what it starts. */
public final class PushTestSupport {

    private final List<Intent> started = new ArrayList<Intent>();

    public final Application app = RuntimeEnvironment.getApplication();

    public final PushServer server;

    public PushTestSupport() throws Exception {
        // a fresh install: no pid, no registry; the client keeps its database, pid and ticket flag in statics
        PushDAOImpl.db = null;
        reset("com.lenovo.lsf.push.dao.ShareDataHandler", "instance");
        reset("com.lenovo.lsf.push.pid.SharedPidDataStore", "instance");
        reset("com.lenovo.lsf.push.pid.SharedPidDataStore", "pid");
        reset("com.lenovo.lsf.push.pid.SharedPidDataStore", "password");
        PushDAONetAware.needToUpdateST = true;
        server = new PushServer();
        app.getSharedPreferences("ldsCache", Context.MODE_PRIVATE).edit().clear()
                .putString("lds", server.getUrl()).commit();
        app.getSharedPreferences("cm_lnv_lsf_pid_share", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void reset(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until a service was started with the action; returns that intent. */
    public Intent awaitStarted(String action) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next = shadowOf(app).getNextStartedService(); next != null;
                    next = shadowOf(app).getNextStartedService()) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (action.equals(intent.getAction())) {
                    started.remove(intent);
                    return intent;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("no service started with " + action);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until a broadcast with the action was sent; returns it. */
    public Intent awaitBroadcast(String action) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("no broadcast " + action);
            }
            Thread.sleep(20);
        }
    }
}
