/*
 * Callbacks for slideshow start, scroll and bitmap display, plus queries by index pair for maximum
 * size, scrollability and being at the start, and shared offsets.
 */
package com.lenovo.ms.player.photo;

interface SlideShowListener
{

    public abstract void onStart();

    public abstract void onScroll(int i, int j);

    public abstract void onShow(int i, int j, BitmapDisplayable displayable, boolean flag);

    public abstract int getMaxSize(int i, int j);

    public abstract int[] getOffsets();

    public abstract boolean isScrollable(int i, int j);

    public abstract boolean isAtStart(int i, int j);
}
