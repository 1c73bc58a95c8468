package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.RemoteFileSetTest;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.ScrollView2;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.player.music.NowPlayingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.ServletHolder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The file tab on a remote device's folder, served by the device's content library on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FilePageTest {
    private Server server;
    private File root;
    private ActivityController<StateManagerTest.HostActivity> controller;
    private StateManagerTest.HostActivity host;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        // the device's folder: a sub-folder with a picture, and a song
        root = new File(storage, "device");
        new File(root, "DCIM").mkdirs();
        write(new File(root, "DCIM/a.jpg"), 10);
        write(new File(root, "song.mp3"), 3000);
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        org.mortbay.jetty.servlet.Context context = new org.mortbay.jetty.servlet.Context(server, "/");
        context.addServlet(new ServletHolder(new RemoteFileSetTest.LibraryServlet()), "/v1/library/*");
        server.start();
        controller = Robolectric.buildActivity(StateManagerTest.HostActivity.class).setup();
        host = controller.get();
        host.getDataManager().setCurrentDevice("D1", "Desk", "pad", true, false, true, "tok",
                "http://127.0.0.1:" + connector.getLocalPort() + "/v1/library/", null, null);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.stop();
        host.getDataManager().setCurrentDevice("0", null, null, false, false, false, null, null, null, null);
        RuntimeTestSupport.unbindAppServices();
    }

    private static void write(File file, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private void settle() {
        Looper background = host.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the page's slot view out as the GL thread would, and lets the page load it. */
    private FilePage shown() {
        FilePage page = (FilePage) host.getStateManager().getTopState();
        page.slotView.layout(0, 118, 480, 800);
        settle();
        return page;
    }

    private static void tap(ScrollView2 view, int index) {
        Rect rect = view.getSlotRect(index);
        // apart from the last tap, so that no two taps make a double tap
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0);
        view.onTouch(down);
        view.onTouch(up);
    }

    private FilePage openDeviceFolder() {
        Bundle data = new Bundle();
        data.putString("media-path", "/file_remote/files/D1" + root.getPath());
        host.getStateManager().startState(FilePage.class, data);
        return shown();
    }

    private ShadowDownloadManager downloads() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps a file, then the button of the open-or-download dialog. */
    private void tapFileAndChoose(FilePage page, int index, int button) {
        tap(page.slotView, index);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsARemoteFolderOpensASubFolderAndDownloadsAFileIntoTheReceiveFolder() {
        FilePage page = openDeviceFolder();
        assertEquals(2, page.slotView.getVisibleEnd());
        assertEquals(GLView.INVISIBLE, page.emptyView.getVisibility());

        tap(page.slotView, 0);
        FilePage folder = shown();
        assertEquals("/file_remote/files/D1" + root.getPath() + "/DCIM",
                folder.getData().getString("media-path").replaceAll("/$", ""));
        assertEquals(1, folder.slotView.getVisibleEnd());

        tapFileAndChoose(folder, 0, AlertDialog.BUTTON_NEUTRAL);
        ShadowDownloadManager downloads = downloads();
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        Uri uri = request.getUri();
        assertEquals(new File(root, "DCIM/a.jpg").getPath(), uri.getQueryParameter("id"));
        assertEquals("/v1/library/file/content", uri.getPath());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "MagicShare/Download/a.jpg")),
                request.getDestination());
    }

    @Test
    public void aFileBiggerThanTheFreeSpaceIsNotDownloaded() {
        FilePage page = openDeviceFolder();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        tapFileAndChoose(page, 1, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, downloads().getRequestCount());
        assertEquals(host.getString(com.lenovo.leos.dc.portal.R.string.insuficient_sd_space),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void openingAFileFetchesItQuietlyOnceThenOpensTheCopy() throws Exception {
        FilePage page = openDeviceFolder();
        File copy = new File(Environment.getExternalStorageDirectory(), "MagicShare/Download/song.mp3");
        tapFileAndChoose(page, 1, AlertDialog.BUTTON_POSITIVE);
        ShadowDownloadManager downloads = downloads();
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(false, request.getVisibleInDownloadsUi());
        assertEquals(Uri.fromFile(copy), request.getDestination());

        // the download manager finishes: the watcher stamps the copy and the page opens it
        write(copy, 3000);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Intent player = null;
        for (int i = 0; i < 40 && player == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            player = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(NowPlayingActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList(copy.getPath()), player.getStringArrayListExtra("contentUri"));

        // the next "open" uses the copy
        tapFileAndChoose(page, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFolderBroadcastsShowAndHideTheLoadingBar() {
        FilePage page = openDeviceFolder();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_BEGIN"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GLView.VISIBLE, page.hintView.getVisibility());
        app.sendBroadcast(new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_END"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GLView.INVISIBLE, page.hintView.getVisibility());
    }

    @Test
    public void backInTheGalleryGoesUpOneFolderThenLeavesTheFilesAtTheStorageRoot() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        host.getDataManager().setCurrentDevice("0", null, null, false, false, false, null, null, null, null);
        ActivityController<Gallery> gallery = Robolectric.buildActivity(Gallery.class).setup();
        try {
            StateManager states = gallery.get().getStateManager();
            ActivityState photos = states.getTopState();
            File storage = Environment.getExternalStorageDirectory();
            Bundle data = new Bundle();
            data.putString("media-path", "/file_local/files" + new File(storage, "device/DCIM").getAbsolutePath());
            states.startState(FilePage.class, data);

            gallery.get().onBackPressed();
            assertEquals("/file_local/files" + new File(storage, "device").getAbsolutePath(),
                    states.getTopState().getData().getString("media-path"));
            gallery.get().onBackPressed();
            assertEquals("/file_local/files" + storage.getAbsolutePath(),
                    states.getTopState().getData().getString("media-path"));
            gallery.get().onBackPressed();
            assertSame(photos, states.getTopState());
        } finally {
            gallery.pause().stop().destroy();
        }
    }
}
