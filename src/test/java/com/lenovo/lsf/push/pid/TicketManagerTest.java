package com.lenovo.lsf.push.pid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.lenovo.lsf.push.PushTestSupport;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketManagerTest {

    private static final String REALM = "pushservice.lps.example";

    private PushTestSupport push;

    @Before
    public void setUp() throws Exception {
        push = new PushTestSupport();
    }

    @After
    public void tearDown() {
        push.server.stop();
    }

    private int count(String path) {
        int n = 0;
        for (String request : push.server.getRequests()) {
            if (request.contains(path)) {
                n++;
            }
        }
        return n;
    }

    /** A device without a pid registers one, keeps it, and signs in with it. */
    @Test
    public void deviceWithoutPidRegistersOne() {
        assertNotNull(new TicketManager(push.app, REALM).getSt(true));
        List<String> requests = push.server.getRequests();
        assertTrue(requests.toString(), requests.get(1).startsWith("POST /accounts/1.2/pid/new?"));
        String stored = new String(Base64.decode(push.app.getSharedPreferences("cm_lnv_lsf_pid_share",
                Context.MODE_PRIVATE).getString("cm_lnv_lsf_pid_share", null), Base64.DEFAULT));
        assertTrue(stored, stored.startsWith("pid") && stored.contains(":"));
        // kept in the app's own preferences, not in the settings every app reads
        assertNull(Settings.System.getString(push.app.getContentResolver(), "cm_lnv_lsf_pid_share"));
        assertEquals(1, count("/authen/1.2/tgt/pid/get"));
    }

    /** A stored service ticket is used until its lifetime is over, then fetched anew. */
    @Test
    public void storedServiceTicketIsReusedUntilItExpires() {
        String st = new TicketManager(push.app, REALM).getSt(false);
        assertEquals(st, new TicketManager(push.app, REALM).getSt(false));
        assertEquals(1, count("/authen/1.2/st/get"));
        push.app.getSharedPreferences("ticketst." + REALM, Context.MODE_PRIVATE).edit()
                .putInt("TTL", 60).putLong("TTLStart", System.currentTimeMillis() - 61000).commit();
        assertNotEquals(st, new TicketManager(push.app, REALM).getSt(false));
        assertEquals(2, count("/authen/1.2/st/get"));
    }
}
