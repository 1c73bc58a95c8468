package com.android.gallery3d.ui;

/**
 * One cell's content in a ScrollView2, drawn centred on the position the view placed it at.
 */
public abstract class Slot {

    /** Draws the slot for the given pass; true asks for another frame. */
    public abstract boolean render(GLCanvas canvas, int pass);

    /** The height the slot draws at. */
    public int getSlotHeight() {
        return 0;
    }
}
