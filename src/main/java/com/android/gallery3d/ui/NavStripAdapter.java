package com.android.gallery3d.ui;

import android.content.Context;

/**
 * The overlay of a thumbnail strip: its selection holds the one item the strip highlights (see
 * GridView2.highlightSlot).
 */
public class NavStripAdapter extends Overlay {
    private final SelectionManager highlight;

    public NavStripAdapter(Context context) {
        highlight = new SelectionManager(null, false);
    }

    @Override
    public SelectionManager getSelected() {
        return highlight;
    }
}
