/*
 * On completion, removes the waiter from its owner, then marks it cancelled and wakes all threads
 * waiting on its monitor.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.util.DataCache;

class WaitCancelListener implements DataCache.Callback
{
	final WaitQueue.Waiter waiter ;
	WaitCancelListener(WaitQueue.Waiter waiter)
	{
		this.waiter = waiter;
	}
	
	@Override
	public void onComplete()
	{
		waiter.owner.remove(waiter) ;
		synchronized(waiter)
		{
			waiter.cancelled = true ;
			waiter.notifyAll();
		}
	}
}
