package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The photo viewer over the "Trip" album of the fake media store (newest first: items 4, 5). */
@RunWith(RobolectricTestRunner.class)
public class ItemPageTest {
    private ActivityController<Gallery> controller;
    private Gallery gallery;
    private ItemPage viewer;

    @Before
    public void openViewer() throws Exception {
        controller = AlbumPage2Test.startGallery();
        gallery = controller.get();
        Bundle data = new Bundle();
        data.putString("media-set-path", "/local/image/20");
        data.putString("media-item-path", "/local/image/item/4");
        data.putInt("index-hint", 0);
        gallery.getStateManager().startState(ItemPage.class, data);
        viewer = (ItemPage) gallery.getStateManager().getTopState();
        AlbumPage2Test.settle(gallery);
    }

    /** The download runs on the thread pool; its result comes back through the page's handler. */
    private static void waitForResult(CloudDownloadPage download) throws InterruptedException {
        download.task.waitDone();
        for (int i = 0; i < 200 && download.resultDialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void theSlideshowStartsFromTheMenuAndTheViewerTakesItsIndex() {
        // the title bar's slideshow button (action 0)
        new MenuItemClickListener(viewer).onAction(0);
        SlideshowPage slideshow = (SlideshowPage) gallery.getStateManager().getTopState();
        assertEquals(0, slideshow.index);
        assertTrue(slideshow.repeat);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlideshowPage.SLIDE_DELAY));
        assertEquals(1, slideshow.index);
        gallery.onBackPressed();

        assertSame(viewer, gallery.getStateManager().getTopState());
        AlbumPage2Test.settle(gallery);
        assertEquals(1, viewer.currentIndex);
        assertEquals(1, viewer.resultIntent.getIntExtra("index-hint", -1));
        assertEquals("/local/image/item/5", viewer.resultIntent.getStringExtra("media-item-path"));

        // the title bar's back button (action 5) leaves the viewer
        new MenuItemClickListener(viewer).onAction(5);
        assertTrue(gallery.getStateManager().getTopState() instanceof AlbumPage2);
    }

    /** A tap on the second thumbnail of the strip shows that photo. */
    @Test
    public void theStripMovesTheViewer() {
        viewer.actionBar.layout(0, 700, 480, 800);
        AlbumPage2Test.settle(gallery);
        long now = SystemClock.uptimeMillis();
        viewer.actionBar.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 113, 44, 0));
        viewer.actionBar.onTouch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 113, 44, 0));
        AlbumPage2Test.settle(gallery);

        assertEquals(1, viewer.currentIndex);
        assertEquals("/local/image/item/5", viewer.resultIntent.getStringExtra("media-item-path"));
    }

    @Test
    public void theDownloadButtonCopiesThePhotoIntoTheDownloadFolderAndTheDialogLeaves() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "MagicShare");
        ShadowStatFs.registerStats(folder, 1000, 1000, 1000);
        new MenuItemClickListener(viewer).onAction(1);
        CloudDownloadPage download = (CloudDownloadPage) gallery.getStateManager().getTopState();
        assertEquals("/local/image/item/4", download.getData().getString("media-item-path"));

        waitForResult(download);
        assertTrue(download.result.success);
        File copy = new File(download.result.path);
        assertEquals(new File(folder, "t1.png"), copy);
        assertTrue(copy.length() > 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(viewer, gallery.getStateManager().getTopState());
    }

    /** No room in the download folder: nothing is written and the gallery warns (DOWNLOAD_NO_SPACE). */
    @Test
    public void aDownloadWithoutRoomFailsAndTheGalleryWarns() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "MagicShare");
        ShadowStatFs.registerStats(folder, 1000, 0, 0);
        // past the gallery's five-second warning throttle
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        new MenuItemClickListener(viewer).onAction(1);
        CloudDownloadPage download = (CloudDownloadPage) gallery.getStateManager().getTopState();

        waitForResult(download);
        assertFalse(download.result.success);
        assertFalse(new File(folder, "t1.png").exists());
        assertEquals(gallery.getString(R.string.msview_no_space), ShadowToast.getTextOfLatestToast());
        assertEquals(gallery.getString(R.string.msview_download_failed),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
