/*
 * Handler tied to the GL root that turns message 1 into ItemPage.onRefresh; any other code throws
 * AssertionError.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class RefreshHandler extends ThreadSafeHandler
{
	final ItemPage owner;

    RefreshHandler( ItemPage page, GLRoot glRoot)
    {
        super(glRoot);
        owner = page;
    }

	@Override
	public void handleMessage(Message message) {
		switch(message.what) {
		case 1:
			owner.onRefresh();
			return;
		default:
			throw new AssertionError(message.what);
		}
	}
}
