package com.android.gallery3d.ui;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A drop-down list of text entries, one per string resource, shown at a given point of the root
 * view. The selected entry is drawn highlighted. Choosing an entry selects it, hides the menu and
 * tells the listener.
 */
public class PopupMenu extends GLView {
    private static final int ITEM_WIDTH = 200;
    private static final int ITEM_HEIGHT = 56;
    private static final int BACKGROUND_COLOR = 0xfff5f5f5;
    private static final int HIGHLIGHT_COLOR = 0xfff2991b;
    private static final int DIVIDER_COLOR = 0xffbebebe;

    private final Context context;
    private final ArrayList<IconLabel> items = new ArrayList<IconLabel>();
    private MenuItemListener listener;
    private int selectedIndex = -1;
    private int pressedIndex = -1;

    public PopupMenu(Context context) {
        this.context = context;
    }

    public void clear() {
        clearChildren();
        items.clear();
        selectedIndex = -1;
        pressedIndex = -1;
        requestLayout();
    }

    /** Adds an entry showing the string resId; the entry's id is resId. */
    public void addItem(int resId) {
        IconLabel item = new IconLabel(context, ITEM_WIDTH, resId);
        item.padding.set(20, 0, 10, 0);
        items.add(item);
        addComponent(item);
        requestLayout();
    }

    public void setListener(MenuItemListener listener) {
        this.listener = listener;
    }

    /** Highlights entry index; an index out of range highlights none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index >= 0 && index < items.size() ? index : -1;
        for (int i = 0, n = items.size(); i < n; i++)
            items.get(i).setSelectedState(i == selectedIndex);
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Places the menu's top left corner at (x, y), sized to its entries. */
    public void setPosition(int x, int y) {
        layout(x, y, x + ITEM_WIDTH, y + ITEM_HEIGHT * items.size());
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        pressedIndex = -1;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0, n = items.size(); i < n; i++)
            items.get(i).layout(0, i * ITEM_HEIGHT, right - left, (i + 1) * ITEM_HEIGHT);
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
        int highlight = pressedIndex >= 0 ? pressedIndex : selectedIndex;
        if (highlight >= 0)
            canvas.fillRect(0, highlight * ITEM_HEIGHT, getWidth(), ITEM_HEIGHT, HIGHLIGHT_COLOR);
        for (int i = 1, n = items.size(); i < n; i++)
            canvas.fillRect(0, i * ITEM_HEIGHT, getWidth(), 1, DIVIDER_COLOR);
        super.onRender(canvas);
    }

    private int indexAt(float x, float y) {
        if (x < 0 || x >= getWidth() || y < 0)
            return -1;
        int index = (int) (y / ITEM_HEIGHT);
        return index < items.size() ? index : -1;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        int index = indexAt(event.getX(), event.getY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressedIndex = index;
            invalidate();
            return index >= 0;
        case MotionEvent.ACTION_MOVE:
            if (index != pressedIndex) {
                pressedIndex = -1;
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (pressedIndex >= 0 && index == pressedIndex) {
                IconLabel item = items.get(index);
                setSelectedIndex(index);
                hide();
                if (listener != null)
                    listener.onItemSelected(item);
            }
            pressedIndex = -1;
            return true;
        case MotionEvent.ACTION_CANCEL:
            pressedIndex = -1;
            invalidate();
            return true;
        }
        return false;
    }
}
