/*
 * Shows the backup status of the first online device while automatic sync is on. refresh is the
 * single redraw path: it updates the name, last sync time and online state, then either renders
 * dataCounts or, when the map is empty, shows a computing state and starts an OpenedDataLoader.
 * Device add, remove and change events post message 0 to syncHandler instead of redrawing
 * directly. The constructor binds to the first online device or, when there is none, asks the
 * activity for view 0.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncViewRelatedDeviceAutoSyncOpenedView extends SyncViewBaseView {
    /**
     * First online device at construction; refresh reads its device and lastSyncTime on every
     * call.
     */
    SyncTaskState boundDevice;

    ImageView connectStateIcon = null;
    TextView deviceAlias = null;
    ImageView notOnlineSymbol = null;
    TextView syncDataInfo = null;
    TextView targetDeviceState = null;
    TextView syncDataDetail = null;
    TextView lastSyncTime = null;
    ImageButton settingButton = null;
    Button manualSyncButton = null;
    ImageView needBackupLine = null;
    ImageView noNeedBackupLine = null;
    /**
     * Counts keyed by data type 1 to 3. Empty means not yet computed, and refresh clears the map
     * after rendering, so each result is shown once.
     */
    Map<Integer, Integer> dataCounts = new HashMap<Integer, Integer>();

    private boolean running = true;

    static private final int[] dataDetailStrings = {0, R.string.sync_backup_data_detail_music,
            R.string.sync_backup_data_detail_video, R.string.sync_backup_data_detail_photo};

    /**
     * A time of 0 gives an empty string. Otherwise a system 24-hour setting selects the fixed
     * pattern, and any other setting uses the app's sync_time_format pattern.
     */
    private String formatTime(long time) {
        if (time == 0) {
            return "";
        }
        String timeFormat = Settings.System
                .getString(activity.getContentResolver(), Settings.System.TIME_12_24);

        SimpleDateFormat sdf;
        if (timeFormat != null && timeFormat.equals("24"))
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        else
            sdf = new SimpleDateFormat(AppConstant.getApplicationContext().getResources()
                    .getString(R.string.sync_time_format));

        return sdf.format(new Date(time));
    }

    @Override
    public int getViewType() {
        return 1;
    }

    /**
     * Device callbacks post message 0 here rather than touching widgets on the calling thread.
     */
    Handler syncHandler = new OpenedViewHandler(this);

    @Override
    public void onDeviceAdded(MagicDevice sender) {
        syncHandler.sendEmptyMessage(0);
    }

    @Override
    public void release() {
        running = false;
    }

    @Override
    public void onDeviceRemoved(MagicDevice sender) {
        syncHandler.sendEmptyMessage(0);
    }

    /**
     * When the bound device is not among the current PC devices, this view hides the connect icon
     * and disables the manual sync button without hiding it; there is no pause flag, so every call
     * redraws.
     */
    @Override
    public void refresh() {
        deviceAlias.setText(boundDevice.device.getName());
        lastSyncTime.setText(getResources().getString(R.string.sync_title)
                + formatTime(boundDevice.lastSyncTime));
        if (containsDevice(boundDevice.device.getDeviceId())) {
            connectStateIcon.setVisibility(View.VISIBLE);
            notOnlineSymbol.setVisibility(View.INVISIBLE);
            targetDeviceState.setVisibility(View.INVISIBLE);
            manualSyncButton.setEnabled(true);
        } else {
            connectStateIcon.setVisibility(View.INVISIBLE);
            notOnlineSymbol.setVisibility(View.VISIBLE);
            targetDeviceState.setVisibility(View.VISIBLE);
            manualSyncButton.setEnabled(false);
        }
        // Empty counts: show the computing text, hide the details and button, and start a loader
        // thread bound to this view.
        if (dataCounts.isEmpty()) {
            syncDataInfo.setText(R.string.sync_computing);
            syncDataDetail.setVisibility(View.INVISIBLE);
            manualSyncButton.setVisibility(View.INVISIBLE);
            needBackupLine.setVisibility(View.INVISIBLE);
            noNeedBackupLine.setVisibility(View.VISIBLE);
            OpenedDataLoader task = new OpenedDataLoader(this);
            task.start();
        } else {
            if (hasAnyData(dataCounts)) {
                syncDataInfo.setText(R.string.sync_exist_data_need_to_backup);
                String info = "";
                // Joins types 3 down to 1 with a comma and a space. Example: {2:7, 1:1} gives the
                // video text with 7, then the music text with 1.
                for (int i = dataDetailStrings.length - 1; i > 0; i--) {
                    if (dataCounts.containsKey(i)) {
                        int count = dataCounts.get(i);
                        if (!info.isEmpty()) {
                            info += ", ";
                            info += getResources().getString(dataDetailStrings[i], count);
                        } else {
                            info += getResources().getString(dataDetailStrings[i], count);
                        }
                    }
                }
                syncDataDetail.setText(info);
                syncDataDetail.setVisibility(View.VISIBLE);
                manualSyncButton.setVisibility(View.VISIBLE);
                needBackupLine.setVisibility(View.VISIBLE);
                noNeedBackupLine.setVisibility(View.INVISIBLE);
            } else {
                syncDataInfo.setText(R.string.sync_no_data_need_to_backup);
                syncDataDetail.setVisibility(View.INVISIBLE);
                manualSyncButton.setVisibility(View.INVISIBLE);
                needBackupLine.setVisibility(View.INVISIBLE);
                noNeedBackupLine.setVisibility(View.VISIBLE);
            }
            // Cleared after rendering, so the next refresh shows the computing state again and
            // starts a new loader.
            dataCounts.clear();
        }
    }

    /**
     * True if any count exceeds zero; all zeros lead to the nothing-to-back-up text.
     */
    private boolean hasAnyData(Map<Integer, Integer> counts) {
        for (Integer c : counts.values()) {
            if (c.intValue() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceChanged(MagicDevice sender) {
        syncHandler.sendEmptyMessage(0);
    }

    /**
     * Linear ID match against MagicShareServerManager's PC device list; the ID must be non-null.
     */
    private boolean containsDevice(String targatDeviceId) {
        List<MagicDevice> devices = MagicShareServerManager.getInstance().getPcDevices();
        for (int i = 0; i < devices.size(); i++) {
            if (targatDeviceId.equals(devices.get(i).getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Widgets and listeners are set up only when an online device exists. The closing refresh runs
     * with empty counts, so the first screen shows the computing state.
     */
    public SyncViewRelatedDeviceAutoSyncOpenedView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autosync_sync_activity_related_device_autosync_open_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        if (SyncDeviceManager.getInstance().getOnlineDevices().isEmpty()) {
            activity.showView(0);
        } else {
            boundDevice = SyncDeviceManager.getInstance().getOnlineDevices().get(0);

            connectStateIcon = (ImageView) findViewById(R.id.device_connect_state);
            deviceAlias = (TextView) findViewById(R.id.device_alias);
            notOnlineSymbol = (ImageView) findViewById(R.id.device_not_online_symbol);
            syncDataInfo = (TextView) findViewById(R.id.sync_data_info);
            targetDeviceState = (TextView) findViewById(R.id.target_device_state);
            syncDataDetail = (TextView) findViewById(R.id.sync_data_detail);
            lastSyncTime = (TextView) findViewById(R.id.last_sync_time);
            needBackupLine = (ImageView) findViewById(R.id.need_backup_line);
            noNeedBackupLine = (ImageView) findViewById(R.id.no_need_backup_line);

            settingButton = (ImageButton) findViewById(R.id.setting_button);
            settingButton.setOnClickListener(new OpenedSettingListener(this));

            manualSyncButton = (Button) findViewById(R.id.manual_sync_button);
            manualSyncButton.setOnClickListener(new OpenedCancelListener(this));

            refresh();
        }
    }
}
