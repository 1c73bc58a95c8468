package com.lenovo.lsf.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.lenovo.lsf.account.stub.SignInServer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Points the account client at a loopback sign-in server stand-in and waits for its threads. */
final class AccountTestSupport {
    static final String USER = "alice@mail.test";
    static final String PASSWORD = "secret1";

    private AccountTestSupport() {
    }

    /** Starts the stand-in with one known user and points the server-address cache at it. */
    static SignInServer startServer(Context context) throws Exception {
        SignInServer server = new SignInServer();
        server.addUser(USER, PASSWORD, false);
        context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE).edit()
                .putString("lds", server.getBaseUrl()).commit();
        // the device's push id, which a first sign-in would otherwise register
        context.getSharedPreferences("cm_lnv_lsf_pid_share", Context.MODE_PRIVATE).edit().putString(
                "cm_lnv_lsf_pid_share", Base64.encodeToString("pid1:pidpass1".getBytes(), 0)).commit();
        PsCheckEnvUtil.bInstallICS = 0;
        return server;
    }

    /** Runs the main looper until the condition holds (the screens work on their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
