/*
 * Browses a directory by starting a FileListPage on the inherited StateManager, with the directory
 * encoded in a media path. Back presses and destruction go through the state stack while the
 * render lock is held. Pause and resume also report to two usage-reporting singletons after the
 * base class has paused or resumed its states.
 */
package com.android.gallery3d.app;

import android.os.Bundle;
import android.os.Environment;

import com.android.gallery3d.ui.GLRoot;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

public final class FileListActivity extends AbstractGalleryActivity {

    private void openPath(String path) {
        Bundle bundle = new Bundle();
        // The absolute path is appended directly, so "/sdcard/DCIM" becomes
        // "/file_local/files/sdcard/DCIM"; a relative "path" extra would join with no slash.
        bundle.putString("media-path", (new StringBuilder("/file_local/files")).append(path).toString());
        getDetails().startState(FileListPage.class, bundle);
    }

    @Override
    public void onBackPressed() {
        GLRoot glroot = getRootView();
        glroot.lockRenderThread();
        try {
            // The state stack decides what back does, under the render lock like every other state
            // change.
            getDetails().onBackPressed();
        } finally {
            glroot.unlockRenderThread();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before openPath: the base class finds the GL root view here, and the states
        // need it.
        setContentView(R.layout.msview_main);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        Bundle extras = getIntent().getExtras();
        // When extras carry a "path", it replaces the external storage default.
        if (extras != null) path = extras.getString("path", path);
        openPath(path);
    }

    @Override
    public void onDestroy() {
        // The framework teardown runs first, then all states are destroyed while rendering is
        // locked.
        super.onDestroy();
        GLRoot glroot = getRootView();
        glroot.lockRenderThread();
        try {
            getDetails().destroy();
        } finally {
            glroot.unlockRenderThread();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MagicViewReporter.getInstance().onPause(this);
        LpsReaper.getInstance().pause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MagicViewReporter.getInstance().onResume(this);
        LpsReaper.getInstance().resume(this);
    }
}
