/*
 * Binds the tapped device entry, then for a remote device sends a permission query and logs the
 * choice, while the local device is bound straight into the list.
 */
package com.android.gallery3d.gadget;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionRequest;

class DeviceListViewItemClickListener implements AdapterView.OnItemClickListener {

	final DeviceListView listView;

	DeviceListViewItemClickListener(DeviceListView listView) {
		this.listView = listView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listView.bindData(listView.adapter.getItem(position));
		// device id "0" stands for the local device
		if (listView.deviceId == null || !listView.deviceId.equals("0")) {
			if (listView.positionListener != null)
				listView.errorCode = listView.positionListener.getPosition() / 1000;
			PermissionRequest request = new PermissionRequest(listView, listView.deviceId, 1, 1, listView.errorCode, listView.connectType);
			listView.deviceFinder.query(request);
			listView.trackDeviceEvent(listView.mediaId, listView.mediaType, listView.deviceId);
		} else {
			listView.bindListView(listView);
		}
	}
}
