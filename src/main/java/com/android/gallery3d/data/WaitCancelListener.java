package com.android.gallery3d.data;

import com.android.gallery3d.util.ThreadPool;

/**
 * Cancels a wait: the waiter is taken off its queue, then flagged and woken under its own lock.
 */
class WaitCancelListener implements ThreadPool.CancelListener
{
	final WaitQueue.Waiter waiter ;
	WaitCancelListener(WaitQueue.Waiter waiter)
	{
		this.waiter = waiter;
	}
	
	@Override
	public void cancel()
	{
		waiter.owner.remove(waiter) ;
		synchronized(waiter)
		{
			waiter.cancelled = true ;
			waiter.notifyAll();
		}
	}
}
