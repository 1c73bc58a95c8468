package com.lenovo.ms.player.playcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayControlServiceTest {

    /** Render server answers on 127.0.0.1: every command succeeds, status reports playing item 1. */
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
    private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
    private Application app;

    private final IPlayStateCallback callback = new IPlayStateCallback() {
        @Override
        public void onPlayStateChanged(int state) {
        }

        @Override
        public void onPlayEvent(int type, int errCode) {
            events.add(errCode);
        }

        @Override
        public void readResult(MediaPlayResult result, int commandType) {
            results.add(commandType);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the runtime services that ServiceManager binds stay away: this test drives play control only
        shadowOf(app).declareActionUnbindable("com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService");
        shadowOf(app).declareActionUnbindable("com.lenovo.ms.deviceserver.security.SecurityService");
        shadowOf(app).declareActionUnbindable("com.lenovo.ms.sync.MEDIASYNCSERVICE");
        shadowOf(app).declareActionUnbindable("com.lenovo.ms.webserver.START");
        shadowOf(app).declareActionUnbindable("com.lenovo.ms.magicruntime.VERSION_SERVICE");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String body = uri.contains("/status")
                    ? "{\"result\":\"0\",\"state\":\"playing\",\"playlist_version\":\"v1\",\"current_index\":\"1\","
                            + "\"volume\":\"50\",\"mute\":\"0\",\"duration\":\"100\",\"position\":\"30\"}"
                    : "{\"result\":\"0\"}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(uri.contains("/denied") ? 403 : 200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
    }

    private final List<ServiceController<MediaPlayControlService>> services =
            new ArrayList<ServiceController<MediaPlayControlService>>();

    /** onDestroy releases each service's ServiceManager, so no magicplay app stays in the shared registry. */
    @After
    public void tearDown() {
        for (ServiceController<MediaPlayControlService> controller : services) {
            controller.destroy();
        }
        server.stop(0);
    }

    /** Binds the service the way RemotePlayer does, through MediaPlayServiceProxy. */
    private MediaPlayServiceProxy bind(String path) throws Exception {
        ServiceController<MediaPlayControlService> controller = Robolectric.buildService(MediaPlayControlService.class).create();
        services.add(controller);
        MediaPlayControlService service = controller.get();
        Intent intent = new Intent("com.lenovo.ms.player.intent.action.BIND_PLAYER_CONTROL_SERVICE");
        intent.setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MediaPlayControlService.class), service.onBind(intent));
        MediaPlayControlObject object = new MediaPlayControlObject();
        object.setAction("http://127.0.0.1:" + server.getAddress().getPort() + path);
        object.setSourceUrl("device-1");
        object.setPlayerPackage("applied");
        object.setPlayerId("issued");
        object.setDeviceToken("video");
        intent.putExtra("mediaControllerObject", object);
        MediaPlayServiceProxy proxy = new MediaPlayServiceProxy(app);
        proxy.bindService(app, intent, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        proxy.sendRequest(callback);
        return proxy;
    }

    private static MediaPlayCommand command(int type) {
        MediaPlayCommand command = new MediaPlayCommand();
        command.setCommandType(type);
        return command;
    }

    /** Runs the main looper until the worker reported n command results or errors. */
    private void await(List<Integer> list, int n) throws InterruptedException {
        for (int i = 0; i < 250 && list.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("reports: " + list, list.size() >= n);
    }

    @Test
    public void commandsReachTheRenderServerAndTheStateIsReported() throws Exception {
        MediaPlayServiceProxy proxy = bind("/v1/player/");

        MediaPlayCommand play = command(0);
        play.setMediaName("1");
        proxy.sendCommand(play);
        await(results, 1);
        proxy.sendCommand(command(2));
        await(results, 2);
        MediaPlayCommand seek = command(4);
        seek.setMediaPath("30");
        proxy.sendCommand(seek);
        await(results, 3);
        // the status poll follows each command after 1.5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        await(results, 4);

        assertEquals(Integer.valueOf(0), results.get(0));
        assertEquals(Integer.valueOf(2), results.get(1));
        assertEquals(Integer.valueOf(4), results.get(2));
        assertEquals(Integer.valueOf(17), results.get(3));
        assertTrue(requests.get(0), requests.get(0).endsWith("/v1/player/play?index=1&token=applied"));
        assertTrue(requests.get(1), requests.get(1).endsWith("/v1/player/pause?token=applied"));
        assertTrue(requests.get(2), requests.get(2).endsWith("/v1/player/seek?value=30&token=applied"));
        assertTrue(requests.get(3), requests.get(3).endsWith("/v1/player/status?token=applied"));
        assertEquals("playing", MediaPlayControlService.getPlayStatus());

        // a playing video leaves a notification that restores the play-to screen
        proxy.showNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(999);
        assertNotNull(notification);
        Intent restore = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO", restore.getAction());
        assertEquals("device-1", restore.getStringExtra("deviceId"));
        assertEquals(1, restore.getIntExtra("playIndex", -1));
        assertEquals("video/*", restore.getType());

        // an HTTP error of the render server reaches the callback with its code
        MediaPlayServiceProxy denied = bind("/v1/denied/");
        denied.sendCommand(command(3));
        await(events, 1);
        assertEquals(Integer.valueOf(403), events.get(0));
    }

    @Test
    public void commandsRunAgainWhenTheControlObjectIsSetAfterFiveFailures() throws Exception {
        MediaPlayServiceProxy proxy = bind("/v1/denied/");
        for (int i = 1; i <= 5; i++) {
            proxy.sendCommand(command(3));
            await(events, i);
        }
        // the fifth failure in a row ends the worker's run loop
        assertEquals(Integer.valueOf(4), events.get(4));
        Thread.sleep(100);

        // the render server is reachable again and the player hands over its control object anew
        MediaPlayControlObject object = new MediaPlayControlObject();
        object.setAction("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/player/");
        object.setSourceUrl("device-1");
        object.setPlayerPackage("applied");
        object.setPlayerId("issued");
        object.setDeviceToken("video");
        IMediaPlayControlService.Stub.asInterface(services.get(0).get().onBind(null)).setControlObject(object);
        proxy.sendCommand(command(2));
        await(results, 1);

        assertEquals(Integer.valueOf(2), results.get(0));
        assertTrue(requests.toString(), requests.get(requests.size() - 1).endsWith("/v1/player/pause?token=applied"));
        // the service's process dies; unbinding afterwards still releases the binding
        java.lang.reflect.Field field = MediaPlayServiceProxy.class.getDeclaredField("connection");
        field.setAccessible(true);
        ServiceConnection binding = (ServiceConnection) field.get(proxy);
        binding.onServiceDisconnected(new ComponentName(app, MediaPlayControlService.class));
        proxy.unbindService(app, true, false);
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(binding));
    }
}
