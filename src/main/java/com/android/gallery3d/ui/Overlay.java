package com.android.gallery3d.ui;

/**
 * What a slot view draws its slots with: prepared before the slots of a frame are drawn, told the
 * slot size, and asked which items are selected.
 */
public abstract class Overlay {

    /** Called by the slot view before its slots draw. */
    public void prepare() {
    }

    /** The slots are now width by height. */
    public void onResize(GLCanvas canvas, int width, int height) {
    }

    /** The selection the slots mark, or null. */
    public SelectionManager getSelected() {
        return null;
    }
}
