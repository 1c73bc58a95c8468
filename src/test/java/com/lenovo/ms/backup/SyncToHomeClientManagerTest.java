package com.lenovo.ms.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.backup.standin.HomeSyncServer;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.webserver.service.TestMediaProvider;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncToHomeClientManagerTest {

    private Application app;
    private ServiceController<WebServerService> webServer;
    private HomeSyncServer home;
    private File homeFolder;
    private byte[] song;
    private MagicDevice computer;

    @Before
    public void setUp() throws Exception {
        BackupTestState.reset();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi at this address, storage mounted, one new song in a chosen music folder
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, ".magicruntime").mkdirs();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        File folder = new File(storage, "Music/Mine");
        folder.mkdirs();
        File file = new File(folder, "song.mp3");
        song = new byte[3000];
        for (int i = 0; i < song.length; i++) {
            song[i] = (byte) i;
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(song);
        out.close();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", "song.mp3");
        row.put("title", "Song");
        row.put("mime_type", "audio/mpeg");
        row.put("_size", (long) song.length);
        row.put("date_added", 1000L);
        row.put("date_modified", 1000L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);

        // this phone's web server, which the home computer pulls the files from
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_host", "127.0.0.1").putInt("web_server_port", port).commit();
        webServer = BackupTestState.bindRuntimeServices(app);
        // the server thread starts the server 100 ms (device clock) after creation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final String library = "http://127.0.0.1:" + port;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    ((HttpURLConnection) new URL(library + "/").openConnection()).getResponseCode();
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            }
        });

        // the backup side: signed in, the observer service running, music only, the folder chosen
        app.getSharedPreferences("userdata", 0).edit().putString("LenovoUser#IsLogon", "1")
                .putString("LenovoUser#UserName", "alice").commit();
        Robolectric.buildService(FileChangeObserverService.class).create();
        app.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(SyncSettings.photoKey, false).putBoolean(SyncSettings.videoKey, false).commit();
        SyncSettings.getInstance().setAudioPath(folder.getAbsolutePath() + "/:");

        homeFolder = Files.createTempDirectory("home").toFile();
        home = new HomeSyncServer(homeFolder, library);
        DeviceInfo info = new DeviceInfoImpl();
        info.setId("homesync");
        info.setName("magicbackup");
        info.setAddress(home.getAddress());
        computer = new MagicDevice();
        computer.setDeviceId("pc-1");
        computer.setName("Home computer");
        computer.setType(MagicDevice.DeviceType.PC);
        computer.setConnection(MagicDevice.ConnectionType.INTRANET);
        computer.setState(MagicRuntime.OnlineState.ONLINE);
        computer.setGroupId("alice");
        computer.setInfos(new DeviceInfo[] {info});
        SyncDeviceManager.getInstance().addDevice(computer);
    }

    @After
    public void tearDown() throws Exception {
        BackupTestState.stopExitTimers();
        if (home != null) {
            home.close();
        }
        webServer.destroy();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private boolean requested(String command) {
        for (String request : home.getRequests()) {
            if (request.contains("/v1/homesync/" + command + "?")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backupCopiesTheNewSongAndNotifiesItsEnd() throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MagicDevice phone = SyncDeviceManager.getInstance().createLocalDevice();

        assertTrue(SyncToHomeClientManager.getInstance().startSync(phone, computer, "path", "token", true));

        final File copy = new File(homeFolder, "song.mp3");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Notification n = shadowOf(nm).getNotification(1111);
                return n != null && n.contentView != null
                        && n.contentView.getLayoutId() == R.layout.autosync_notification_finished_ics;
            }
        });
        assertArrayEquals(song, Files.readAllBytes(copy.toPath()));
        assertTrue(requested("startsync"));
        assertTrue(requested("progress"));
    }

    @Test
    public void cancellingARunningBackupStopsIt() throws Exception {
        MagicDevice phone = SyncDeviceManager.getInstance().createLocalDevice();
        assertTrue(SyncToHomeClientManager.getInstance().startSync(phone, computer, "path", "token", true));
        SyncToHomeClientManager.getInstance().stopAllClients();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requested("cancel");
            }
        });
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !SyncDeviceManager.getInstance().isSyncing("pc-1");
            }
        });
        assertTrue(!requested("progress"));
        assertNull(shadowOf(nm).getNotification(1111));
    }
}
