/*
 * Hosts a gallery state machine inside a GL-rendered activity and exposes it to pages through the
 * GalleryHost interface. Lifecycle callbacks are forwarded to the lazily created StateManager and
 * to the application's DataManager, each while holding the GL root view's render lock, so the
 * render thread never sees states partway through a change. glRootView is set only by
 * setContentView(int), so a subclass must call it before any lifecycle callback that uses the view
 * runs. onStart shows a no-storage dialog and registers a media-mounted receiver when there is no
 * external cache directory; onStop or dismissNoStorageDialog unregisters the receiver and clears
 * the dialog.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.DataCache;
import com.lenovo.leos.dc.portal.R;

public class AbstractGalleryActivity extends Activity
    implements
        GalleryHost
{
    private GLRootView glRootView;
    private StateManager stateManager;
    private AlertDialog noStorageDialog = null;
    /**
     * The filter and receiver are registered only while noStorageDialog is non-null, so that field
     * tells whether an unregister is needed.
     */
    private final IntentFilter mediaMountedFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
    private final BroadcastReceiver mediaMountReceiver = new ExternalCacheReceiver(this);
    private final RenderLock renderLock = new RenderLock();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Context getAndroidContext() {
        return this;
    }

    @Override
    public DataManager getDataManager() {
        // Assumes the Application object implements GalleryServices; any other application class
        // makes this cast throw ClassCastException.
        return ((GalleryServices) getApplication()).getDataManager();
    }

    @Override
    public GLRoot getRootView() {
        return glRootView;
    }

    /**
     * Synchronized lazy creation gives one StateManager per activity even when first reached from
     * different threads; getStateManager delegates here.
     */
    @Override
    public synchronized StateManager getDetails() {
        if (stateManager == null)
            stateManager = new StateManager(this);
        return stateManager;
    }

    @Override
    public StateManager getStateManager() {
        return getDetails();
    }

    @Override
    public GLRoot getGLRoot() {
        return glRootView;
    }

    @Override
    public DataCache getThreadPool() {
        // Despite the name, returns the application's task manager as a DataCache.
        return ((GalleryServices) getApplication()).getTaskManager();
    }

    public RenderLock getRenderLock() {
        return renderLock;
    }

    /**
     * The null check ties unregistering to the dialog being shown, so a second call, or a call
     * after onStop, does not unregister the receiver twice.
     */
    protected void dismissNoStorageDialog() {
        if (noStorageDialog != null) {
            noStorageDialog.dismiss();
            noStorageDialog = null;
            unregisterReceiver(mediaMountReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are delivered to the states under the render lock, like every other state change
        // in this class.
        glRootView.lockRenderThread();
        try {
            getDetails().notifyActivityResult(requestCode, resultCode, intent);
            return;
        } finally {
            glRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //回调到StateManager
        glRootView.onPause();
        glRootView.lockRenderThread();
        try {
            getDetails().pause();
            getDataManager().pause();
            return;
        } finally {
            glRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //回调到StateManager
        glRootView.lockRenderThread();
        try {
            getDetails().resume();
            getDataManager().resume();
        }
        finally {
            glRootView.unlockRenderThread();
        }
        glRootView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        glRootView.lockRenderThread();
        try {
            // Both the framework state and the state stack are written to the same bundle while
            // rendering is held off.
            super.onSaveInstanceState(bundle);
            getDetails().saveState(bundle);
            return;
        } finally {
            glRootView.unlockRenderThread();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getExternalCacheDir returns null when external storage is not available, which is the
        // only case that shows the dialog.
        if (getExternalCacheDir() == null) {
            FinishOnCancel finishOnCancel = new FinishOnCancel(this);
            CancelClickListener cancelClickListener = new CancelClickListener(this);
            noStorageDialog = (new AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.no_storage_title)
                    .setMessage(R.string.no_storage_sum).setNegativeButton(android.R.string.cancel, cancelClickListener)
                    .setOnCancelListener(finishOnCancel).show();
            // Registered together with the dialog so that a mount broadcast can reach
            // ExternalCacheReceiver while the dialog is up.
            registerReceiver(mediaMountReceiver, mediaMountedFilter);
            return;
        } else {
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors dismissNoStorageDialog so the receiver registered in onStart is not left
        // registered after the activity stops.
        if (noStorageDialog != null) {
            unregisterReceiver(mediaMountReceiver);
            noStorageDialog.dismiss();
            noStorageDialog = null;
            return;
        } else {
            return;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must contain gl_root_view as a GLRootView; otherwise the cast throws, or
        // glRootView stays null and later lifecycle calls fail.
        glRootView = (GLRootView) findViewById(R.id.gl_root_view);
    }

}
