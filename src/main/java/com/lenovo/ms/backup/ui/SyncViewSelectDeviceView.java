/*
 * Lets the user pick one of the PC devices known to MagicShareServerManager, shown as pages in a
 * ViewFlow with previous and next buttons and a device count. The devices list is read once at
 * construction and then edited in place by the add and remove callbacks. These post message 0 to
 * selectHandler when devices remain and message 1 when the list ends up empty, and refresh posts 1
 * too when it finds no devices. selectedIndex follows the flow's position and is reset when it
 * falls past the end.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.util.List;

import org.taptwo.android.widget.ViewFlow;

public class SyncViewSelectDeviceView extends SyncViewBaseView {

    private SyncDeviceAdapter deviceAdapter;
    private Button connectButton = null;
    /**
     * Obtained once from getPcDevices and modified directly by onDeviceAdded and onDeviceRemoved.
     */
    List<MagicDevice> devices;
    /**
     * Position of the shown device, copied from deviceFlow; refresh resets it to 0 when it is past
     * the end of the list.
     */
    int selectedIndex = 0;
    ViewFlow deviceFlow;
    private TextView deviceCountView = null;
    private ImageButton prevButton = null;
    private ImageButton nextButton = null;

    Handler selectHandler = new SelectDeviceHandler(this);

    @Override
    public int getViewType() {
        return 3;
    }

    public SyncViewSelectDeviceView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autosync_sync_activity_select_device_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        devices = MagicShareServerManager.getInstance().getPcDevices();
        deviceFlow = (ViewFlow) findViewById(R.id.viewflow);
        prevButton = (ImageButton)findViewById(R.id.prev_device);
        prevButton.setOnClickListener(new PreviousDeviceClickListener(this));
        nextButton = (ImageButton)findViewById(R.id.next_device);
        nextButton.setOnClickListener(new NextDeviceClickListener(this));
        connectButton = (Button)findViewById(R.id.connectButton);
        deviceCountView =(TextView)findViewById(R.id.device_count);
        connectButton.setOnClickListener(new SelectDeviceConfirmClickListener(this));
        refresh();
    }

    /**
     * Reads the flow position, then disables previous on the first device and next on the last.
     * Example: with 3 devices at position 2, previous is enabled and next disabled; with 1 device
     * both are disabled, and refresh also hides them.
     */
    final void updateNavButtons() {
        selectedIndex = deviceFlow.getSelectedItemPosition();
        if (selectedIndex == 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }
        if (selectedIndex >= devices.size() - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }

    @Override
    public void onDeviceAdded(MagicDevice sender) {
        // Ignores devices the server manager does not report as available, and devices whose ID is
        // already listed, so this path adds no duplicates.
        if(MagicShareServerManager.getInstance().isPcDeviceAvailable(sender)) {
            for(int i = 0 ; i < devices.size(); i++) {
                if(devices.get(i).getDeviceId().equals(sender.getDeviceId())) {
                    return;
                }
            }
            devices.add(sender);
            selectHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onDeviceRemoved(MagicDevice sender) {
        // Saves the flow position first so refresh can reuse or reset it. Entries matching the
        // sender's ID are removed, and a message is posted only if something was removed: 1 if the
        // list is now empty, otherwise 0.
        selectedIndex = deviceFlow.getSelectedItemPosition();
        boolean removed = false;
        for(int i = 0 ; i < devices.size(); i++) {
            if(devices.get(i).getDeviceId().equals(sender.getDeviceId())) {
                devices.remove(i);
                removed = true;
            }
        }
        if(removed) {
            if(devices.isEmpty()) {
                selectHandler.sendEmptyMessage(1);
            }else {
                selectHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Builds a fresh adapter on each call and restores the page at selectedIndex. Example: if the
     * list shrinks from 3 to 2 while the index is 2, the index becomes 0. An empty list posts
     * message 1 and returns before touching the flow. Any exception is printed and the rest of the
     * update is skipped.
     */
    @Override
    public void refresh() {
        try {
            if(devices.isEmpty()) {
                selectHandler.sendEmptyMessage(1);
                return;
            }
            deviceAdapter = new SyncDeviceAdapter(activity, devices);
            if (selectedIndex >= devices.size()) {
                selectedIndex = 0;
            }
            deviceFlow.setAdapter(deviceAdapter, selectedIndex);

            deviceCountView.setText("" + devices.size());
            // With one device, the nav buttons are removed from the layout entirely.
            if (devices.size() == 1) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            updateNavButtons();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceChanged(MagicDevice sender) {
    }

}
