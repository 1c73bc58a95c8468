package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The received-files screen the portal menu opens with a folder "path". */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {
    @Test
    public void aPathExtraOpensTheFileListOfThatFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "MagicShare/Receive");
        folder.mkdirs();
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("path", folder.getAbsolutePath())).setup();
        try {
            ActivityState top = controller.get().getStateManager().getTopState();
            assertTrue(top instanceof FileListPage);
            assertEquals("/file_local/files" + folder.getAbsolutePath(), top.getData().getString("media-path"));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void extrasWithoutAPathOpenTheExternalStorage() {
        ActivityController<FileListActivity> controller = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("title", "Received")).setup();
        try {
            ActivityState top = controller.get().getStateManager().getTopState();
            assertEquals("/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath(),
                    top.getData().getString("media-path"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
