/*
 * Saves a new device name from a dialog: the input text, trimmed, is written to the system setting
 * device_name, the host activity refreshes its display, and the dialog closes.
 */
package com.lenovo.ms;

import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

class DeviceNameListener implements android.content.DialogInterface.OnClickListener
{

    DeviceNameListener(RenameDeviceHandler host, EditText nameInput)
    {
        this.host = host;
        this.nameInput = nameInput;
    }

	final EditText nameInput;
	final RenameDeviceHandler host;

	@Override
	public void onClick(DialogInterface dialog, int which)
    {
        // Blank input stores an empty string, which SyncDeviceManager later uses as the name
        // instead of falling back to the model.
        String name = nameInput.getText().toString().trim();
        Settings.System.putString(host.activity.getContentResolver(), "device_name", name);
        host.activity.refreshDeviceName();
        dialog.dismiss();
    }
}
