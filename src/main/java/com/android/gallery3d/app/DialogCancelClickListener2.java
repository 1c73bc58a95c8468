/*
 * Dialog button handler that cancels the dialog, which also runs any cancel listener set on it.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class DialogCancelClickListener2 implements DialogInterface.OnClickListener
{
	final Gallery host;

    DialogCancelClickListener2( Gallery gallery)
    {
        super();
        host = gallery;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
