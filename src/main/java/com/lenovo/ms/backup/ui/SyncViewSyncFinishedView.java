/*
 * Shows the result of a finished sync for the first online device: its name, last sync time and
 * the per-type counts fetched from SyncDataHelper. All the work happens in the constructor. For
 * intranet connections it also clears the helper's stored progress and new-data records, and it
 * posts message 0 to finishHandler ten seconds later. The device and refresh callbacks have empty
 * bodies.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncViewSyncFinishedView extends SyncViewBaseView {

    private TextView deviceAlias = null;
    private TextView lastBackupTime = null;
    private ImageButton settingButton = null;
    private TextView syncDataDetail = null;

    /**
     * Indexed by data type. Slot 0 is never read, so types 1 to 3 map to the music, video and
     * photo detail strings.
     */
    static private final int[] dataDetailStrings = {0, R.string.sync_backup_data_detail_music,
            R.string.sync_backup_data_detail_video, R.string.sync_backup_data_detail_photo};

    /**
     * Returns null for a null ID. Otherwise it asks SyncDataHelper for new-data counts and reads
     * the "list" array, where each entry gives an int "type" and a string "counts" parsed to an
     * Integer. Example: a list holding {"type":3,"counts":"12"} yields {3:12}. A JSON error is
     * printed and the entries parsed so far are returned; a non-numeric counts string throws out
     * of this method.
     */
    private Map<Integer, Integer> fetchDataCounts(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        Map<Integer, Integer> countsMap = new HashMap<Integer, Integer>();
        SyncDataHelper helper = SyncDataHelper.getInstance();
        JSONObject result = helper.getNewDataCounts(deviceId, "2");
        try {
            JSONArray array = result.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject counter = array.getJSONObject(i);
                int type = counter.getInt("type");
                String counts = counter.getString("counts");
                countsMap.put(type, Integer.valueOf(counts));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countsMap;
    }

    /**
     * A time of 0 gives an empty string. Otherwise a system 24-hour setting selects the fixed
     * pattern, and any other setting uses the app's sync_time_format.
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
        return 7;
    }

    /**
     * Assigned first in the constructor, so it exists before the delayed message is posted.
     */
    final Handler finishHandler;

    public SyncViewSyncFinishedView(Context context) {
        super(context);
        finishHandler = new SyncFinishedHandler(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autosync_sync_activity_sync_finish_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // These three lookups run before the online-device check, unlike the settings button
        // lookup further down.
        syncDataDetail = (TextView) findViewById(R.id.sync_data_detail);
        deviceAlias = (TextView) findViewById(R.id.device_alias);
        lastBackupTime = (TextView) findViewById(R.id.last_backup_time);

        if (SyncDeviceManager.getInstance().getOnlineDevices().isEmpty()) {
            activity.showView(0);
        } else {
            try {
                // Everything from here is in one try block, so a failure at any step prints the
                // stack trace and skips the remaining steps, including the delayed message.
                SyncTaskState boundDevice = SyncDeviceManager.getInstance().getOnlineDevices().get(0);
                deviceAlias.setText(boundDevice.device.getName());
                lastBackupTime.setText(getResources()
                        .getString(R.string.sync_title) + formatTime(boundDevice.lastSyncTime));

                settingButton = (ImageButton) findViewById(R.id.setting_button);
                settingButton.setOnClickListener(new FinishedSettingClickListener(this));
                Map<Integer, Integer> dataCounts = fetchDataCounts(boundDevice.device.getDeviceId());
                String info = "";
                // Joins types 3 down to 1 with a comma and a space. Types absent from the map are
                // skipped, so an empty map leaves the detail text blank.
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

                // Only intranet connections clear the helper's stored completed size and new-data
                // records for this device.
                if (boundDevice.device.getConnection() == MagicDevice.ConnectionType.INTRANET) {
                    SyncDataHelper helper = SyncDataHelper.getInstance();
                    helper.clearSharedCompletedSize(boundDevice.device.getDeviceId());
                    helper.clearSharedNewData(boundDevice.device.getDeviceId());
                }
                // Posts message 0 after 10000 ms, that is ten seconds.
                finishHandler.sendEmptyMessageDelayed(0, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDeviceAdded(MagicDevice sender) {
    }

    @Override
    public void release() {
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
