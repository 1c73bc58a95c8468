/*
 * Shows and edits the auto-sync settings: a Wi-Fi auto-sync switch, three content switches for
 * photo, video and audio, the online target devices with a delete button each, and the signed-in
 * account name. onCreate registers with SyncEventDispatcher, sets the layout, then initData builds
 * the device list, binds the views and pushes the SyncSettings singleton's values into the
 * switches. Switch changes are written straight into that singleton, and turning any switch on
 * marks settingsChanged. onDestroy reports the final settings, unregisters the listener and may
 * start FileChangeObserverService. onResume calls initViews again, so view binding runs on every
 * resume as well as at creation.
 */
package com.lenovo.ms.backup.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.account.AccountHelper;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncEventDispatcher;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncStateListener;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for its own buttons, as slip-button change listener for the four
 * switches and as a sync-state listener whose progress callbacks close the screen.
 */
public class SyncSettingActivity extends Activity implements View.OnClickListener,
        SyncStateListener, SlipButton.OnChangeListener {

    private LinearLayout targetDevicesLayout;
    private TextView noTargetDevicesView;
    private LayoutInflater layoutInflater;
    private TextView lenovoAccountText;
    private TextView syncToComputerText;
    private SyncSettings syncSettings;
    /**
     * Becomes true only when a switch is turned on, through onChanged or onClick; turning a switch
     * off never clears it, and only onCreate resets it. onDestroy reads it together with
     * isAutoSyncInWifi.
     */
    private boolean settingsChanged = false;
    /**
     * Package-visible; deleteDevice clears its text only when it is non-null.
     */
    TextView syncTargetText;
    String message;
    /**
     * The four switches are bound in initViews, which must run before applySettings sets their
     * positions.
     */
    private SlipButton autoSyncSwitch;
    private SlipButton photoSyncSwitch;
    private SlipButton videoSyncSwitch;
    private SlipButton audioSyncSwitch;
    private final FinishReceiver receiver = null;
    private final String logTag = "tag_sync_setting";

    /**
     * Closes the activity held in its field, so that field must be set before a broadcast arrives.
     */
    private class FinishReceiver extends BroadcastReceiver {

        SyncSettingActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    /**
     * Reached from onClick for the change-device button and does nothing with it.
     */
    private void onChangeDeviceClick(ImageButton button) {
    }

    /**
     * Each of the four keys must be in the map, because get on a missing key returns null and
     * booleanValue then throws a NullPointerException.
     */
    private void applySettings(SyncSettings settings) {
        Map<String, Boolean> contentSettings = settings.getAutoSyncSettings();
        autoSyncSwitch.setNowChoose(contentSettings.get(SyncSettings.autoSyncInWifiKey).booleanValue());
        photoSyncSwitch.setNowChoose(contentSettings.get(SyncSettings.photoKey).booleanValue());
        videoSyncSwitch.setNowChoose(contentSettings.get(SyncSettings.videoKey).booleanValue());
        audioSyncSwitch.setNowChoose(contentSettings.get(SyncSettings.audioKey).booleanValue());

    }

    /**
     * True only when the status code equals 2; initViews uses it to choose between showing the
     * user name and hiding the account row.
     */
    private boolean isLoggedIn() {
        return 2 == PsAuthenServiceL.getStatus(SyncSettingActivity.this);
    }

    /**
     * Order matters: the inflater must exist before initDeviceList inflates rows, and initViews
     * must bind the switches before applySettings sets them.
     */
    private void initData() {

        layoutInflater = getLayoutInflater();

        syncSettings = SyncSettings.getInstance();

        initDeviceList();

        initViews();

        applySettings(syncSettings);
    }

    /**
     * Recovers the MagicDevice from the button tag set in initDeviceList and asks
     * SyncDeviceManager to forget it. Only on success is the row removed (the button's grandparent
     * is the inflated row) and the device's tables and new-data count dropped. A null tag does
     * nothing, and any exception is printed and swallowed.
     */
    private void deleteDevice(ImageButton button) {

        try {
            MagicDevice device = (MagicDevice) button.getTag();

            if (null != device) {

                final String deviceId = device.getDeviceId();
                boolean success = SyncDeviceManager.getInstance().forgetDevice(deviceId);

                // On failure the row and all stored data stay as they were.
                if (success) {
                    // 取消绑定移除目标设备
                    targetDevicesLayout.removeView((LinearLayout) button.getParent().getParent());
                    // 判断目标设备数
                    if (targetDevicesLayout.getChildCount() <= 0) {
                        // Removing the last row switches to the empty-state text, the same state
                        // initDeviceList shows when no device is online.
                        targetDevicesLayout.setVisibility(View.GONE);
                        noTargetDevicesView.setVisibility(View.VISIBLE);
                    }
                    // Cleared whichever device was removed and whether other rows remain.
                    syncToComputerText.setText(""); // 更改界面显示绑定的PC名称
                    if (null != syncTargetText) {
                        syncTargetText.setText("");
                    }
                    // 清除该设备对应的表
                    SyncDataHelper.getInstance().dropSuccessTables(deviceId);
                    // Both clean-ups use the id read before forgetDevice, since the device object
                    // is not consulted again.
                    SyncDataHelper.getInstance().deleteNewDataCountShared(deviceId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For each online device, inflates one row, shows the device name and tags the delete button
     * with the device so deleteDevice can find it. With no devices the list is hidden and the
     * empty-state text shown. It appends without clearing, so a second call would add every row
     * twice.
     */
    private void initDeviceList() {
        targetDevicesLayout = (LinearLayout) findViewById(R.id.sync_setting_autosync_targetdevices);
        noTargetDevicesView = (TextView) findViewById(R.id.sync_setting_notargetdevices);
        List<SyncTaskState> devices = SyncDeviceManager.getInstance().getOnlineDevices();

        if (devices.size() > 0) {
            targetDevicesLayout.setVisibility(View.VISIBLE);
            noTargetDevicesView.setVisibility(View.GONE);
            for (SyncTaskState task : devices) {
                LinearLayout item = (LinearLayout) layoutInflater.inflate(
                        R.layout.autosync_sync_autosync_devices_item, null);
                // 取消按钮
                ImageButton deleteAutoSync = (ImageButton) item
                        .findViewById(R.id.sync_setting_autosyncdevices_delete);
                // 设备名
                TextView nameTextView = (TextView) item.findViewById(R.id.sync_setting_targetdevice_alias);
                nameTextView.setText(task.device.getName());

                // The tag is the only link from a delete button back to its device.
                deleteAutoSync.setTag(task.device);
                deleteAutoSync.setOnClickListener(this);

                targetDevicesLayout.addView(item);
            }
        } else {
            targetDevicesLayout.setVisibility(View.GONE);
            noTargetDevicesView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reads the three content flags and the Wi-Fi flag from the singleton and reports them to both
     * reapers; called from onDestroy so the final values are reported. Example: photo on, audio
     * off, video on, Wi-Fi on gives reportSettings(this, true, true, false, true). Exceptions are
     * printed and swallowed.
     */
    final void saveSyncOptions() {

        try {
            // 1: audio, 2: video, 3: photo
            int[] syncContents = new int[]{1, 2, 3};
            boolean backupAudio = false;
            boolean backupVideo = false;
            boolean backupPhoto = false;

            // Each code matches exactly one case, so the loop reads each flag once, just as three
            // direct reads would.
            for (int category : syncContents) {
                switch (category) {
                    case 1:
                        backupAudio = SyncSettings.getInstance().isAutoSyncAudio();
                        break;
                    case 2:
                        backupVideo = SyncSettings.getInstance().isAutoSyncVideo();
                        break;
                    case 3:
                        backupPhoto = SyncSettings.getInstance().isAutoSyncPhoto();
                        break;
                }
            }
            boolean wifiOnly = SyncSettings.getInstance().isAutoSyncInWifi();
            // UMeng: report sync settings
            UMengBackupReaper.getInstance().reportSettings(this, wifiOnly, backupPhoto, backupAudio, backupVideo);
            LpsReaper.getInstance().reportSettings(wifiOnly, backupPhoto, backupAudio, backupVideo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSettings() {

    }

    /**
     * Binds the three path labels, account row, back button and four switches, and fills in the
     * computer name. It runs from initData and again from every onResume, so listeners and the
     * account state are set up again each time.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.photo_path)).setOnClickListener(new PhotoPathListener(this));
        ((TextView) findViewById(R.id.video_path)).setOnClickListener(new VideoPathListener(this));
        ((TextView) findViewById(R.id.audio_path)).setOnClickListener(new AudioPathListener(this));

        lenovoAccountText = (TextView) findViewById(R.id.lenovo_account);

        LinearLayout lenovoAccountLayout = (LinearLayout) findViewById(R.id.backup_setting_lenovo_account_layout);
        // The click listener below is set even when the account row is hidden.
        if (isLoggedIn()) {
            String userName = PsAuthenServiceL.getUserName(this);
            lenovoAccountText.setText(userName);
        } else {
            lenovoAccountLayout.setVisibility(View.GONE);
        }
        lenovoAccountText.setOnClickListener(this);

        findViewById(R.id.sync_setting_back).setOnClickListener(this);

        autoSyncSwitch = (SlipButton) findViewById(R.id.sync_setting_switch_autosync);
        photoSyncSwitch = (SlipButton) findViewById(R.id.sync_setting_switch_synccontent_photo);
        videoSyncSwitch = (SlipButton) findViewById(R.id.sync_setting_switch_synccontent_video);
        audioSyncSwitch = (SlipButton) findViewById(R.id.sync_setting_switch_synccontent_audio);

        autoSyncSwitch.setOnChangeListener(this);
        photoSyncSwitch.setOnChangeListener(this);
        videoSyncSwitch.setOnChangeListener(this);
        audioSyncSwitch.setOnChangeListener(this);

        this.syncToComputerText = (TextView) this
                .findViewById(R.id.backup_setting_syncto_computer);

        // Each pass overwrites the text, so the last online device's name remains; with no devices
        // the text keeps whatever it held before.
        final List<SyncTaskState> devices = SyncDeviceManager.getInstance().getOnlineDevices();
        if (devices.size() > 0) {
            for (SyncTaskState task : devices) {
                syncToComputerText.setText(task.device.getName());
            }
        }

        // With this action the account row is hidden even for a signed-in user, and the complete
        // button is handled by SaveSettingListener.
        if ("setting_device_activity".equals(this.getIntent().getAction())) {
            // Opened from the device setting page: show the complete button
            ((LinearLayout) findViewById(R.id.backup_setting_start_complete_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.backup_setting_lenovo_account_layout)).setVisibility(View.GONE);
            Button settingCompleteButton = (Button) this.findViewById(R.id.backup_setting_complete_button);
            settingCompleteButton.setOnClickListener(new SaveSettingListener(this));
        }

    }

    /**
     * 开始同步到目标设备
     */
    final void startSyncToDevice() {
        // Looks up the current device again through MagicShareServerManager by id; a found record
        // becomes the current device and supplies the connection type. INTRANET fetches the remote
        // path and then starts the home sync with the stored tokens. CLOUD registers the device,
        // resets its counters and starts BackUpCloudService. Any other type does nothing. A null
        // current device throws on getDeviceId, and that is printed and swallowed like every other
        // exception here.
        try {
            final MagicDevice device = SyncDeviceManager.getInstance().getCurrentDevice();
            MagicDevice newDevice = MagicShareServerManager.getInstance().getDevice(device.getDeviceId());
            MagicDevice.ConnectionType connectType = null;
            if (newDevice != null) {
                SyncDeviceManager.getInstance().setCurrentDevice(newDevice);
                connectType = newDevice.getConnection();
            } else {
                newDevice = device;
            }
            // Still null when the server had no record or its record had no connection type; in
            // both cases the type comes from the stored device, which by now is never null.
            if (connectType == null) {
                connectType = device.getConnection();
            }
            if (connectType == MagicDevice.ConnectionType.INTRANET) {
                // The remote path is fetched before startSync, which is given the tokens held
                // by SyncDeviceManager.
                SyncDeviceManager.getInstance().fetchRemotePath(
                        MagicShareServerManager.getInstance().getLocalDevice(),
                        SyncDeviceManager.getInstance().getCurrentDevice());

                SyncToHomeClientManager.getInstance().startSync(MagicShareServerManager.getInstance().getLocalDevice(),
                        SyncDeviceManager.getInstance().getCurrentDevice(),
                        SyncDeviceManager.getInstance().getIssuedToken(),
                        SyncDeviceManager.getInstance().getAppliedToken(), false);

            } else if (connectType == MagicDevice.ConnectionType.CLOUD) {
                Log.d(logTag, "SyncSettingActivity MagicConnectType is CLOUD");
                SyncDeviceManager.getInstance().addDevice(SyncDeviceManager.getInstance().getCurrentDevice());
                String sourceDeviceId = MagicShareServerManager.getInstance().getLocalDevice().getDeviceId();
                Log.d(logTag, "SyncSettingActivity MagicConnectType is CLOUD, selfDeviceId : " + sourceDeviceId);
                // Both calls use newDevice's id, which is the refreshed record or the stored
                // device.
                SyncDataHelper.getInstance().clearSharedCompletedSize(newDevice.getDeviceId());
                SyncDeviceManager.getInstance().updateDeviceState(newDevice.getDeviceId(), 1);
                Intent intent = new Intent();
                intent.setClass(this, BackUpCloudService.class);
                intent.setAction("backup_cloud_sendmsg_topc_action");
                intent.putExtra("sourcedevid", sourceDeviceId);
                intent.putExtra("todevid", newDevice.getDeviceId());
                intent.putExtra("servicetype", "homesync");
                // The start time is in milliseconds since the epoch, taken just before the service
                // is started.
                intent.putExtra("startSyncTime", System.currentTimeMillis());
                this.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseResources() {
    }

    /**
     * Turning a switch on writes true and marks settingsChanged. A content switch may be turned
     * off only while at least one of the other two content types stays on; otherwise the switch is
     * set back on and a prompt shown. Example: photo on, video and audio off, user turns photo
     * off; both checks are false, so the switch returns to on and the photo setting is unchanged.
     * The Wi-Fi switch has no such rule.
     */
    @Override
    public void onChanged(View v, boolean checkState) {
        switch (v.getId()) {
            case R.id.sync_setting_switch_autosync:
                // Turning it off leaves settingsChanged as it was.
                if (checkState) {
                    settingsChanged = true;
                    syncSettings.setAutoSyncWifi(true);
                } else {
                    syncSettings.setAutoSyncWifi(false);
                }
                Log.e(logTag, "autosync:" + syncSettings.isAutoSyncInWifi());
                break;
            case R.id.sync_setting_switch_synccontent_photo:
                if (checkState) {
                    settingsChanged = true;
                    syncSettings.setAutoSyncPhoto(true);
                } else {
                    if (syncSettings.isAutoSyncAudio() || syncSettings.isAutoSyncVideo()) {
                        syncSettings.setAutoSyncPhoto(false);
                    } else {
                        // Only the switch position is restored; the setting itself was never
                        // changed.
                        photoSyncSwitch.setNowChoose(true);
                        Toast.makeText(SyncSettingActivity.this, getString(R.string.backup_setting_close_sync_switch_prompt), Toast.LENGTH_SHORT).show();
                    }
                }
                Log.e(logTag, "photo:" + syncSettings.isAutoSyncPhoto());
                break;
            case R.id.sync_setting_switch_synccontent_video:
                if (checkState) {
                    settingsChanged = true;
                    syncSettings.setAutoSyncVideo(true);
                } else {
                    if (syncSettings.isAutoSyncAudio() || syncSettings.isAutoSyncPhoto()) {
                        syncSettings.setAutoSyncVideo(false);
                    } else {
                        videoSyncSwitch.setNowChoose(true);
                        Toast.makeText(SyncSettingActivity.this, getString(R.string.backup_setting_close_sync_switch_prompt), Toast.LENGTH_SHORT).show();
                    }
                }
                Log.e(logTag, "video:" + syncSettings.isAutoSyncVideo());
                break;
            case R.id.sync_setting_switch_synccontent_audio:
                if (checkState) {
                    settingsChanged = true;
                    syncSettings.setAutoSyncAudio(true);
                } else {
                    if (syncSettings.isAutoSyncVideo() || syncSettings.isAutoSyncPhoto()) {
                        syncSettings.setAutoSyncAudio(false);
                    } else {
                        audioSyncSwitch.setNowChoose(true);
                        Toast.makeText(SyncSettingActivity.this, getString(R.string.backup_setting_close_sync_switch_prompt), Toast.LENGTH_SHORT).show();
                    }
                }
                Log.e(logTag, "audio:" + syncSettings.isAutoSyncAudio());
                break;
        }
    }

    @Override
    public void onStart(MagicDevice device) {
    }

    @Override
    public void onPause(MagicDevice device) {
    }


    @Override
    public void onCancel(MagicDevice device) {
    }

    @Override
    public void onComplete(MagicDevice device) {
    }

    @Override
    public void onFail(MagicDevice device) {
    }

    /**
     * Any progress event from the dispatcher closes this screen; the other state callbacks ignore
     * their events.
     */
    @Override
    public void onProgress(MagicDevice device, SyncProgressInfo progress) {
        finish();
    }

    @Override
    public void onProgressUpdate(MagicDevice device, SyncProgressInfo progressInfo) {
        finish();
    }


    /**
     * Each pair of on ids turns a setting off and each pair of off ids turns it on, swapping which
     * of the on and off views is visible. In this file the activity registers itself only on the
     * back button, the account name and each device row's delete button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_setting_back:
                finish();
                break;
            case R.id.sync_options_autosync_on:
            case R.id.sync_switch_autosync_on:
                // These branches apply no at-least-one content check, unlike onChanged.
                findViewById(R.id.sync_options_autosync_on).setVisibility(View.GONE);
                findViewById(R.id.sync_options_autosync_off).setVisibility(View.VISIBLE);
                syncSettings.setAutoSyncWifi(false);
                break;
            case R.id.sync_options_autosync_off:
            case R.id.sync_switch_autosync_off:
                findViewById(R.id.sync_options_autosync_on).setVisibility(View.VISIBLE);
                findViewById(R.id.sync_options_autosync_off).setVisibility(View.GONE);
                syncSettings.setAutoSyncWifi(true);
                settingsChanged = true;
                break;
            case R.id.sync_options_syncphoto_on:
            case R.id.sync_switch_photo_on:
                findViewById(R.id.sync_options_syncphoto_on).setVisibility(View.GONE);
                findViewById(R.id.sync_options_syncphoto_off).setVisibility(View.VISIBLE);
                syncSettings.setAutoSyncPhoto(false);
                break;
            case R.id.sync_options_syncphoto_off:
            case R.id.sync_switch_photo_off:
                findViewById(R.id.sync_options_syncphoto_on).setVisibility(View.VISIBLE);
                findViewById(R.id.sync_options_syncphoto_off).setVisibility(View.GONE);
                syncSettings.setAutoSyncPhoto(true);
                settingsChanged = true;
                break;
            case R.id.sync_options_syncvideo_on:
            case R.id.sync_switch_video_on:
                findViewById(R.id.sync_options_syncvideo_on).setVisibility(View.GONE);
                findViewById(R.id.sync_options_syncvideo_off).setVisibility(View.VISIBLE);
                syncSettings.setAutoSyncVideo(false);
                break;
            case R.id.sync_options_syncvideo_off:
            case R.id.sync_switch_video_off:
                findViewById(R.id.sync_options_syncvideo_on).setVisibility(View.VISIBLE);
                findViewById(R.id.sync_options_syncvideo_off).setVisibility(View.GONE);
                syncSettings.setAutoSyncVideo(true);
                settingsChanged = true;
                break;
            case R.id.sync_options_syncaudio_on:
            case R.id.sync_switch_audio_on:
                findViewById(R.id.sync_options_syncaudio_on).setVisibility(View.GONE);
                findViewById(R.id.sync_options_syncaudio_off).setVisibility(View.VISIBLE);
                syncSettings.setAutoSyncAudio(false);
                break;
            case R.id.sync_options_syncaudio_off:
            case R.id.sync_switch_audio_off:
                findViewById(R.id.sync_options_syncaudio_on).setVisibility(View.VISIBLE);
                findViewById(R.id.sync_options_syncaudio_off).setVisibility(View.GONE);
                syncSettings.setAutoSyncAudio(true);
                settingsChanged = true;
                break;
            case R.id.lenovo_account:
                AccountHelper.openAccountPage(this);
                break;
            case R.id.sync_setting_autosyncdevices_change:
                onChangeDeviceClick((ImageButton) v);
                break;
            case R.id.sync_setting_autosyncdevices_delete:
                deleteDevice((ImageButton) v);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is added before the layout exists, so progress callbacks can already close
        // the activity during setup.
        super.onCreate(savedInstanceState);

        SyncEventDispatcher.getInstance().addListener(this);

        initSettings();

        settingsChanged = false;

        // Must precede initData, whose findViewById calls need the inflated layout.
        setContentView(R.layout.autosync_sync_activity_setting);

        initData();

        // Enable auto sync by default when the settings file does not exist yet
        try {
            // Android keeps SharedPreferences files under the data directory's shared_prefs
            // folder, so this path tests whether the settings file was ever written. If it is
            // absent, Wi-Fi auto-sync is switched on; applySettings has already run, so the switch
            // is not updated here.
            String sharedPrefsPath = AppConstant.getContext().getFilesDir().getParentFile().getAbsolutePath() + "/shared_prefs/" + SyncSettings.prefsName + ".xml";
            File file = new File(sharedPrefsPath);
            if (!file.exists()) {
                syncSettings.setAutoSyncWifi(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The thread receives this activity.
        new SettingLoadThread(SyncSettingActivity.this).start();

    }

    Map<Integer, Integer> pendingMap = null;

    /**
     * Created with the instance, before onCreate runs.
     */
    Handler handler = new SettingHandler(this);

    /**
     * Reports settings, unregisters and may start FileChangeObserverService with the StartAutoSync
     * action, calling super last.
     */
    @Override
    protected void onDestroy() {
        releaseResources();

        saveSyncOptions();

        SyncEventDispatcher.getInstance().removeListener(this);

        // Starts the observer only if a switch was turned on during this visit and Wi-Fi auto-sync
        // is still on.
        if (settingsChanged && SyncSettings.getInstance().isAutoSyncInWifi()) {
            Intent intentFileObserver = new Intent(this, FileChangeObserverService.class);
            intentFileObserver.setAction("com.lenovo.leos.FileChangeObserverService.StartAutoSync");
            startService(intentFileObserver);
        }

        // Built in the order audio, photo, video: with audio and video on it becomes
        // "music;video;".
        String autoSyncCategories = "";

        if (SyncSettings.getInstance().isAutoSyncAudio()) {
            autoSyncCategories += "music;";
        }
        if (SyncSettings.getInstance().isAutoSyncPhoto()) {
            autoSyncCategories += "photo;";
        }
        if (SyncSettings.getInstance().isAutoSyncVideo()) {
            autoSyncCategories += "video;";
        }

        SharedPreferences sharedPreferences = getSharedPreferences(SyncSettings.prefsName,
                MODE_PRIVATE);
        // Defaults to false when the key is absent. When both this flag and the condition above
        // hold, startService is called twice with the same action.
        boolean needBackup = sharedPreferences.getBoolean("setting_backup_flag", false);
        if (needBackup) {
            Intent intentFileObserver = new Intent(this, FileChangeObserverService.class);
            intentFileObserver.setAction("com.lenovo.leos.FileChangeObserverService.StartAutoSync");
            startService(intentFileObserver);
            // commit writes synchronously, so the flag is already false if the activity is created
            // again right away.
            sharedPreferences.edit().putBoolean("setting_backup_flag", false).commit();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Both reapers are paused after the framework call, mirroring onResume.
        super.onPause();

        LpsReaper.getInstance().pause(this);
        UMengBackupReaper.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds views and re-reads the account state, but applySettings is not run again, so the
        // switch positions stay as they are.
        initViews();

        LpsReaper.getInstance().resume(this);
        UMengBackupReaper.getInstance().onResume(this);
    }
}
