package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.TextLabel;
import com.android.gallery3d.ui.ThreadSafeHandler;

import java.util.ArrayList;

/**
 * Shows the items of "media-set-path" one after another, from "photo-index", one every
 * SLIDE_DELAY ms. With "repeat" it starts again after the last item, else it closes there; a touch
 * or Back closes it. Its result is RESULT_OK with the "photo-index" shown last.
 */
public class SlideshowPage extends ActivityState {
    private static final String TAG = "SlideshowPage";
    static final long SLIDE_DELAY = 3000;
    private static final int MSG_NEXT = 1;

    MediaSet mediaSet;
    int index;
    boolean repeat;
    private final Intent resultIntent = new Intent();
    private Handler handler;
    private TextLabel label;

    private final GLView rootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            label.measure(0, 0);
            int w = label.getMeasuredWidth();
            int h = label.getMeasuredHeight();
            int x = (right - left - w) / 2;
            int y = (bottom - top - h) / 2;
            label.layout(x, y, x + w, y + h);
        }

        @Override
        protected boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) pushSelf();
            return true;
        }
    };

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        mediaSet = mActivity.getDataManager().getMediaSet(data.getString("media-set-path"));
        index = data.getInt("photo-index", 0);
        repeat = data.getBoolean("repeat", false);
        label = new TextLabel(mActivity.getAndroidContext(), "", 24, 0xffffffff, 400);
        rootPane.addComponent(label);
        handler = new ThreadSafeHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                case MSG_NEXT:
                    showNext();
                    return;
                default:
                    throw new AssertionError(message.what);
                }
            }
        };
        mediaSet.reload();
        showItem();
    }

    /** Shows the item at index and makes it the result; false when the set has none there. */
    private boolean showItem() {
        ArrayList<MediaItem> items = mediaSet.getMediaItems(index, 1);
        if (items.isEmpty()) return false;
        label.setText(items.get(0).getName(), 24, 0xffffffff, -1, -1, 400, false);
        rootPane.requestLayout();
        resultIntent.putExtra("photo-index", index);
        setResult(Activity.RESULT_OK, resultIntent);
        return true;
    }

    final void showNext() {
        int count = mediaSet.getMediaItemCount();
        if (index + 1 < count) {
            index++;
        } else if (repeat && count > 0) {
            index = 0;
        } else {
            AppLogger.d(TAG, "end of the set at " + index);
            pushSelf();
            return;
        }
        if (showItem()) {
            handler.sendEmptyMessageDelayed(MSG_NEXT, SLIDE_DELAY);
        } else {
            pushSelf();
        }
    }

    @Override
    protected void onStateResumed() {
        setContentPane(rootPane);
        handler.sendEmptyMessageDelayed(MSG_NEXT, SLIDE_DELAY);
    }

    @Override
    protected void onResume() {
        handler.removeMessages(MSG_NEXT);
    }
}
