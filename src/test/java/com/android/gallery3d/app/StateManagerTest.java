package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.leos.dc.portal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

/** The page stack of a gallery activity, driven through the activity's own lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class StateManagerTest {
    static final List<String> calls = new ArrayList<String>();

    /** A gallery activity with the gallery layout; the tests choose whether storage is there. */
    public static class HostActivity extends AbstractGalleryActivity {
        static boolean storage = true;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.msview_main);
            if (savedInstanceState != null) getStateManager().restoreFromState(savedInstanceState);
        }

        @Override
        public void onBackPressed() {
            getGLRoot().lockRenderThread();
            try {
                getStateManager().onBackPressed();
            } finally {
                getGLRoot().unlockRenderThread();
            }
        }

        @Override
        public File getExternalCacheDir() {
            return storage ? getCacheDir() : null;
        }
    }

    public static class Page extends ActivityState {
        String saved;

        private void log(String what) {
            calls.add(getClass().getSimpleName() + "." + what);
        }

        @Override
        protected void onCreateState(Bundle data, Bundle storedState) {
            log("create:" + data.getString("name"));
            if (storedState != null) saved = storedState.getString("saved");
        }

        @Override
        protected void onStateResumed() {
            log("resume");
        }

        @Override
        protected void onResume() {
            log("pause");
        }

        @Override
        protected void onPause() {
            log("destroy");
        }

        @Override
        protected void onSaveState(Bundle state) {
            state.putString("saved", "kept");
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            log("result:" + requestCode + "," + resultCode + "," + data.getStringExtra("picked"));
        }
    }

    public static class PageA extends Page {}

    public static class PageB extends Page {}

    public static class PickerPage extends Page {}

    private static Bundle named(String name) {
        Bundle data = new Bundle();
        data.putString("name", name);
        return data;
    }

    private final List<ActivityController<HostActivity>> started =
            new ArrayList<ActivityController<HostActivity>>();

    private ActivityController<HostActivity> start(Bundle saved) {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        started.add(controller);
        return saved == null ? controller.setup() : controller.setup(saved);
    }

    @Before
    public void reset() {
        calls.clear();
        HostActivity.storage = true;
    }

    /** Destroying the activities ends their GL threads. */
    @After
    public void destroyActivities() {
        for (ActivityController<HostActivity> controller : started) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    @Test
    public void pagesStartSwitchReturnResultsAndBackFinishesTheActivity() {
        HostActivity activity = start(null).get();
        StateManager states = activity.getStateManager();

        states.startState(PageA.class, named("a"));
        ActivityState a = states.getTopState();
        states.switchState(a, PageB.class, named("b"));
        ActivityState b = states.getTopState();
        states.startStateForResult(PickerPage.class, 7, named("picker"));
        ActivityState picker = states.getTopState();
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("picked", "x"));

        activity.onBackPressed();
        assertSame(b, states.getTopState());
        activity.onBackPressed();

        assertEquals(java.util.Arrays.asList(
                "PageA.create:a", "PageA.resume",
                "PageA.pause", "PageA.destroy", "PageB.create:b", "PageB.resume",
                "PageB.pause", "PickerPage.create:picker", "PickerPage.resume",
                "PickerPage.pause", "PickerPage.destroy", "PageB.result:7,-1,x", "PageB.resume"),
                calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityPauseAndResumeReachOnlyTheTopPage() {
        ActivityController<HostActivity> controller = start(null);
        StateManager states = controller.get().getStateManager();
        states.startState(PageA.class, named("a"));
        states.startState(PageB.class, named("b"));
        calls.clear();

        controller.pause();
        controller.resume();

        assertEquals(java.util.Arrays.asList("PageB.pause", "PageB.resume"), calls);
    }

    @Test
    public void destroyingResumedPagesPausesTheTopOneFirst() {
        HostActivity activity = start(null).get();
        StateManager states = activity.getStateManager();
        states.startState(PageA.class, named("a"));
        states.startState(PageB.class, named("b"));
        calls.clear();

        states.destroy();

        assertEquals(java.util.Arrays.asList("PageB.pause", "PageB.destroy", "PageA.destroy"), calls);
        assertNull(states.getTopState());
    }

    @Test
    public void pagesSurviveSaveAndRestore() {
        ActivityController<HostActivity> controller = start(null);
        StateManager states = controller.get().getStateManager();
        states.startState(PageA.class, named("a"));
        states.startState(PageB.class, named("b"));
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);

        HostActivity restored = start(saved).get();

        Page top = (Page) restored.getStateManager().getTopState();
        assertTrue(top instanceof PageB);
        assertEquals("b", top.getData().getString("name"));
        assertEquals("kept", top.saved);
        restored.onBackPressed();
        assertTrue(restored.getStateManager().getTopState() instanceof PageA);
    }

    @Test
    public void noStorageDialogShowsUntilStorageIsMounted() {
        HostActivity.storage = false;
        HostActivity activity = start(null).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        HostActivity.storage = true;
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheNoStorageDialogFinishesTheActivity() {
        HostActivity.storage = false;
        HostActivity activity = start(null).get();

        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
    }
}
