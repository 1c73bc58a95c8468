/*
 * Opens the system Wi-Fi settings screen from the list view's context whenever the view it is
 * attached to is clicked.
 */
package com.android.gallery3d.gadget;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class DeviceListViewWifiClickListener implements View.OnClickListener {
	
	final DeviceListView listView;
	
	DeviceListViewWifiClickListener(DeviceListView listView) {
		this.listView = listView;
	}

	public void onClick(View view) {
		Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		listView.context.startActivity(settingsIntent);
	}

}
