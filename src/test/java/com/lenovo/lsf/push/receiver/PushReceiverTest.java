package com.lenovo.lsf.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.lenovo.lsf.push.PushTestSupport;
import com.lenovo.lsf.push.service.TicketIntentService;
import com.lenovo.ms.push.Constants;
import com.lenovo.ms.push.PushProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private PushTestSupport push;

    @Before
    public void setUp() throws Exception {
        push = new PushTestSupport();
    }

    @After
    public void tearDown() {
        push.server.stop();
    }

    private Intent register(String sid) throws Exception {
        Intent intent = new Intent(PushReceiver.ACTION_REGISTER);
        intent.putExtra("sid", sid);
        intent.putExtra("package_name", push.app.getPackageName());
        intent.putExtra("receiver_name", Constants.PUSHRECEIVER);
        push.app.sendBroadcast(intent);
        return ticketFor(intent);
    }

    private Intent ticketFor(Intent registration) throws Exception {
        Intent service = push.awaitStarted(TicketIntentService.ACTION_REGISTER);
        assertEquals(registration.getStringExtra("sid"), service.getStringExtra("sid"));
        Robolectric.buildService(TicketIntentService.class, service).create().startCommand(0, 1);
        return push.awaitBroadcast(Constants.PUSHRECEIVER);
    }

    /** The bridge's START -> REGISTER -> ticket from the push server -> ticket broadcast -> bridge. */
    @Test
    public void registeredSidGetsTicketForTheBridge() throws Exception {
        push.server.addService(Constants.DEVICE_SID);
        Robolectric.buildService(PushProcessService.class, new Intent(Constants.ACTION_REGISTER))
                .create().startCommand(0, 1);
        Intent ticket = ticketFor(push.awaitBroadcast(PushReceiver.ACTION_REGISTER));
        assertEquals("success", ticket.getStringExtra("result"));
        assertTrue(ticket.hasCategory(push.app.getPackageName()));
        Intent bridge = push.awaitStarted(Constants.ACTION_UPDATE_PT);
        assertEquals(ticket.getStringExtra("push_ticket"), bridge.getStringExtra("push_ticket"));
        assertFalse(TextUtils.isEmpty(bridge.getStringExtra("expired")));
        assertTrue(Long.parseLong(bridge.getStringExtra("expired")) > System.currentTimeMillis());
    }

    /** A SID the server does not serve gets a failure with the server's error, and no ticket. */
    @Test
    public void unknownSidIsRefused() throws Exception {
        Intent ticket = register("unknown_sid");
        assertEquals("fail", ticket.getStringExtra("result"));
        assertEquals("SID_NOT_FOUND", ticket.getStringExtra("error_code"));
        assertNull(ticket.getStringExtra("push_ticket"));
    }
}
