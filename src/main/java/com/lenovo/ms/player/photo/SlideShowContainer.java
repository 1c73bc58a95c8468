package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * The slide show view: shows the images one after the other, 2 seconds each.
 */
class SlideShowContainer extends ImageViewTouchBase {
    static final int[] offsets = {0, 1, -1};

    final Handler slideHandler = new Handler();
    private final ViewImage viewImage;
    private ImageLoader loader;
    private ImageLoadSession session;
    private ImageList list;
    private boolean running;

    SlideShowContainer(ViewImage viewImage, ImageCache cache) {
        super(viewImage);
        this.viewImage = viewImage;
        setImageCache(cache);
        setVisibility(GONE);
    }

    void setSources(ImageLoader loader, ImageLoadSession session, ImageList list) {
        this.loader = loader;
        this.session = session;
        this.list = list;
    }

    void prepare() {
        clear();
    }

    void startSlideShow(int index, boolean repeat, PositionListener listener) {
        slideHandler.removeCallbacksAndMessages(null);
        running = true;
        showAt(new SlideShowController(this, System.currentTimeMillis() + 2000L, index, repeat, listener), index);
    }

    /**
     * Stops the show; the callback, if any, is run once it has stopped.
     */
    void stopSlideShow(SlideShowStopCallback callback) {
        running = false;
        slideHandler.removeCallbacksAndMessages(null);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Called by a SlideShowStep: the next image, or the first again when repeating.
     */
    void advance(int position, boolean repeat, PositionListener listener) {
        if (!running || list == null) {
            return;
        }
        int next = position + 1;
        if (next >= list.getCount()) {
            if (!repeat) {
                running = false;
                return;
            }
            next = 0;
        }
        if (listener != null) {
            listener.onPositionChanged(next);
        }
        showAt(new SlideShowController(this, System.currentTimeMillis() + 2000L, next, repeat, listener), next);
    }

    private void showAt(final SlideShowController controller, final int index) {
        if (list == null || index < 0 || index >= list.getCount()) {
            return;
        }
        Bitmap cached = imageCache == null ? null : imageCache.getBitmap(index);
        if (cached != null) {
            show(controller, index, new RotateBitmap(cached, list.getImageAt(index).getRotation()));
        } else if (loader != null) {
            loader.loadImage(index, new ImageLoadCallback(viewImage) {
                @Override
                void onImageLoaded(int i, RotateBitmap bitmap) {
                    if (imageCache != null) {
                        imageCache.put(i, bitmap.getBitmap());
                    }
                    show(controller, i, bitmap);
                }
            }, list, session);
        }
    }

    private void show(SlideShowController controller, int index, RotateBitmap bitmap) {
        if (!running) {
            return;
        }
        BitmapDisplayable displayable = new BitmapDisplayable(index, bitmap);
        slideHandler.post(new BaseShowRunnable(this, displayable, true));
        controller.onShow(0, index, displayable, false);
    }
}
