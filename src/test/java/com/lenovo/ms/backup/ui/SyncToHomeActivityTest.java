package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.backup.standin.HomeSyncServer;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.stub.CloudServer;
import com.lenovo.ms.deviceserver.stub.XmppServer;
import com.lenovo.ms.feedback.FeedBackActivity;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.webserver.service.TestMediaProvider;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncToHomeActivityTest {

    static final String USER = "alice@mail.test";
    private XmppServer xmpp;
    private SignInServer signInServer;
    private CloudServer cloud;
    private HomeSyncServer home;
    private File homeFolder;
    private ServiceController<WebServerService> webServer;
    private ActivityController<SyncToHomeActivity> controller;
    private MagicDevice computer;
    private byte[] song;
    private byte[] song2;
    private byte[] video;

    /** A home computer as discovery reports it, offering the homesync service at the address. */
    public static MagicDevice homeComputer(String user, String homesync) {
        Device device = RuntimeTestSupport.found("pc-1", "Home computer", user, "0");
        device.addService(new Service("magicbackup", "homesync", homesync));
        return device.toMagicDevice();
    }

    public static void signIn(Application app, String user) {
        // what the sign-in screens store after a successful login
        app.getSharedPreferences("userdata", 0).edit().putString("LenovoUser#IsLogon", "1")
                .putString("LenovoUser#UserName", user).commit();
    }

    static SyncToHomeActivity open() {
        BackupTestState.bindRuntimeServices(RuntimeEnvironment.getApplication());
        return show(Robolectric.buildActivity(SyncToHomeActivity.class));
    }

    /** Creates and shows the activity, the runtime services being bound; returns once it has connected the runtime. */
    static SyncToHomeActivity show(ActivityController<SyncToHomeActivity> controller) {
        Application app = RuntimeEnvironment.getApplication();
        controller.create();
        // the activity starts the observer service
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null
                || !FileChangeObserverService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FileChangeObserverService.class, started).create();
        controller.start().resume().visible();
        // the start thread has connected the runtime once it registered the device listener
        for (int i = 0; i < 200 && controller.get().listener == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Before
    public void freshState() {
        BackupTestState.reset();
        RuntimeTestSupport.resetPermissionStore();
    }

    @Test
    public void loggedOutShowsTheSignInView() {
        SyncToHomeActivity activity = open();

        assertEquals(0, activity.currentView.getViewType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_uss).getVisibility());

        // the options menu leads to the feedback screen
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_feedback));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SyncToHomeActivity", next.getStringExtra("module"));
    }

    /**
     * Signed in with one new song and one new video in the chosen folders, this phone's web server
     * running, the home computer online (checked in at the cloud) and found by discovery; the
     * computer is the backup target the user chose before.
     */
    private void homeComputerOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, ".magicruntime").mkdirs();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        song = newMedia(new File(storage, "Music/Mine/song.mp3"), 3000, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        song2 = newMedia(new File(storage, "Music/Mine/song2.mp3"), 2000, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        video = newMedia(new File(storage, "Movies/Mine/clip.mp4"), 5000, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        SyncSettings.getInstance().setAudioPath(storage + "/Music/Mine/:");
        SyncSettings.getInstance().setVideoPath(storage + "/Movies/Mine/:");
        app.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(SyncSettings.photoKey, false).commit();

        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_host", "127.0.0.1").putInt("web_server_port", port).commit();
        xmpp = new XmppServer("chat.example");
        System.setProperty("org.jivesoftware.smack.bosh.port", String.valueOf(xmpp.getPort()));
        signInServer = new SignInServer();
        cloud = new CloudServer(signInServer);
        DiscoveryTestSupport.signedIn(app, signInServer, USER);
        app.getSharedPreferences("devicediscovery", 0).edit().putString("lan_group", "127.0.0.1").commit();
        homeFolder = Files.createTempDirectory("home").toFile();
        home = new HomeSyncServer(homeFolder, "http://127.0.0.1:" + port);
        // a home network slow enough for the copy to be seen in progress
        home.setBytesPerSecond(3000);
        home.checkIn(cloud.getBaseUrl(), signInServer.signInOtherDevice(USER), USER);

        webServer = BackupTestState.bindRuntimeServices(app);
        // the web server starts 100 ms (device clock) after its service
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent login = new Intent("android.intent.action.LENOVOUSER_STATUS");
        login.putExtra("status", "2");
        app.sendBroadcast(login);
        // discovery lists it from the cloud and reaches it on the home network
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Device found : DeviceCache.getInstance().getDevices()) {
                    if (found.deviceType == Device.DeviceType.DEVICE_PC && found.connectType == Device.ConnectType.CONNECT_P2P) {
                        computer = found.toMagicDevice();
                    }
                }
                return computer != null;
            }
        });
        SyncDeviceManager.getInstance().addDevice(computer);
        controller = Robolectric.buildActivity(SyncToHomeActivity.class);
    }

    private static byte[] newMedia(File file, int size, Uri table) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + size);
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("_size", (long) size);
        row.put("date_added", 1000L);
        row.put("date_modified", 1000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, row);
        return bytes;
    }

    @After
    public void stopStandIns() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            home.close();
            webServer.destroy();
            xmpp.close();
            cloud.stop();
            signInServer.stop();
        }
        BackupTestState.stopExitTimers();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the view to offer "Back up now" (the new files counted, the computer online). */
    private static void offered(final SyncToHomeActivity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View button = activity.findViewById(R.id.manual_sync_button);
                return button != null && button.isEnabled() && button.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Presses "Back up now"; returns once the backup runs. */
    private static void backUpNow(final SyncToHomeActivity activity) throws Exception {
        activity.findViewById(R.id.manual_sync_button).performClick();
        assertEquals(6, activity.currentView.getViewType());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.currentView.getViewType() == 5;
            }
        });
    }

    /** Each file on the home computer is a copy of its source on the phone. */
    private void assertArrivedAsSent() throws Exception {
        assertArrayEquals(song, Files.readAllBytes(new File(homeFolder, "song.mp3").toPath()));
        assertArrayEquals(song2, Files.readAllBytes(new File(homeFolder, "song2.mp3").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(homeFolder, "clip.mp4").toPath()));
    }

    private int requests(String command) {
        int count = 0;
        for (String request : home.getRequests()) {
            count += request.contains("/" + command + "?") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void backUpNowSendsTheNewSongAndVideoToTheHomeComputer() throws Exception {
        homeComputerOnline();
        final SyncToHomeActivity activity = show(controller);
        assertEquals(1, activity.currentView.getViewType());
        assertEquals("Home computer", ((TextView) activity.findViewById(R.id.device_alias)).getText().toString());
        offered(activity);
        assertEquals("1 new videos, 2 new music files",
                ((TextView) activity.findViewById(R.id.sync_data_detail)).getText().toString());

        backUpNow(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.progress)).getText().toString().matches("[1-9][0-9]?%");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.currentView.getViewType() == 7;
            }
        });
        // the phone got its token from the home computer before asking it to back up
        String sent = home.getRequests().toString();
        assertTrue(sent, sent.contains("/v1/device/apply?") && sent.indexOf("/apply?") < sent.indexOf("/startsync?"));
        assertArrivedAsSent();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(R.layout.autosync_notification_finished_ics,
                shadowOf(nm).getNotification(1111).contentView.getLayoutId());
    }

    @Test
    public void cancelStopsTheBackupAndTheNextOneUsesTheSameToken() throws Exception {
        homeComputerOnline();
        final SyncToHomeActivity activity = show(controller);
        offered(activity);
        backUpNow(activity);

        activity.findViewById(R.id.cancelButton).performClick();
        assertEquals(1, activity.currentView.getViewType());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requests("cancel") == 1 && !SyncDeviceManager.getInstance().isSyncing(computer.getDeviceId());
            }
        });
        // a progress report already on its way may still show, but the backup is not reported finished
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1111);
        assertTrue(shown == null || shown.contentView.getLayoutId() != R.layout.autosync_notification_finished_ics);

        // the home computer accepts the token it issued before, so the phone does not apply again
        offered(activity);
        backUpNow(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.currentView.getViewType() == 7;
            }
        });
        assertEquals(1, requests("verify"));
        assertEquals(1, requests("apply"));
        assertArrivedAsSent();
    }
}
