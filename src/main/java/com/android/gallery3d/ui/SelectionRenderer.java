package com.android.gallery3d.ui;

import android.content.Context;

/**
 * The overlay a page hands its slot view: the slots mark the items its SelectionManager reports
 * as selected.
 */
public class SelectionRenderer extends Overlay {
    private final SelectionManager selectionManager;

    public SelectionRenderer(Context context, SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @Override
    public SelectionManager getSelected() {
        return selectionManager;
    }
}
