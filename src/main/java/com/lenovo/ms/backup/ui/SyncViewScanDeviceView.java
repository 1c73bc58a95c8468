/*
 * Screen shown while searching for devices. At construction it inflates its layout, shows the
 * account user name from PsAuthenServiceL, and starts a ScanThread given this view.
 * ScanDeviceHandler, held in scanHandler, maps messages to updateView or to switching the activity
 * to view 4 or 3. The device callbacks and refresh have empty bodies.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncViewScanDeviceView extends SyncViewBaseView {

    boolean running = true;
    int scanStep = 0;

    private TextView userNameView = null;

    Handler scanHandler = new ScanDeviceHandler(this);

    public SyncViewScanDeviceView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autosync_sync_activity_scan_device_view, null);

        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        userNameView = (TextView)findViewById(R.id.lenovo_id);
        userNameView.setText(PsAuthenServiceL.getUserName(activity));
        ScanThread scanThread = new ScanThread(this);
        scanThread.start();
    }

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Called by ScanDeviceHandler for message 0; its body is empty.
     */
    final void updateView() {
    }

    @Override
    public void onDeviceAdded(MagicDevice sender) {
    }

    /**
     * Clears running and drops the activity reference held by this view.
     */
    @Override
    public void release() {
        running = false;
        activity = null;
    }

    @Override
    public void onDeviceRemoved(MagicDevice sender) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onDeviceChanged(MagicDevice sender) {
    }
}
