/*
 * Handles a tap on a device row in DeviceListView: it reports the chosen item, records its device
 * type and the current play position in seconds, queries the permission manager with a
 * PermissionRequest built from those view fields, logs a "preview2playto" event and then calls the
 * parent panel's clickHandle.
 */
package com.lenovo.ms.player.gadget;

import android.view.View;
import android.widget.AdapterView;

import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionRequest;

class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceListView view;

    DeviceListItemClickListener(DeviceListView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        view.onDeviceItemSelected(view.adapter.getItem(position));
        view.deviceType = ((BaseDeviceListLayout.DeviceItem) view.adapter
                .getItem(position)).getDevice().getType();
        // getPosition() is divided by 1000 and truncated, e.g. 125400 becomes 125; with no listener the
        // earlier seekPosition is kept.
        if (view.positionListener != null)
            view.seekPosition = view.positionListener.getPosition() / 1000;
        // The request reads deviceId, seekPosition and networkScope from the view, so seekPosition
        // has to be updated before this line.
        PermissionRequest request = new PermissionRequest(view,
                view.deviceId, 2, 2, view.seekPosition, view.networkScope);
        view.permissionManager.query(request);
        view.trackUserEvent(view.mediaUri, view.mediaType, view.deviceId,
                "preview2playto");
        ((DeviceListPanel) (view.getParent())).clickHandle();
    }

}
