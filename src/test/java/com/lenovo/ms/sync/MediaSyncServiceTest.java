package com.lenovo.ms.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.stub.CloudServer;
import com.lenovo.ms.player.photo.FakeMediaProvider;
import com.lenovo.ms.sync.database.CacheFailedMediaDatabaseHelper;
import com.lenovo.ms.sync.database.CacheLocalFormDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The sync service bound as the runtime binds it, uploading to the cloud stand-in's file service. */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncServiceTest {

    private static final String USER = "alice@mail.test";

    private Application app;
    private SignInServer signIn;
    private CloudServer cloud;
    private ServiceController<MediaSyncService> service;
    private IMediaSync sync;
    private File song;

    @Before
    public void bindLikeTheRuntime() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn = new SignInServer();
        cloud = new CloudServer(signIn);
        DiscoveryTestSupport.signedIn(app, signIn, USER);
        setWifi(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File share = new File(Environment.getExternalStorageDirectory(), "dcshare");
        share.mkdirs();
        song = new File(share, "song.txt");
        FileOutputStream out = new FileOutputStream(song);
        out.write("la la".getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent("com.lenovo.ms.sync.MEDIASYNCSERVICE").setPackage(app.getPackageName());
        service = Robolectric.buildService(MediaSyncService.class, intent).create();
        sync = IMediaSync.Stub.asInterface(service.get().onBind(intent));
    }

    @After
    public void stop() {
        service.destroy();
        cloud.stop();
        signIn.stop();
    }

    private void setWifi(boolean on) {
        if (on) {
            DiscoveryTestSupport.onWifi(app);
        } else {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** The first upload of the given kind that the cloud keeps for the account. */
    private String uploaded(String kind) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (String upload : cloud.getUploads(USER)) {
                if (upload.startsWith(kind)) {
                    return upload;
                }
            }
        }
        throw new AssertionError("no upload of " + kind + " in " + cloud.getUploads(USER));
    }

    @Test
    public void sharePathIsRecordedAndUploaded() throws Exception {
        sync.setSharePath(song.getParent());

        assertEquals(song.getParent(), sync.getSharePath());
        Cursor row = CacheLocalFormDatabaseHelper.getInstance(app).queryByPath("file", song.getPath());
        assertEquals(1, row.getCount());
        row.close();
        String upload = uploaded("/v1/metadata/file ");
        assertTrue(upload, upload.startsWith("/v1/metadata/file "));
        assertTrue(upload, upload.contains("\"filename\":\"song.txt\""));
    }

    @Test
    public void aFileDeletedWhileAnotherIsAddedIsFoundDeleted() throws Exception {
        sync.setSharePath(song.getParent());
        // the finished pass clears the check marks
        shadowOf(Looper.getMainLooper()).idle();
        song.delete();
        FileOutputStream out = new FileOutputStream(new File(song.getParent(), "new.txt"));
        out.write("da da".getBytes("UTF-8"));
        out.close();

        service.get().recordFiles(song.getParentFile());

        Cursor deleted = CacheLocalFormDatabaseHelper.getInstance(app).queryDeletedRecords("file");
        assertEquals(1, deleted.getCount());
        deleted.close();
    }

    @Test
    public void uploadWithoutNetworkIsKeptAndSentOnReconnect() throws Exception {
        setWifi(false);
        sync.setSharePath(song.getParent());
        Thread.sleep(500);
        assertTrue(cloud.getUploads(USER).isEmpty());
        Cursor failed = CacheFailedMediaDatabaseHelper.getInstance(app).queryFailedRecords();
        assertEquals(1, failed.getCount());
        failed.close();

        // the first finished pass marks the service initialized; a new connection retries at once
        shadowOf(Looper.getMainLooper()).idle();
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String upload = uploaded("/v1/metadata/file ");
        assertTrue(upload, upload.startsWith("/v1/metadata/file ") && upload.contains("song.txt"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoInTheMediaStoreIsUploadedWithItsSizeTakenTimeAndThumbnail() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        FakeMediaProvider.addImage(app.getContentResolver(), new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"),
                "a.png", 1000L);

        sync.setSharePath(song.getParent());

        String upload = uploaded("/v1/metadata/photo ");
        assertTrue(upload, upload.contains("\"dimension\":\"4x4\"") && upload.contains("\"album\":\"Camera\""));
        assertTrue(upload, upload.matches(".*\"taken_time\":\"1970-01-01T.*"));
        String thumbnail = uploaded("/v1/thumbnail/");
        assertTrue(thumbnail, thumbnail.contains("\"thumbnail\":\"") && !thumbnail.contains("nothumbnail"));
    }
}
