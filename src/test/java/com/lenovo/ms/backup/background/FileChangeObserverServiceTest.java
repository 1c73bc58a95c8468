package com.lenovo.ms.backup.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.MediaStore;

import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.ui.SyncToHomeActivityTest;
import com.lenovo.ms.webserver.service.TestMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileChangeObserverServiceTest {

    @Before
    public void freshState() {
        BackupTestState.reset();
    }

    @Test
    public void newFileInAWatchedFolderIsQueuedForTheHomeDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        BackupTestState.bindRuntimeServices(app);
        SyncToHomeActivityTest.signIn(app, "alice");
        Robolectric.buildService(FileChangeObserverService.class).create();
        SyncSettings.getInstance().setAudioPath("/sdcard/Music/Mine/:");
        SyncDeviceManager.getInstance().addDevice(SyncToHomeActivityTest.homeComputer("alice", "http://127.0.0.1:1/v1/homesync/"));

        ContentValues song = new ContentValues();
        song.put("_data", "/sdcard/Music/Mine/song.mp3");
        song.put("_size", 3000L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        // an auto backup is running already, so the new file is queued for the next run
        SyncDeviceManager.getInstance().setAutoSyncEnabled(true);
        SharedPreferences counts = app.getSharedPreferences("backup_new_data_count_pc-1", Context.MODE_PRIVATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, counts.getInt("musicCount", 0));

        // what the media scanner does after adding a file
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        for (int i = 0; i < 100 && !SyncDeviceManager.getInstance().isNeedRestart(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, counts.getInt("musicCount", 0));
        assertTrue(SyncDeviceManager.getInstance().isNeedRestart());
    }
}
