package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.webserver.service.TestMediaProvider;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncBackupPathSelectActivityTest {

    private Application app;

    @Before
    public void setUp() {
        BackupTestState.reset();
        app = RuntimeEnvironment.getApplication();
        AppConstant.setApplicationContext(app);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
    }

    private SyncBackupPathSelectActivity open(String type) {
        return Robolectric.buildActivity(SyncBackupPathSelectActivity.class,
                new Intent(app, SyncBackupPathSelectActivity.class).putExtra("type", type)).setup().get();
    }

    @Test
    public void checkedFolderIsStoredAsAudioPath() {
        ContentValues song = new ContentValues();
        song.put("_data", "/sdcard/Music/Mine/song.mp3");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        SyncBackupPathSelectActivity activity = open("audio");
        ListView list = (ListView) activity.findViewById(R.id.lv);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("/sdcard/Music/Mine/", ((TextView) row.findViewById(R.id.item_tv)).getText().toString());
        row.findViewById(R.id.item_cb).performClick();
        activity.findViewById(R.id.bt_confirm).performClick();

        assertEquals(Arrays.asList("/sdcard/Music/Mine/"), SyncSettings.getInstance().getAudioPaths());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMediaTheEmptyTextShows() {
        SyncBackupPathSelectActivity activity = open("video");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_context_layout).getVisibility());
        assertEquals(app.getString(R.string.backup_setting_no_dir_video),
                ((TextView) activity.findViewById(R.id.no_context)).getText().toString());
    }
}
