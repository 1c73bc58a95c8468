package com.lenovo.ms.player.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.playcontrol.MediaPlayControlService;
import com.sun.net.httpserver.HttpServer;

import android.content.ComponentName;

import java.io.OutputStream;
import java.net.InetSocketAddress;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

    private static final Uri FIRST = Uri.parse("file:///sdcard/Movies/first.mp4");
    private static final Uri SECOND = Uri.parse("file:///sdcard/Movies/second.mp4");

    private Application app;
    private final List<ActivityController<MovieActivity>> started = new ArrayList<ActivityController<MovieActivity>>();
    private ServiceController<MediaPlayControlService> playControl;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, FIRST), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SECOND), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // the runtime services that the device panel's ServiceManager binds stay away
        for (String action : new String[] {"com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService",
                "com.lenovo.ms.deviceserver.security.SecurityService", "com.lenovo.ms.sync.MEDIASYNCSERVICE",
                "com.lenovo.ms.webserver.START", "com.lenovo.ms.magicruntime.VERSION_SERVICE"}) {
            shadowOf(app).declareActionUnbindable(action);
        }
    }

    @After
    public void tearDown() {
        // destroying releases each ServiceManager, so no magicplay app is left in the shared registry
        for (ActivityController<MovieActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        if (playControl != null) playControl.destroy();
        DeviceRegistry.getInstance().clear();
    }

    private MovieActivity start(String action) {
        ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(FIRST);
        streams.add(SECOND);
        Intent intent = new Intent(action);
        intent.setClass(app, MovieActivity.class);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        ActivityController<MovieActivity> controller = Robolectric.buildActivity(MovieActivity.class, intent).setup();
        started.add(controller);
        MovieActivity activity = controller.get();
        VideoView view = (VideoView) activity.findViewById(R.id.videoview);
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void command(String name) {
        app.sendBroadcast(new Intent("com.lenovo.ms.renderserver.intent.action.command." + name).setType("video/*"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheListFollowsCommandsAndReportsItsStatus() {
        MovieActivity activity = start("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
        VideoPlaybackController controller = activity.getController();
        assertEquals(0, controller.getCurrentIndex());
        assertTrue(controller.getVideoView().isPlaying());

        // the overlay's next button
        controller.onNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.getCurrentIndex());
        assertTrue(controller.getVideoView().isPlaying());

        command("STATUS");
        Intent status = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lenovo.ms.renderserver.intent.action.command.results.STATUS".equals(sent.getAction())) {
                status = sent;
            }
        }
        assertNotNull(status);
        assertEquals("video/*", status.getType());
        assertEquals(1, status.getIntExtra("index", -1));

        command("PAUSE");
        assertFalse(controller.getVideoView().isPlaying());

        // after the render server quits playing, the list still plays on the shown surface
        command("QUIT_PLAYING");
        controller.onPrevious();
        command("PLAY");
        assertTrue(controller.getVideoView().isPlaying());
    }

    @Test
    public void previewShowsTheDevicePanelWithItsEmptyState() {
        MovieActivity activity = start("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
        View empty = activity.findViewById(R.id.empty_layout_id);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.empty_title_id)).getText().length() > 0);
    }

    private static MagicDevice tv(String renderAddress) {
        MagicDevice tv = new MagicDevice();
        tv.setDeviceId("tv-1");
        tv.setName("Living room");
        tv.setType(DeviceType.TV);
        tv.setState(OnlineState.ONLINE);
        tv.setConnection(ConnectionType.INTRANET);
        DeviceInfoImpl render = new DeviceInfoImpl();
        render.setId("render");
        render.setState(OnlineState.ONLINE);
        render.setAddress(renderAddress);
        tv.setInfos(new DeviceInfo[] {render});
        return tv;
    }

    @Test
    public void theDevicePanelListsReachableDevices() {
        DeviceRegistry.getInstance().updateDevice(tv(null));

        MovieActivity activity = start("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout_id).getVisibility());
    }

    @Test
    public void playToHandsTheStreamToTheRenderServerOfTheDevice() throws Exception {
        final List<String> requests = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "{\"result\":\"0\",\"version\":\"v1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            DeviceRegistry.getInstance().updateDevice(tv(host + "/v1/player/"));
            Intent bind = new Intent("com.lenovo.ms.player.intent.action.BIND_PLAYER_CONTROL_SERVICE");
            bind.setPackage(app.getPackageName());
            playControl = Robolectric.buildService(MediaPlayControlService.class).create();
            MediaPlayControlService service = playControl.get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, MediaPlayControlService.class), service.onBind(bind));

            ArrayList<Uri> streams = new ArrayList<Uri>();
            streams.add(Uri.parse(host + "/media/first.mp4"));
            Intent intent = new Intent("com.lenovo.ms.show.intent.action.PLAY_TO");
            intent.setClass(app, MovieActivity.class);
            intent.setType("video/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            intent.putExtra("deviceId", "tv-1");
            intent.putExtra("appliedToken", "applied");
            intent.putExtra("issuedToken", "issued");
            intent.putExtra("type", "video");
            started.add(Robolectric.buildActivity(MovieActivity.class, intent).setup());

            for (int i = 0; i < 250 && requests.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(requests.toString(), !requests.isEmpty()
                    && requests.get(0).startsWith("POST /v1/player/playlist/insert?token=applied"));
        } finally {
            server.stop(0);
        }
    }

    private static void touch(View view, int action, long down, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSwipeUpAfterAnEarlierDragPausesForTheDevicePanel() {
        MovieActivity activity = start("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
        VideoPlaybackController controller = activity.getController();
        assertTrue(controller.getVideoView().isPlaying());
        View root = activity.findViewById(R.id.root);

        // a slow drag held still before lifting: no fling
        touch(root, MotionEvent.ACTION_DOWN, 0, 0, 500, 500);
        touch(root, MotionEvent.ACTION_MOVE, 0, 100, 500, 400);
        touch(root, MotionEvent.ACTION_MOVE, 0, 200, 500, 300);
        touch(root, MotionEvent.ACTION_MOVE, 0, 1000, 500, 300);
        touch(root, MotionEvent.ACTION_UP, 0, 1100, 500, 300);
        assertTrue(controller.getVideoView().isPlaying());

        // then a quick swipe up elsewhere
        touch(root, MotionEvent.ACTION_DOWN, 2000, 2000, 100, 500);
        touch(root, MotionEvent.ACTION_MOVE, 2000, 2020, 100, 400);
        touch(root, MotionEvent.ACTION_MOVE, 2000, 2040, 100, 300);
        touch(root, MotionEvent.ACTION_MOVE, 2000, 2060, 100, 200);
        touch(root, MotionEvent.ACTION_UP, 2000, 2070, 100, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.getVideoView().isPlaying());
    }
}
