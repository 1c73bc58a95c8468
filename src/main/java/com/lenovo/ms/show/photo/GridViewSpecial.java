package com.lenovo.ms.show.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.ms.player.photo.ImageItem;
import com.lenovo.ms.player.photo.ImageList;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A scrolling grid of the thumbnails of an ImageList; the data provider draws each cell.
 */
public class GridViewSpecial extends View {
    public interface Listener {
        void onScroll(float position);

        void onImageClicked(int index);

        void onLayoutComplete(boolean changed, int index);

        void onImageTapped(int index);

        void onImageLongPressed(int index);

        boolean onTouchDown(MotionEvent event, int index);

        boolean onFling(MotionEvent begin, MotionEvent end, float velX, float velY);
    }

    public interface IDataProvider {
        void drawItem(Canvas canvas, ImageItem image, Bitmap bitmap, int xPos, int yPos, int w, int h);

        void drawSelectionMark(Canvas canvas, ImageItem image, int xPos, int yPos, int w, int h);

        boolean isSelectionActive();
    }

    private static final int CELL_SIZE = 124;
    private static final int SPACING = 6;

    private Listener listener;
    private ImageList imageList;
    private IDataProvider dataProvider;
    private ImageLoader loader;
    private boolean running;
    private int selectedIndex = -1;
    private final HashMap<Integer, Bitmap> thumbs = new HashMap<Integer, Bitmap>();
    private final HashSet<Integer> requested = new HashSet<Integer>();
    private final GestureDetector gestureDetector;

    public GridViewSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        gestureDetector = new GestureDetector(context, new GridGestureListener());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setImageList(ImageList list) {
        imageList = list;
    }

    public void setDataProvider(IDataProvider provider) {
        dataProvider = provider;
    }

    public void setLoader(ImageLoader imageLoader) {
        loader = imageLoader;
    }

    public void start() {
        running = true;
        requestLayout();
        invalidate();
    }

    /**
     * Stops drawing and loading; the thumbnails of the old list are dropped.
     */
    public void stop() {
        running = false;
        if (loader != null) {
            loader.stop();
        }
        thumbs.clear();
        requested.clear();
    }

    public void onPause() {
        if (loader != null) {
            loader.stop();
        }
        requested.clear();
    }

    private int getColumns() {
        return Math.max(1, (getWidth() - SPACING) / (CELL_SIZE + SPACING));
    }

    private int getCount() {
        return running && imageList != null ? imageList.getCount() : 0;
    }

    private int getMaxScroll() {
        int rows = (getCount() + getColumns() - 1) / getColumns();
        return Math.max(0, rows * (CELL_SIZE + SPACING) + SPACING - getHeight());
    }

    public void scrollToImage(int index) {
        scrollToPosition(getRectForIndex(index).top + getScrollY() - SPACING);
    }

    public void scrollToPosition(float position) {
        scrollTo(0, (int) Math.max(0, Math.min(position, getMaxScroll())));
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    /**
     * The cell of the index, in view coordinates (after scrolling).
     */
    public Rect getRectForIndex(int index) {
        int columns = getColumns();
        int x = SPACING + (index % columns) * (CELL_SIZE + SPACING);
        int y = SPACING + (index / columns) * (CELL_SIZE + SPACING) - getScrollY();
        return new Rect(x, y, x + CELL_SIZE, y + CELL_SIZE);
    }

    /**
     * The grid's visible rectangle on the screen.
     */
    public Rect getDisplayRect() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect;
    }

    private int indexAt(float x, float y) {
        int columns = getColumns();
        int col = (int) (x - SPACING) / (CELL_SIZE + SPACING);
        int row = (int) (y + getScrollY() - SPACING) / (CELL_SIZE + SPACING);
        int index = row * columns + col;
        if (x < SPACING || col >= columns || index < 0 || index >= getCount()) {
            return -1;
        }
        return getRectForIndex(index).contains((int) x, (int) y) ? index : -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listener != null && running) {
            listener.onLayoutComplete(changed, selectedIndex);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0 || dataProvider == null) {
            return;
        }
        int columns = getColumns();
        int firstRow = Math.max(0, (getScrollY() - SPACING) / (CELL_SIZE + SPACING));
        int lastRow = (getScrollY() + getHeight()) / (CELL_SIZE + SPACING);
        for (int index = firstRow * columns; index < Math.min(count, (lastRow + 1) * columns); index++) {
            ImageItem image = imageList.getImageAt(index);
            Bitmap bitmap = thumbs.get(index);
            if (bitmap == null) {
                requestThumb(image, index);
            }
            int x = SPACING + (index % columns) * (CELL_SIZE + SPACING);
            int y = SPACING + (index / columns) * (CELL_SIZE + SPACING);
            dataProvider.drawItem(canvas, image, bitmap, x, y, CELL_SIZE, CELL_SIZE);
            if (dataProvider.isSelectionActive()) {
                dataProvider.drawSelectionMark(canvas, image, x, y, CELL_SIZE, CELL_SIZE);
            }
        }
    }

    private void requestThumb(ImageItem image, int index) {
        if (loader == null || image == null || !requested.add(index)) {
            return;
        }
        loader.getBitmap(image, index, new ImageLoader.LoadedCallback() {
            @Override
            public void run(int i, Bitmap bitmap) {
                if (running && bitmap != null) {
                    thumbs.put(i, bitmap);
                    invalidate();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private final class GridGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null) {
                listener.onTouchDown(e, indexAt(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = indexAt(e.getX(), e.getY());
            if (index != -1 && listener != null) {
                listener.onImageTapped(index);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = indexAt(e.getX(), e.getY());
            if (index != -1 && listener != null) {
                listener.onImageLongPressed(index);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollToPosition(getScrollY() + distanceY);
            if (listener != null) {
                listener.onScroll(getScrollY());
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (listener != null && e1 != null && listener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
            // a fling scrolls on by a quarter second of its speed
            scrollToPosition(getScrollY() - velocityY / 4);
            if (listener != null) {
                listener.onScroll(getScrollY());
            }
            return true;
        }
    }
}
