package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.data.FakeMediaProvider;
import com.android.gallery3d.data.GallerySettings;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The gallery opens the photos of the device it is started for, or the image it is asked to view, and follows device events. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private ActivityController<Gallery> controller;

    @Before
    public void bindRuntime() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void destroyGallery() {
        if (controller != null) controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    private Gallery start(Intent intent) {
        controller = Robolectric.buildActivity(Gallery.class, intent).setup();
        return controller.get();
    }

    private static Intent remoteDevice(String deviceId) {
        return new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
                .putExtra("deviceId", deviceId).putExtra("alias", "Desk").putExtra("deviceType", "pc")
                .putExtra("token", "t").putExtra("serverURL", "http://127.0.0.1:9/")
                .putExtra("downloadServerURL", "http://127.0.0.1:9/").putExtra("lenovoId", "u");
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void remoteDeviceOpensItsPhotosAndAsksForSync() {
        Gallery gallery = start(remoteDevice("dev1"));

        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof AlbumPage2);
        assertEquals("/remote/image/dev1", top.getData().getString("media-path"));
        assertTrue(top.getData().getBoolean("media-hide"));
        List<Intent> sync = new ArrayList<Intent>();
        for (Intent sent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
            if ("com.lenovo.ms.intent.action.SYNC_DATA".equals(sent.getAction())) sync.add(sent);
        assertEquals(1, sync.size());
        assertEquals("dev1", sync.get(0).getStringExtra("deviceId"));
        assertEquals("http://127.0.0.1:9/", sync.get(0).getStringExtra("serverURL"));
        assertEquals("photo", sync.get(0).getStringExtra("type"));
    }

    @Test
    public void choosingAnotherDeviceOpensItsPhotosAndAsksItForSync() {
        Gallery gallery = start(remoteDevice("dev1"));

        Intent change = remoteDevice("dev2").setComponent(null).setAction("com.lenovo.ms.intent.action.CHANGE_DEVICE");
        broadcast(change);

        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof AlbumPage2);
        assertEquals("/remote/image/dev2", top.getData().getString("media-path"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : new ArrayList<Intent>(sent))
            if ("com.lenovo.ms.intent.action.SYNC_DATA".equals(intent.getAction())) last = intent;
        assertEquals("dev2", last.getStringExtra("deviceId"));
    }

    @Test
    public void viewIntentOnAnImageOpensThePhotoViewer() {
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera/cat.png");
        ContentValues row = new ContentValues();
        row.put("title", "cat");
        row.put("mime_type", "image/png");
        row.put("_data", image.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Gallery gallery = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(image))
                .setClass(RuntimeEnvironment.getApplication(), Gallery.class));

        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof ItemPage);
        assertEquals("/local/image/item/1", top.getData().getString("media-item-path"));
        assertEquals("/local/image", top.getData().getString("media-set-path"));
    }

    @Test
    public void currentDeviceGoingOfflineShowsTheDialogAndFallsBackToThisPhone() {
        Gallery gallery = start(remoteDevice("dev1"));

        broadcast(new Intent("com.lenovo.ms.intent.action.DEVICE_OFFLINE").putExtra("deviceId", "other"));
        assertNull(ShadowDialog.getLatestDialog());
        broadcast(new Intent("com.lenovo.ms.intent.action.DEVICE_OFFLINE").putExtra("deviceId", "dev1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(gallery.getString(R.string.msview_device_offline_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("0", GallerySettings.getDeviceId());
        ActivityState top = gallery.getStateManager().getTopState();
        assertTrue(top instanceof AlbumPage2);
        assertEquals("/local/image", top.getData().getString("media-path"));
    }

    @Test
    public void noSpaceWarningsWithinFiveSecondsShowOneToast() {
        start(remoteDevice("dev1"));
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        String noSpace = RuntimeEnvironment.getApplication().getString(R.string.msview_no_space);

        ShadowToast.reset();
        broadcast(new Intent("com.lenovo.ms.intent.action.DOWNLOAD_NO_SPACE"));
        assertTrue(ShadowToast.showedToast(noSpace));
        ShadowToast.reset();
        broadcast(new Intent("com.lenovo.ms.intent.action.DOWNLOAD_NO_SPACE"));
        assertFalse(ShadowToast.showedToast(noSpace));
    }
}
