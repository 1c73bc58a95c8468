/*
 * SlideShowListener that, on each onShow, posts a SlideShowStep to the container's slideHandler
 * for a fixed deadline. The step carries the displayed bitmap, position, repeat flag and listener.
 * Scrolling is refused, the maximum size is 1024 for any input, offsets are shared from
 * SlideShowContainer, and the start is where the second argument is 0.
 */
package com.lenovo.ms.player.photo;

/**
 * Photo Player 幻灯片控制器
 */
class SlideShowController
    implements SlideShowListener
{

    SlideShowController(SlideShowContainer container, long deadline, int position, boolean repeat, PositionListener listener)
    {
        this.container = container;
        this.deadline = deadline;
        this.position = position;
        this.repeat = repeat;
        this.listener = listener;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onScroll(int i, int k)
    {
    }

    @Override
    public void onShow(int i, int k, BitmapDisplayable displayable, boolean flag)
    {
        // The deadline is an absolute time in milliseconds. For example, deadline 10000 at time
        // 9400 waits 600 ms, and a passed deadline clamps to 0.
        long delay = Math.max(0L, deadline - System.currentTimeMillis());
        // Queues the next step for the configured deadline after each shown bitmap, carrying position, repeat and
        // listener forward.
        container.slideHandler.postDelayed(new SlideShowStep(this, displayable, position, repeat, listener), delay);
    }

    @Override
    public int getMaxSize(int i, int k)
    {
        return 1024;
    }

    @Override
    public int[] getOffsets()
    {
        return SlideShowContainer.offsets;
    }

    @Override
    public boolean isScrollable(int i, int k)
    {
        return false;
    }

    @Override
    public boolean isAtStart(int i, int k)
    {
        return k == 0;
    }

    final SlideShowContainer container;
    private final long deadline;
    private final int position;
    private final boolean repeat;
    private final PositionListener listener;
}
