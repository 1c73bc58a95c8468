/*
 * Process-wide registry of paired sync devices and of the current sync run. Each device id maps to
 * a SyncTaskState; the map is loaded once from DeviceInfoHolder when getInstance first runs, and
 * registerDevice, addDevice, enableBackup, updateLastSyncTime and removeDevice write their changes
 * back to DeviceInfoHolder. updateDeviceState drives the run: states 1 and 2 mark a device as
 * syncing, 3 to 7 end it and may restart auto sync or start a delayed exit check. updateProgress
 * or resetProgress set real totals, and advanceProgress, called repeatedly, moves the displayed
 * counts toward them.
 */
package com.lenovo.ms.backup;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.ms.backup.net.HttpException;
import com.lenovo.ms.backup.net.HttpHelper;
import com.lenovo.ms.backup.net.JsonValueReader;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.DeviceInfoHolder;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.backup.ui.TokenManager;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDeviceManager
{

    /**
     * Name lookup order: the device_name system setting written by DeviceNameListener, then
     * Build.MODEL, then Build.MANUFACTURER, then a fixed label chosen by device type. An empty
     * setting is not null, so it is returned as is.
     */
    private static String getDefaultDeviceName(Device.DeviceType deviceType)
    {
        String name = Settings.System.getString(AppConstant.getApplicationContext().getContentResolver(), "device_name");
        if (name == null)
        {
            name = Build.MODEL;
            if (name == null)
            {
                name = Build.MANUFACTURER;
                if (name == null)
                {
                    if (deviceType == Device.DeviceType.DEVICE_PHONE)
                    {
                        name = "My LePhone";
                    } else
                    {
                        name = "My LePad";
                    }
                }
            }
        }
        return name;
    }

    /**
     * Prefers the address of the first info whose id is homesync. Otherwise it takes the first
     * content info and replaces every library in its address with homesync, so a path ending
     * /library/ becomes /homesync/. With neither, the empty string is returned.
     */
    private String getHomeSyncUrl(MagicDevice md)
    {
        String url = "";
        DeviceInfo infos[] = md.getInfos();
        int infoCount = infos.length;
        boolean found = false;
        int j = 0;
        do
        {
            if (j >= infoCount)
                break;
            DeviceInfo homeSyncInfo = infos[j];
            if (homeSyncInfo != null && "homesync".equals(homeSyncInfo.getId()))
            {
                url = homeSyncInfo.getAddress();
                found = true;
                break;
            }
            j++;
        } while (true);
        if (!found)
        {
            // fall back to the content address
            for (int k = 0; k < infos.length; k++)
            {
                DeviceInfo contentInfo = infos[k];
                if (contentInfo == null || !"content".equals(contentInfo.getId()))
                    continue;
                url = contentInfo.getAddress();
                url = url.replace("library", "homesync");
                break;
            }

        }
        return url;
    }

    /**
     * Synchronized so the map is loaded exactly once even when first called from several threads;
     * the other methods are not synchronized.
     */
    public static synchronized SyncDeviceManager getInstance()
    {
        if (instance == null)
        {
            instance = new SyncDeviceManager();
            instance.loadDevices();
        }
        return instance;
    }

    /**
     * Rebuilds one SyncTaskState per stored device. finished comes from the auto-sync-opened flag
     * and enabled from the need-to-auto-backup flag, the same flags addDevice, registerDevice and
     * updateDeviceState persist.
     */
    private void loadDevices()
    {
        List<MagicDevice> deviceInfoList = DeviceInfoHolder.getAllDevices();
        for (int i = 0; i < deviceInfoList.size(); i++)
        {
            SyncTaskState taskState = new SyncTaskState();
            taskState.device = deviceInfoList.get(i);
            String deviceId = taskState.device.getDeviceId();
            taskState.token = DeviceInfoHolder.getToken(deviceId);
            taskState.lastSyncTime = DeviceInfoHolder.getSyncLastTime(deviceId);
            taskState.enabled = DeviceInfoHolder.isNeedToAutoBackup(deviceId);
            taskState.finished = DeviceInfoHolder.isAutoSyncOpened(deviceId);
            deviceMap.put(deviceId, taskState);
        }

    }

    /**
     * The fallbacks run only when PsDeviceInfo throws: first the IMEI, then the Wi-Fi MAC address;
     * the result can still be null.
     */
    private static String getDeviceId()
    {
        String deviceId;
        WifiInfo wifiInfo;
        try
        {
            deviceId = PsDeviceInfo.getDeviceId(AppConstant.getApplicationContext());
        } catch (Exception e)
        {
            deviceId = getPhoneImei();

            if (deviceId == null)
            {
                WifiManager wifiManager = ((WifiManager)AppConstant.getApplicationContext().getSystemService("wifi"));
                wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                {
                    deviceId = wifiInfo.getMacAddress();
                }
            }
        }
        return deviceId;
    }

    private static String getPhoneImei()
    {
        android.telephony.TelephonyManager tm = (TelephonyManager) AppConstant.getApplicationContext()
                .getSystemService("phone");
        String imei = tm.getDeviceId();
        if (imei == null)
        {
            return null;
        }
        // A leading 00 is dropped and the rest uppercased: 00ab12 becomes AB12, and ab12 also
        // becomes AB12.
        if (imei.startsWith("00"))
        {
            imei = imei.substring(2).toUpperCase();
            return imei;
        } else
        {
            imei = imei.toUpperCase();
            return imei;
        }
    }

    public String getAppliedToken()
    {
        return appliedToken;
    }

    /**
     * Asks clientDevice, at its homesync URL, where srcDevice's files go: GET
     * info?srcdeviceid=ID&infotype=path&token=T, with T from TokenManager.obtainToken. A missing
     * token, any request or JSON exception, or a result other than 0 gives null; otherwise the
     * path field is returned as a string.
     */
    public String fetchRemotePath(MagicDevice srcDevice, MagicDevice clientDevice)
    {
        JSONObject jsonobject = null;
        String token = null;
        boolean isOK = false;
        String path = null;
        try
        {
            token = TokenManager.obtainToken(clientDevice);
        } catch (MagicException e)
        {
            e.printStackTrace();
        }
        if (token == null)
            return path;
        StringBuffer url = new StringBuffer(getHomeSyncUrl(clientDevice));
        url.append((new StringBuilder("info?srcdeviceid=")).append(srcDevice.getDeviceId())
                .append("&infotype=path").toString());
        url.append("&token=").append(token);
        HttpHelper helper = HttpHelper.getInstance();
        try
        {
            jsonobject = helper.requestJson(url.toString(), null, null, HttpHelper.HttpMethod.GET);
        } catch (ClientProtocolException clientprotocolexception)
        {
            clientprotocolexception.printStackTrace();
        } catch (HttpException httpexception)
        {
            httpexception.printStackTrace();
        } catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        } catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        if (jsonobject == null)
            isOK = false;
        else
        if ("0".equals(String.valueOf(JsonValueReader.getJsonValue(jsonobject, "result", "I"))))
            isOK = true;
        else
            isOK = false;
        if (isOK)
        {
            path = String.valueOf(JsonValueReader.getJsonValue(jsonobject, "path", "S"));
        }
        return path;
    }

    public void setSyncState(int state)
    {
        syncState = state;
    }

    public void setCurrentDevice(MagicDevice device)
    {
        currentDevice = device;
    }

    /**
     * Like addDevice but also stores token in memory and in DeviceInfoHolder; setting finished
     * makes the device appear in getOnlineDevices.
     */
    public void registerDevice(MagicDevice device, String token)
    {
        String deviceId = device.getDeviceId();
        if (deviceMap.containsKey(deviceId))
        {
            SyncTaskState taskState = deviceMap.get(deviceId);
            taskState.finished = true;
            DeviceInfoHolder.setAutoSyncOpened(deviceId, taskState.finished);
            taskState.token = token;
            DeviceInfoHolder.setToken(deviceId, token);
        } else
        {
            SyncTaskState taskState = new SyncTaskState();
            taskState.device = device;
            taskState.token = token;
            taskState.finished = true;
            deviceMap.put(deviceId, taskState);
            DeviceInfoHolder.saveDevice(device);
            DeviceInfoHolder.setToken(deviceId, token);
            DeviceInfoHolder.setAutoSyncOpened(deviceId, taskState.finished);
        }
    }

    public void setAppliedToken(String appliedToken)
    {
        this.appliedToken = appliedToken;
    }

    /**
     * An id unknown to the map is ignored. Entering 1 or 2 from any other state counts as a
     * restart: the task state is reset and the web service is marked running.
     */
    public void updateDeviceState(String devicId, int state)
    {
        SyncTaskState taskState = deviceMap.get(devicId);
        if (taskState == null)
        {
            return;
        }
        boolean isRestart = false;
        if ((state == 1 || state == 2) && taskState.syncState != 1
                && taskState.syncState != 2)
        {
            isRestart = true;
            taskState.reset();
            AppConstant.setWebServiceRunning(true);
        }
        taskState.syncState = state;
        // Terminal states: the last sync time is stamped and the device leaves the syncing set.
        if (state == 3 || state == 4 || state == 5 || state == 6 || state == 7)
        {
            updateLastSyncTime(devicId);
            syncingDevices.remove(devicId);
            // On 3 or 5 with no restart pending, the device stops needing backup and
            // SyncDataHelper rebuilds its tables and data for it; the flag is persisted.
            if (state == 3 || state == 5)
            {
                if (!needRestart)
                {
                    taskState.enabled = false;
                    Log.i("SyncDeviceManager", "set " + devicId + " no need backup");
                    SyncDataHelper.getInstance().replaceAllTables(devicId);
                    SyncDataHelper.getInstance().insertAllData(devicId);
                    DeviceInfoHolder.setNeedToAutoBackup(devicId, false);
                }
            }
            // Only when the last syncing device ends is the web service marked stopped and the
            // manager set back to idle (-1), which AutoSyncThread requires before starting.
            if (syncingDevices.isEmpty())
            {
                AppConstant.setWebServiceRunning(false);
                syncState = -1;
                // A pending restart asks FileChangeObserverService to start auto sync and returns
                // before any exit thread is started.
                if (needRestart)
                {
                    // should be auto sync!
                    Log.i("SyncDeviceManager", "restart sync because something may not sync");
                    Intent intent = new Intent(AppConstant.getApplicationContext(), FileChangeObserverService.class);
                    intent.setAction("com.lenovo.leos.FileChangeObserverService.StartAutoSync");
                    AppConstant.getApplicationContext().startService(intent);
                    return;
                }
            }
            // Each other terminal update starts its own SyncExitThread, even while other devices
            // still sync; that thread checks again before exiting.
            new SyncExitThread(this).start();
        } else
        if (state == 1 || state == 2)
        {
            syncingDevices.add(devicId);
            syncState = state;
            // On a restart the shown byte count restarts at -1, so the next updateProgress sizes
            // its step from the full processed amount.
            if (isRestart)
                taskState.shownBytes = -1L;
        }
    }

    /**
     * Stores real totals and step sizes, so each advanceProgress call closes a tenth of the gap
     * between the shown and real counts. Bytes: processed 1000, shown 0 gives a step of 100, and
     * ten calls reach 1000.
     */
    public void updateProgress(String devicId, SyncProgressInfo progressInfo)
    {
        if (deviceMap.containsKey(devicId))
        {
            SyncTaskState taskState = deviceMap.get(devicId);
            // Transferring bytes count as processed, so the displayed figure may include partly
            // sent files.
            taskState.processedBytes = progressInfo.getCompletedSize() + progressInfo.getSkippedSize()
                    + progressInfo.getTransferringSize();
            taskState.totalBytes = progressInfo.getTotalSize();
            taskState.byteStep = (taskState.processedBytes - taskState.shownBytes) / 10;
            if (taskState.byteStep <= 0)
            {
                taskState.byteStep = 1;
            }
            taskState.processedItems = progressInfo.getCompletedItems() + progressInfo.getSkippedItems();
            taskState.totalItems = progressInfo.getTotalItems();
            // byteStep is at least 1, so a positive byte gap always closes; itemStep is not
            // clamped, so with 9 items outstanding it is 0 and shownItems stays put until a later
            // update sees a gap of 10 or more.
            taskState.itemStep = (taskState.processedItems - taskState.shownItems) / 10;
        }
    }

    public void setAutoSyncEnabled(boolean autoSyncEnabled)
    {
        this.autoSyncEnabled = autoSyncEnabled;
    }

    public String getIssuedToken()
    {
        return issuedToken;
    }

    public void addDevice(MagicDevice device)
    {
        String deviceId = device.getDeviceId();
        if (deviceMap.containsKey(deviceId))
        {
            SyncTaskState taskState = deviceMap.get(deviceId);
            taskState.finished = true;
            DeviceInfoHolder.setAutoSyncOpened(deviceId, taskState.finished);
        } else
        {
            SyncTaskState taskState = new SyncTaskState();
            taskState.device = device;
            taskState.finished = true;
            deviceMap.put(deviceId, taskState);
            DeviceInfoHolder.saveDevice(device);
            DeviceInfoHolder.setAutoSyncOpened(deviceId, taskState.finished);
        }
    }

    public void setIssuedToken(String issuedToken)
    {
        this.issuedToken = issuedToken;
    }

    /**
     * Same calculation as updateProgress, then shownBytes jumps to the real byte count; the steps
     * are computed before that jump, and shownItems is not moved.
     */
    public void resetProgress(String devicId, SyncProgressInfo progressInfo)
    {
        if (deviceMap.containsKey(devicId))
        {
            SyncTaskState taskState = deviceMap.get(devicId);
            taskState.processedBytes = progressInfo.getCompletedSize() + progressInfo.getSkippedSize()
                    + progressInfo.getTransferringSize();
            taskState.totalBytes = progressInfo.getTotalSize();
            taskState.byteStep = (taskState.processedBytes - taskState.shownBytes) / 10;
            if (taskState.byteStep <= 0)
            {
                taskState.byteStep = 1;
            }
            taskState.processedItems = progressInfo.getCompletedItems() + progressInfo.getSkippedItems();
            taskState.totalItems = progressInfo.getTotalItems();
            taskState.itemStep = (taskState.processedItems - taskState.shownItems) / 10;
            taskState.shownBytes = taskState.processedBytes;
        }
    }

    public void setNeedRestart(boolean bneedrestart)
    {
        needRestart = bneedrestart;
    }

    public SyncTaskState getDevice(String deviceId)
    {
        return deviceMap.get(deviceId);
    }

    public MagicDevice getCurrentDevice()
    {
        return currentDevice;
    }

    /**
     * Marks the device as needing backup in memory and in DeviceInfoHolder; the id must already be
     * in the map.
     */
    public void enableBackup(String deviceId)
    {
        SyncTaskState taskState = deviceMap.get(deviceId);
        taskState.enabled = true;
        DeviceInfoHolder.setNeedToAutoBackup(deviceMap.get(deviceId).device.getDeviceId(), true);
    }

    public boolean isAutoSyncEnabled()
    {
        return autoSyncEnabled;
    }

    /**
     * Stamps the current wall-clock time in milliseconds, in memory and persisted; unknown ids are
     * ignored.
     */
    public void updateLastSyncTime(String deviceId)
    {
        if (deviceMap.containsKey(deviceId))
        {
            long lSyncTime = Calendar.getInstance().getTimeInMillis();
            deviceMap.get(deviceId).lastSyncTime = lSyncTime;
            DeviceInfoHolder.setSyncLastTime(deviceId, lSyncTime);
        }
    }

    public boolean isNeedRestart()
    {
        return needRestart;
    }

    public int getSyncState()
    {
        return syncState;
    }

    /**
     * Moves each shown count by its step only if that does not pass the real count. Example:
     * processed 1000, shown 950, step 100 leaves shown at 950 until updateProgress sets a step of
     * 5.
     */
    public void advanceProgress(String deviceId)
    {
        if (deviceMap.containsKey(deviceId))
        {
            SyncTaskState taskState = deviceMap.get(deviceId);
            if (taskState.shownBytes + taskState.byteStep <= taskState.processedBytes)
            {
                taskState.shownBytes += taskState.byteStep;
            }
            if (taskState.shownItems + taskState.itemStep <= taskState.processedItems)
            {
                taskState.shownItems += taskState.itemStep;
            }
        }
    }

    /**
     * Deletes the in-memory entry and its four DeviceInfoHolder records (device, need-backup flag,
     * last sync time, token); returns false and changes nothing for an unknown id.
     */
    public boolean removeDevice(String deviceId)
    {
        boolean isExist;
        if (!deviceMap.containsKey(deviceId))
        {
            isExist = false;
        } else
        {
            deviceMap.remove(deviceId);
            isExist = true;
            DeviceInfoHolder.removeDevice(deviceId);
            DeviceInfoHolder.removeNeedToAutoBackup(deviceId);
            DeviceInfoHolder.removeSyncLastTime(deviceId);
            DeviceInfoHolder.removeToken(deviceId);
        }
        return isExist;
    }

    /**
     * Returns only entries with finished set; network presence is not checked here. Keys are
     * copied first because forgetDevice removes map entries during the loop. When logged out,
     * every finished device is forgotten with its stored records and the list is empty.
     */
    public List<SyncTaskState> getOnlineDevices()
    {
        List<SyncTaskState> devicesList = new ArrayList<SyncTaskState>();
        for (String deviceId : new ArrayList<String>(deviceMap.keySet()))
        {
            if (deviceMap.get(deviceId).finished)
            {
                if (this.isLoggedIn())
                {
                    devicesList.add(deviceMap.get(deviceId));
                } else
                {
                    forgetDevice(deviceId);
                }
            }
        }
        return devicesList;
    }

    public boolean forgetDevice(String deviceId)
    {
        return removeDevice(deviceId);
    }

    /**
     * Stricter than AccountHelper.isLoggedIn: only status 2 counts, with no user-name fallback and
     * no exception handling.
     */
    public boolean isLoggedIn()
    {
        return 2 == PsAuthenServiceL.getStatus(AppConstant.getApplicationContext());
    }

    public boolean isSyncing(String deviceId)
    {
        return syncingDevices.contains(deviceId);
    }

    /**
     * Always named as a phone, whatever the hardware, and identified by getDeviceId, which may be
     * null.
     */
    public MagicDevice createLocalDevice()
    {
        MagicDevice magicdevice = new MagicDevice();
        magicdevice.setName(getDefaultDeviceName(Device.DeviceType.DEVICE_PHONE));
        magicdevice.setDeviceId(getDeviceId());
        return magicdevice;
    }

    public void removeSyncingDevice(String deviceId)
    {
        if (syncingDevices != null)
        {
            syncingDevices.remove(deviceId);
        }
    }

    private SyncDeviceManager()
    {
    }

    public static SyncDeviceManager instance = null;
    private MagicDevice currentDevice = null;
    private String appliedToken = null;
    /**
     * When set, the end of the last sync restarts auto sync instead of starting an exit thread,
     * and devices ending in 3 or 5 keep needing backup.
     */
    private boolean needRestart = false;
    /**
     * -1 means idle; updateDeviceState sets 1 or 2 while devices sync and -1 after the last one
     * ends.
     */
    private int syncState = -1;
    private String issuedToken = null;
    /**
     * Only stored here; AutoSyncThread sets it false on every exit path.
     */
    private boolean autoSyncEnabled = false;
    /**
     * Keyed by MagicDevice id; entries with finished set are the paired devices.
     */
    private Map<String, SyncTaskState> deviceMap = new HashMap<String, SyncTaskState>();
    /**
     * Ids of devices whose last reported state was 1 or 2.
     */
    private Set<String> syncingDevices = new HashSet<String>();
}
