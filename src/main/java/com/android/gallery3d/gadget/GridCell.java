package com.android.gallery3d.gadget;

/**
 * A place on ArcPage's arc: the bounds a device item is laid out in, and its slot number.
 */
class GridCell {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int position;

    GridCell(int left, int top, int right, int bottom, int position) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.position = position;
    }

    int getLeft() {
        return left;
    }

    int getTop() {
        return top;
    }

    int getRight() {
        return right;
    }

    int getBottom() {
        return bottom;
    }

    int getPosition() {
        return position;
    }
}
