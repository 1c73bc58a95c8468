/*
 * Shows the backup status of the first online device while automatic sync is off: its name, last
 * sync time, whether it is among the PC devices currently seen, and how many music, video and
 * photo items are waiting. Data moves through dataCounts. When the map is empty, updateViews shows
 * a computing state and starts RelatedDataLoader. Otherwise it renders the counts and clears the
 * map, so the next redraw starts over. Device events post message 0 to syncHandler instead of
 * touching widgets. The constructor also shows a cover tip once per app version when auto sync
 * over Wi-Fi is disabled.
 */
package com.lenovo.ms.backup.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncViewRelatedDeviceAutoSyncClosedView extends SyncViewBaseView {
    /**
     * Taken from the first entry of SyncDeviceManager's online list at construction and not
     * replaced afterwards; every redraw reads its device and lastSyncTime.
     */
    SyncTaskState boundDevice;

    private ImageView connectStateIcon = null;
    private TextView deviceAlias = null;
    private ImageView notOnlineSymbol = null;
    private TextView syncDataInfo = null;
    private TextView targetDeviceState = null;
    TextView syncDataDetail = null;
    private TextView lastSyncTime = null;
    private ImageButton settingButton = null;
    private Button manualSyncButton = null;
    private ImageView needBackupLine = null;
    private ImageView noNeedBackupLine = null;
    /**
     * Counts keyed by data type 1 to 3, matching positions in dataDetailStrings. An empty map
     * means the counts are still being computed. updateViews clears the map after showing it, so
     * each set of counts is displayed once.
     */
    Map<Integer, Integer> dataCounts = new HashMap<Integer, Integer>();

    RelativeLayout coverLayout = null;
    private ImageButton slashButton = null;
    ImageView slashArrow = null;
    private TextView slipComment = null;
    TextView syncComment = null;

    /**
     * Tracks the slash button's current look: true when the bound device is among the visible PC
     * devices.
     */
    boolean slashOn = false;

    /**
     * Indexed by data type. Slot 0 is a placeholder that the rendering loop stops before, so types
     * 1, 2 and 3 map to the music, video and photo detail strings.
     */
    static private final int[] dataDetailStrings = {0, R.string.sync_backup_data_detail_music,
            R.string.sync_backup_data_detail_video, R.string.sync_backup_data_detail_photo};

    /**
     * Returns an empty string for 0, so the last-sync label shows only its title when no sync time
     * is set. Otherwise the system 12/24 setting picks the pattern: "24" gives a fixed 24-hour
     * pattern, and any other value or no value uses the app's sync_time_format string.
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

    /**
     * Records the state in slashOn and swaps the button background between the normal and disabled
     * drawables; visibility is handled separately by setDetailsVisible.
     */
    private void setSlashState(boolean on) {
        slashOn = on;
        if (on) {
            slashButton
                    .setBackgroundResource(R.drawable.autosync_version2_slash_button_normal);
        } else {
            slashButton.setBackgroundResource(R.drawable.autosync_version2_slash_button_disable);
        }
    }

    /**
     * Linear search by device ID through MagicShareServerManager's current PC device list; the
     * argument must be non-null because equals is called on it.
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
     * True as soon as one count is above zero; an empty map or a map of zeros gives false, which
     * updateViews shows as nothing to back up.
     */
    private boolean hasAnyData(Map<Integer, Integer> counts) {
        for (Integer c : counts.values()) {
            if (c.intValue() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the slash button, its arrow, the detail text and both comments together.
     * INVISIBLE rather than GONE keeps their space in the layout, so the rest of the screen does
     * not shift.
     */
    private void setDetailsVisible(boolean visible) {
        if (visible) {
            slashButton.setVisibility(View.VISIBLE);
            slashArrow.setVisibility(View.VISIBLE);
            syncDataDetail.setVisibility(View.VISIBLE);
            slipComment.setVisibility(View.VISIBLE);
            syncComment.setVisibility(View.VISIBLE);
        } else {
            slashButton.setVisibility(View.INVISIBLE);
            slashArrow.setVisibility(View.INVISIBLE);
            syncDataDetail.setVisibility(View.INVISIBLE);
            slipComment.setVisibility(View.INVISIBLE);
            syncComment.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Starts a new RelatedDataLoader thread bound to this view on every call.
     */
    private void startDataScan() {
        RelatedDataLoader task = new RelatedDataLoader(this);
        task.start();
    }

    @Override
    public int getViewType() {
        return 8;
    }

    /**
     * running is cleared by release. While refreshPaused is true, updateViews returns without
     * touching any widget.
     */
    boolean running = true;
    boolean refreshPaused = false;
    /**
     * The device callbacks below post message 0 here instead of updating widgets on the calling
     * thread.
     */
    Handler syncHandler = new ClosedViewHandler(this);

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
     * Starts a data scan, then redraws. If the counts are still empty when updateViews runs, it
     * shows the computing state and starts one more scan.
     */
    @Override
    public void refresh() {
        startDataScan();
        updateViews();
    }

    @Override
    public void onDeviceChanged(MagicDevice sender) {
        syncHandler.sendEmptyMessage(0);
    }

    /**
     * Widgets are looked up only when an online device exists. With none, the activity is asked to
     * show view 0 and the widget fields stay null.
     */
    public SyncViewRelatedDeviceAutoSyncClosedView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.autosync_sync_activity_related_device_autosync_closed_view, null);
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
            slashButton = (ImageButton) findViewById(R.id.new_slash_button);
            slipComment = (TextView) findViewById(R.id.slip_comment);
            syncComment = (TextView) findViewById(R.id.sync_comment);
            slashArrow = (ImageView) findViewById(R.id.slash_arrow);
            this.slashButton.setOnTouchListener(new SwipeTouchListener(this));

            coverLayout = (RelativeLayout) findViewById(R.id.cover);
            // if auto sync in wifi is closed, show the tips once per app version
            if (!SyncSettings.getInstance().isAutoSyncInWifi()
                    && !getAppVersionText().equals(getRecordedVersion())) {
                // The current version is recorded before the tip is shown, so later constructions
                // under the same version skip the tip.
                setRecordVersionName(getAppVersionText());
                coverLayout.setVisibility(View.VISIBLE);
                CoverTipThread task = new CoverTipThread(this);
                task.start();
            } else {
                coverLayout.setVisibility(View.GONE);
            }
            coverLayout.setOnClickListener(new HideTipListener(this));

            settingButton = (ImageButton) findViewById(R.id.setting_button);
            settingButton.setOnClickListener(new OpenSettingListener(this));

            manualSyncButton = (Button) findViewById(R.id.manual_sync_button);
            manualSyncButton.setOnClickListener(new CancelSyncListener(this));

            // dataCounts starts empty, so this first draw shows the computing state and starts a
            // scan.
            updateViews();

        }
    }

    /**
     * Does nothing while refreshPaused is set. Online state toggles the offline marker and the
     * slash button. Then dataCounts picks one of three states: empty shows "computing" and starts
     * a scan, any positive count shows the detail text and the manual sync button, and all-zero
     * counts show the nothing-to-back-up text.
     */
    public void updateViews() {
        if (!refreshPaused) {
            deviceAlias.setText(boundDevice.device.getName());
            lastSyncTime.setText(getResources().getString(R.string.sync_title)
                    + formatTime(boundDevice.lastSyncTime));
            if (containsDevice(boundDevice.device.getDeviceId())) {
                notOnlineSymbol.setVisibility(View.INVISIBLE);
                targetDeviceState.setVisibility(View.INVISIBLE);
                setSlashState(true);
            } else {
                notOnlineSymbol.setVisibility(View.VISIBLE);
                targetDeviceState.setVisibility(View.VISIBLE);
                setSlashState(false);
            }
            if (dataCounts.isEmpty()) {
                manualSyncButton.setVisibility(View.INVISIBLE);
                setDetailsVisible(false);
                syncDataInfo.setVisibility(View.VISIBLE);
                syncDataInfo.setText(R.string.sync_computing);
                needBackupLine.setVisibility(View.INVISIBLE);
                noNeedBackupLine.setVisibility(View.VISIBLE);
                syncDataDetail.setVisibility(View.INVISIBLE);
                startDataScan();
            } else {
                if (hasAnyData(dataCounts)) {
                    manualSyncButton.setVisibility(View.VISIBLE);
                    setDetailsVisible(true);
                    syncDataInfo.setVisibility(View.INVISIBLE);
                    needBackupLine.setVisibility(View.VISIBLE);
                    noNeedBackupLine.setVisibility(View.INVISIBLE);
                    String info = "";
                    // Walks types from 3 down to 1, skipping types absent from the map and joining
                    // lines with a newline. Example: {1:5, 3:2} yields the photo line with 2, then
                    // the music line with 5.
                    for (int i = dataDetailStrings.length - 1; i > 0; i--) {
                        if (dataCounts.containsKey(i)) {
                            int count = dataCounts.get(i);
                            if (!info.isEmpty()) {
                                info += "\n";
                                info += getResources().getString(dataDetailStrings[i], count);
                            } else {
                                info += getResources().getString(dataDetailStrings[i], count);
                            }
                        }
                    }
                    syncDataDetail.setText(info);
                    syncDataDetail.setVisibility(View.VISIBLE);
                } else {
                    setDetailsVisible(false);
                    syncDataInfo.setVisibility(View.VISIBLE);
                    syncDataInfo.setText(R.string.sync_no_data_need_to_backup);
                    needBackupLine.setVisibility(View.INVISIBLE);
                    noNeedBackupLine.setVisibility(View.VISIBLE);
                    syncDataDetail.setVisibility(View.INVISIBLE);
                }
                // Cleared only after rendering, so the next call goes back to the computing state
                // and scans again.
                dataCounts.clear();
            }
        }
    }

    /**
     * Reads the version text last stored by setRecordVersionName from the private "version"
     * preferences. Before any write it returns "not_record", so a first run normally sees a
     * mismatch and shows the tip.
     */
    private String getRecordedVersion() {
        SharedPreferences sharedPreferences = AppConstant.getApplicationContext()
                .getSharedPreferences("version", Context.MODE_PRIVATE);
        return sharedPreferences.getString("version_name", "not_record");
    }

    /**
     * Static, so it can be called without a view instance; commit writes synchronously before
     * returning.
     */
    public static void setRecordVersionName(String versionName) {
        SharedPreferences sharedPreferences = AppConstant.getApplicationContext()
                .getSharedPreferences("version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("version_name", versionName);
        editor.commit();
    }

    /**
     * Builds the label from the sync_about_version_pre string, a space and the package
     * versionName; the ComponentName is used only to get the activity's package name. If the
     * package lookup fails, the text stays "empty", and that is what gets recorded and compared.
     */
    public String getAppVersionText() {
        String appVersionText = "empty";
        try {
            ComponentName comp = new ComponentName(activity, activity.getClass());
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(comp.getPackageName(),
                    0);
            appVersionText = activity.getString(R.string.sync_about_version_pre) + " "
                    + pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersionText;
    }

}
