package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.Utils;

class MimeCheckReceiver extends BroadcastReceiver
{
	final ItemPage owner;

    MimeCheckReceiver( ItemPage page)
    {
        super();
        owner = page;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Rechecked on every broadcast, since installed apps that can edit images may have
		// changed.
		boolean canEdit = Utils.canEditType(context, "image/*");
		owner.canEdit = canEdit;
	}
}
