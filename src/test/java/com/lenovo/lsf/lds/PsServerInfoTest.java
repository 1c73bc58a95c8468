package com.lenovo.lsf.lds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.stub.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsServerInfoTest {

    private Context context;

    private PushServer server;

    private SharedPreferences cache;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new PushServer();
        cache = context.getSharedPreferences("ldsCache", Context.MODE_PRIVATE);
        cache.edit().clear().putString("lds", server.getUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An address still within its TTL comes from the cache, without asking the LDS. */
    @Test
    public void cachedAddressIsUsedWithinItsTtl() {
        cache.edit().putString("rpsb001url", "http://127.0.0.1:1/")
                .putString("rpsb001ttl", "3600")
                .putString("rpsb001time", String.valueOf(System.currentTimeMillis() / 1000)).commit();
        assertEquals("http://127.0.0.1:1/", PsServerInfo.queryServerUrl(context, "psb"));
        assertTrue(server.getRequests().isEmpty());
    }

    /** Without a fresh cache entry the LDS answers, and its answer is cached with its TTL. */
    @Test
    public void addressComesFromLdsAndIsCached() {
        cache.edit().putString("russ001url", "http://127.0.0.1:1/").putString("russ001ttl", "0")
                .putString("russ001time", "0").commit();
        assertEquals(server.getUrl(), PsServerInfo.queryServerUrl(context, "uss"));
        assertTrue(server.getRequests().get(0).startsWith("GET /addr/1.0/query?sid=russ001&"));
        assertEquals(server.getUrl(), cache.getString("russ001url", null));
        assertEquals("3600", cache.getString("russ001ttl", null));
    }

    /** The dispatch screen looks up the push broker, off the main thread, through the other LDS client and caches it. */
    @Test
    public void dispatchActivityLooksUpPushBroker() throws Exception {
        context.getSharedPreferences("lds.cache", Context.MODE_PRIVATE).edit()
                .putString("lds", server.getUrl()).commit();
        Robolectric.buildActivity(DispatchActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (ServerAddress.restore(context, "rpsb001-address.cache") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(server.getUrl(), ServerAddressManager.getServerAddress(context, "rpsb001"));
        assertEquals(1, server.getRequests().size());
    }
}
