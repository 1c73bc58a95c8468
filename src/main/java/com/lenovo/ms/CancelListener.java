/*
 * Dialog button handler that cancels the dialog it is attached to, so any cancel listener on that
 * dialog also runs.
 */
package com.lenovo.ms;

import android.content.DialogInterface;

class CancelListener
    implements android.content.DialogInterface.OnClickListener
{

    CancelListener(RenameDeviceHandler host)
    {
    	this.host = host;
    }

    final RenameDeviceHandler host;

	@Override
	public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
