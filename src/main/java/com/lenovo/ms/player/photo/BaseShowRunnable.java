/*
 * Wraps an ImageViewTouchBase, a BitmapDisplayable and an animate flag so that the setDisplayable
 * call can be posted and run later.
 */
package com.lenovo.ms.player.photo;

/**
 * 把图片交给 ImageViewTouchBase 显示
 */
class BaseShowRunnable
    implements Runnable
{

    BaseShowRunnable(ImageViewTouchBase view, BitmapDisplayable item, boolean animate)
    {
        this.view = view;
        this.item = item;
        this.animate = animate;
    }

    @Override
    public void run()
    {
        view.setDisplayable(item, animate);
    }

    final ImageViewTouchBase view;
    private final BitmapDisplayable item;
    private final boolean animate;
}
