/*
 * Base Android layout for listing remote devices and sending the chosen local photo or video to
 * one of them. Device-service callbacks (onServiceChanged, onListReady) arrive through
 * DiscoverCallbacks and are posted to a Handler, which runs the abstract onDeviceIdReceived or
 * refreshState on the thread that built the view. Permission progress arrives in onResult, which
 * shows or hides reusable progress and alert dialogs; once a token is applied it fires a PLAY_TO
 * intent built from the media fields set by the setters. Subclasses drive a DeviceAdapter whose
 * rows sort authorized devices first. release tears down the listeners and must be the last call.
 */
package com.lenovo.ms.player.gadget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.DiscoverCallbacks;
import com.lenovo.ms.player.devices.PermissionOrganizor;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.playcontrol.VersionUtils;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;

import java.io.File;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDeviceListLayout extends LinearLayout implements PermissionOrganizor.PermissionCallback,
        DiscoverCallbacks.DiscoverCallback {
    public static interface PositionListener {
        public int getPosition();
    }

    /**
     * Sortable wrapper for one device; its type rank and authorization flag decide the list order
     * used by DeviceAdapter.notifyDataSetChanged.
     */
    public class DeviceItem implements Comparable<DeviceItem> {
        private String deviceName = null;
        /**
         * Lower sorts first: TV 0, PC 1, PAD 2, PHONE 3, any other type 9.
         */
        private int typeRank = 0;
        private boolean authorized = false;
        private MagicDevice device = null;

        /**
         * A null device leaves every field at its default, and getDevice on such an item throws
         * IllegalStateException.
         */
        public DeviceItem(MagicDevice device) {
            if (device != null) {
                this.device = device;
                this.deviceName = device.getName();
                MagicDevice.DeviceType type = device.getType();
                if (MagicDevice.DeviceType.TV == type) {
                    this.typeRank = 0;
                } else if (MagicDevice.DeviceType.PC == type) {
                    this.typeRank = 1;
                } else if (MagicDevice.DeviceType.PAD == type) {
                    this.typeRank = 2;
                } else if (MagicDevice.DeviceType.PHONE == type) {
                    this.typeRank = 3;
                } else {
                    this.typeRank = 9;
                }

                this.authorized = permissionManager.hasAppliedToken(device.getDeviceId());
            }
        }

        @Override
        public int compareTo(final DeviceItem another) {
            int result = 0;
            if (another == null) {
                result = -1;
            } else {
                // Authorization is read again on every comparison, so a sort reflects tokens
                // granted since the item was built.
                this.authorized = permissionManager.hasAppliedToken(this.device.getDeviceId());
                another.authorized = permissionManager.hasAppliedToken(another.device.getDeviceId());
                if (this.typeRank != another.typeRank) {
                    if (this.authorized ^ another.authorized) {
                        result = this.authorized ? -1 : 1;
                    } else {
                        result = this.typeRank < another.typeRank ? -1 : 1;
                    }
                } else {
                    if (this.authorized ^ another.authorized) {
                        result = this.authorized ? -1 : 1;
                    } else {
                        boolean name1Empty = TextUtils.isEmpty(this.deviceName);
                        boolean name2Empty = TextUtils.isEmpty(another.deviceName);
                        if (!name1Empty && !name2Empty) {
                            result = this.deviceName.compareToIgnoreCase(another.deviceName);
                        } else if (name1Empty && name2Empty) {
                            result = this.device.getDeviceId().compareToIgnoreCase(another.device.getDeviceId());
                        } else {
                            result = name1Empty ? 1 : -1;
                        }
                    }
                }
            }
            return result;
        }

        public MagicDevice getDevice() {
            if (this.device == null) {
                throw new IllegalStateException("MagicDevice is null");
            }
            return this.device;
        }
    }

    /**
     * Keeps DeviceItem rows for a list view; subclasses supply the row views.
     */
    public abstract class DeviceAdapter extends BaseAdapter {
        protected List<DeviceItem> devices;

        public DeviceAdapter() {
            super();
            // No initializer is declared for devices, so this branch runs in every constructor
            // call and the list starts empty.
            if (this.devices == null) {
                this.devices = new ArrayList<DeviceItem>();
            }
        }

        @Override
        public int getCount() {
            return this.devices == null ? 0 : this.devices.size();
        }

        @Override
        public Object getItem(int position) {
            // A position at or beyond the size returns null rather than throwing.
            return (this.devices != null && position < this.devices.size()) ? this.devices.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every refresh sorts the rows first, so the view shows them in DeviceItem.compareTo
         * order.
         */
        @Override
        public void notifyDataSetChanged() {
            Collections.sort(this.devices);
            super.notifyDataSetChanged();
        }

        public void clear() {
            if (this.devices != null) {
                this.devices.clear();
            }
        }

        /**
         * Adding does not re-sort; call notifyDataSetChanged afterwards to reorder and redraw.
         */
        public void addDevice(MagicDevice device) {
            if (this.devices == null) {
                this.devices = new ArrayList<DeviceItem>();
            }
            this.devices.add(new DeviceItem(device));
        }

        /**
         * Removes only the first item whose device id equals deviceId; the loop breaks straight
         * after the removal, so iteration never continues over the changed list. Returns false
         * when nothing matches or the list is null.
         */
        public boolean removeDevice(String deviceId) {
            boolean removed = false;
            if (this.devices != null) {
                for (DeviceItem item : this.devices) {
                    if (item != null) {
                        MagicDevice device = item.getDevice();
                        if (device != null && (!TextUtils.isEmpty(device.getDeviceId())) && device.getDeviceId().equals(deviceId)) {
                            removed = this.devices.remove(item);
                            break;
                        }
                    }
                }
            }
            return removed;
        }

        /**
         * Returns the first row, in current list order, whose device shares the group id of the
         * registry's current device or holds an applied token; null when the list is empty or none
         * qualifies.
         */
        public MagicDevice getPlayableDevice() {
            MagicDevice selectedDevice = null;
            if (this.devices != null && this.devices.size() > 0) {
                MagicDevice currentDevice = deviceManager.getCurrentDevice();
                String currentGroupId = null;
                if (currentDevice != null) {
                    currentGroupId = currentDevice.getGroupId();
                }

                for (DeviceItem item : this.devices) {
                    if (item != null) {
                        MagicDevice device = item.getDevice();
                        if (device != null
                                && ((!TextUtils.isEmpty(currentGroupId) && currentGroupId.equals(device.getGroupId())) || permissionManager
                                        .hasAppliedToken(device.getDeviceId()))) {
                            selectedDevice = device;
                            break;
                        }
                    }
                }
            }
            return selectedDevice;
        }

        /**
         * Drops the list entirely; addDevice builds a new one if rows are added later.
         */
        public void recycle() {
            if (this.devices != null) {
                this.devices.clear();
                this.devices = null;
            }
        }
    }

    /**
     * Created without a Looper argument, so messages are handled on the thread that constructed
     * the layout. Code 0 carries a device or service id string; code 1 asks for a state refresh.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // A code 0 message with no payload is ignored.
                    if (message.obj != null) {
                        onDeviceIdReceived((String) message.obj);
                    }
                    break;

                case 1:
                    refreshState();
                    break;
            }
        }
    }

    private static final String TAG = "MagicShow";

    /**
     * Selectors for showDialog: progress dialog versus alert dialog.
     */
    private static final int RUNNING_STATE_PROGRESS = 0;
    private static final int RUNNING_STATE_ALERT = 1;

    /**
     * Filled only by trackUserEvent and sent as the deviceType extra in sendPlayIntent, so it
     * stays empty unless trackUserEvent ran first.
     */
    private String deviceTypeName = "";

    protected int mediaId;
    protected int indexInAlbum = 0;

    protected String mediaType = null;
    protected Uri mediaUri = null;
    /**
     * Used instead of mediaUri when several photos are sent; setMediaUris replaces this list
     * reference without copying.
     */
    protected ArrayList<Uri> mediaUris = new ArrayList<Uri>();
    protected boolean multiple = false;

    protected MagicDevice.ConnectionType networkScope;
    protected String deviceId = null;
    protected String deviceName = null;
    protected String deviceUid = null;
    /**
     * Holds the group id, not the device id, of the registry's current device; see
     * updateDeviceInfo.
     */
    protected String currentDeviceId = null;
    protected MagicDevice.DeviceType deviceType = null;
    protected DeviceRegistry deviceManager = null;
    protected ServiceManager sessionManager = null;
    protected PermissionOrganizor permissionManager = null;
    public Context context = null;
    protected Resources resources = null;

    protected MessageHandler handler = null;
    protected AlertDialog alertDialog = null;
    protected ProgressDialog progressDialog = null;
    protected Toast toast = null;

    /**
     * Default -1 is passed through unchanged as the seekPosition extra.
     */
    protected int seekPosition = -1;
    protected PositionListener positionListener = null;

    public BaseDeviceListLayout(Context context) {
        super(context);
        init(context);
    }

    public BaseDeviceListLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }

    /**
     * Registers this layout as a device listener on sessionManager; release removes it, so each
     * layout must be released to stop callbacks.
     */
    private void init(Context context) {
        this.context = context;
        this.resources = this.context.getResources();
        this.sessionManager = new ServiceManager(context, 2);
        this.permissionManager = new PermissionOrganizor(context, 2);
        this.deviceManager = DeviceRegistry.getInstance();
        this.sessionManager.addDeviceListener(this);
        this.handler = new MessageHandler();
    }

    /**
     * Looks resources up by name in this app's package; Resources.getIdentifier yields 0 when the
     * name is missing.
     */
    protected int getResourceId(String name, String type) {
        if (this.resources == null) {
            this.resources = this.context.getResources();
        }
        return this.resources.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A device counts as reachable only when it is ONLINE, connected over INTRANET, and the
     * registry also reports it online for the service type from ServiceManager.getServiceType(2).
     */
    protected boolean isReachableOnIntranet(MagicDevice device) {
        if (device == null) {
            return false;
        }
        boolean reachable = (MagicRuntime.OnlineState.ONLINE == device.getState())
                && (MagicDevice.ConnectionType.INTRANET == device.getConnection());
        if (reachable) {
            reachable = this.deviceManager.isOnline(device, ServiceManager.getServiceType(2));
        }
        return reachable;
    }

    /**
     * Only fills in the dialog's message; the caller must still call toggleDialog to show it.
     */
    private void showDialog(Context context, int state, String message) {
        switch (state) {
            case RUNNING_STATE_PROGRESS:
                showProgressDialog(context, message);
                break;

            case RUNNING_STATE_ALERT:
                showAlertDialog(context, message);
                break;

            default:
                break;
        }
    }

    /**
     * Dismisses only a showing dialog when show is false and shows it whenever show is true; any
     * exception from show or dismiss is logged and swallowed.
     */
    private void toggleDialog(Dialog dialog, boolean show) {
        if (dialog != null) {
            try {
                if (dialog.isShowing() && (!show)) {
                    dialog.dismiss();
                } else if (show) {
                    dialog.show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * The progress dialog is built once and reused, so later calls only swap the message; its
     * cancel listener receives this layout.
     */
    private void showProgressDialog(Context context, String message) {
        if (this.progressDialog != null) {
            this.progressDialog.setMessage(message);
        } else {
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setTitle(getResourceId("permission_dialog_title_progress_dialog", "string"));
            this.progressDialog.setMessage(message);
            this.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }
    }

    /**
     * Built once and reused like the progress dialog; later calls only replace the message text.
     */
    private void showAlertDialog(Context context, String message) {
        if (this.alertDialog != null) {
            this.alertDialog.setMessage(message);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResourceId("permission_dialog_title_alert_dialog", "string"))
                    .setMessage(message)
                    .setOnCancelListener(new LayoutCancelListener(this))
                    .setPositiveButton(getResourceId("button_ok", "string"), new AlertOkListener(this));
            this.alertDialog = builder.create();
        }
    }

    /**
     * Posts the current deviceId as a code 0 message, so onDeviceIdReceived runs later on the
     * handler's thread, not inside onResult.
     */
    private void sendDeviceMessage() {
        Message msg = handler.obtainMessage(0);
        msg.obj = this.deviceId;
        msg.sendToTarget();
    }

    /**
     * Returns the result of VersionUtils.getFileExtension on the file's name, or an empty string
     * when the path is empty or the file does not exist.
     */
    private String getFileTitle(String filePath) {
        String fileTitle = "";
        if (TextUtils.isEmpty(filePath)) {
            return fileTitle;
        }

        File file = new File(filePath);
        if (file != null && file.exists()) {
            fileTitle = VersionUtils.getFileExtension(file.getName());
        }

        return fileTitle;
    }

    /** 获取mime type */
    private String getIntentMimeType(String mediaType) {
        if ("video".equals(mediaType)) {
            return "video/*";
        } else if ("photo".equals(mediaType)) {
            return "image/*";
        } else {
            return "*/*";
        }
    }

    /**
     * Checks only that the Wi-Fi network is available; the outcome decides whether getCurrentSsid
     * reads the station SSID or the hotspot configuration.
     */
    private boolean isWifiConnected() {
        ConnectivityManager connectMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isAvailable();
    }

    /**
     * Ids of zero or less throw; one Toast is created lazily and reused, so a new message replaces
     * the visible text.
     */
    protected void showToast(int toastMessageId) {
        if (toastMessageId <= 0) {
            throw new InvalidParameterException();
        }

        if (this.toast == null) {
            this.toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
        }

        this.toast.setText(toastMessageId);
        this.toast.show();
    }

    /**
     * Returns the connected Wi-Fi SSID, or, when Wi-Fi is unavailable, the SSID from the hotspot
     * configuration when the reflective state call returns 13. Any other state, a null
     * configuration or any reflection failure leaves the empty string.
     */
    protected String getCurrentSsid() {
        String ssid = "";
        WifiManager wifiMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

        if (isWifiConnected()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            ssid = wifiInfo.getSSID();
        } else {// wifi ap.
            try {
                // Both WifiManager methods are looked up by name at run time; a missing method or
                // a failed invoke lands in the catch below.
                Method method = wifiMgr.getClass().getMethod("getWifiApState");
                int tag = ((Integer) method.invoke(wifiMgr)).intValue();
                if (13 != tag) {// ap not enabled.
                    return ssid;
                }

                method = wifiMgr.getClass().getMethod("getWifiApConfiguration");
                WifiConfiguration config = (WifiConfiguration) method.invoke(wifiMgr);
                if (config != null) {
                    ssid = config.SSID;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return ssid;
    }

    /**
     * Copies the target device's id, name, connection, group id and type into fields that onResult
     * and sendPlayIntent read later. currentDeviceId is left unchanged when the registry has no
     * current device; a null device changes nothing.
     */
    protected void updateDeviceInfo(MagicDevice device) {
        if (device != null) {
            this.deviceId = device.getDeviceId();
            this.deviceName = device.getName();
            this.networkScope = device.getConnection();
            this.deviceUid = device.getGroupId();
            this.deviceType = device.getType();
            MagicDevice currentDevice = this.deviceManager.getCurrentDevice();
            if (currentDevice != null) {
                this.currentDeviceId = currentDevice.getGroupId();
            }
        }
    }

    public abstract void refreshState();

    public abstract void onDeviceIdReceived(String deviceId);

    @Override
    public void onSelfUpdated() {
    }

    /**
     * Routed through the handler as code 0, so onDeviceIdReceived gets the service id on the
     * handler's thread.
     */
    @Override
    public void onServiceChanged(String serviceId) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = serviceId;
        this.handler.sendMessage(msg);
    }

    @Override
    public void onListReady() {
        this.handler.sendEmptyMessage(1);
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onDeviceOnline(MagicDevice device) {
    }

    @Override
    public void onDeviceOffline(MagicDevice device) {
    }

    @Override
    public void onResult(PermissionOrganizor.PermissionResult result) {
        if (result == null) {
            throw new InvalidParameterException();
        }

        Log.i(TAG, "notifyPermissionState           state = " + result.getState());

        switch (result.getState()) {
            case 2:// token applied
                toggleDialog(this.progressDialog, false);
                // Posted before the intent is sent, so the subclass is notified of the device id
                // after this method returns.
                sendDeviceMessage();

                ArrayList<Uri> uriList = new ArrayList<Uri>();
                // Multi-photo mode, or any photo sent to a TV, passes the whole mediaUris list;
                // example: five album photos to a TV go out as one list of five with indexInAlbum.
                // Every other case sends a one-element list holding mediaUri.
                if ((multiple || deviceType == MagicDevice.DeviceType.TV) && "photo".equals(mediaType)) {
                    uriList = mediaUris;
                } else {
                    uriList.add(mediaUri);
                }

                sendPlayIntent(this.context, this.deviceId, result.getAppliedToken(), result.getIssuedToken(), uriList, mediaType, seekPosition);
                break;

            case 0:// applying token
                int strId = getResourceId("permission_dialog_progress_dialog_applying_token", "string");
                // When the target shares the current device's group id, the connecting text is
                // shown instead of the applying-token text.
                if (!TextUtils.isEmpty(currentDeviceId) && currentDeviceId.equals(deviceUid)) {
                    strId = getResourceId("permission_dialog_progress_dialog_connecting", "string");
                }
                // Sets the message, then shows the reused progress dialog.
                showDialog(this.context, RUNNING_STATE_PROGRESS, this.context.getString(strId));
                toggleDialog(this.progressDialog, true);
                break;

            case 1:// applying failed
                toggleDialog(this.progressDialog, false);
                int errId = getResourceId("permission_dialog_failed_to_apply_token", "string");
                showDialog(this.context, RUNNING_STATE_ALERT, this.context.getString(errId));
                toggleDialog(this.alertDialog, true);
                sendDeviceMessage();
                break;

            case 6:// applying refused
                toggleDialog(this.progressDialog, false);
                int warningId = getResourceId("permission_dialog_refuse_to_apply_token", "string");
                // The refusal text is formatted with the device name, or with the device id when
                // no name was recorded.
                String from = (this.deviceName == null ? deviceId : this.deviceName);
                showDialog(this.context, RUNNING_STATE_ALERT, this.context.getString(warningId, from));
                toggleDialog(this.alertDialog, true);
                sendDeviceMessage();
                break;

            // Hides both dialogs and sends no device message.
            case 3:
                toggleDialog(this.progressDialog, false);
                toggleDialog(this.alertDialog, false);
                break;

            default:
                break;
        }
    }

    private void sendPlayIntent(Context context, String deviceId, String appliedToken, String issuedToken, ArrayList<Uri> uristream, String type, long seekPosition) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.ms.show.intent.action.PLAY_TO");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uristream);
        intent.putExtra("type", type);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceType", deviceTypeName);
        intent.putExtra("appliedToken", appliedToken);
        intent.putExtra("issuedToken", issuedToken);
        intent.putExtra("seekPosition", seekPosition);
        intent.putExtra("indexInAlbum", indexInAlbum);
        intent.setType(getIntentMimeType(type));
        
        try {
            // Restricting the package makes only activities in this app resolve the action; a
            // missing activity or a null context is logged rather than thrown.
            intent.setPackage(this.context.getPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString(), e);
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Negative ids are rejected with InvalidParameterException.
     */
    public void setMediaId(int mediaId) {
        if (mediaId < 0) {
            throw new InvalidParameterException();
        }

        this.mediaId = mediaId;
    }

    public void setMediaType(String mediaType) {
        if (TextUtils.isEmpty(mediaType)) {
            throw new InvalidParameterException();
        }

        this.mediaType = mediaType;
    }

    public void setMediaUri(Uri mediaUri) {
        if (mediaUri == null) {
            throw new InvalidParameterException();
        }

        this.mediaUri = mediaUri;
    }

    /**
     * Looks the device up by id, stores its type name for later intents, reads the file path and
     * size of the first matching MediaStore row, and reports a video or photo play to both
     * reapers. Empty mediaType or deviceId, an unknown device, a null cursor or a query error
     * record nothing.
     */
    protected void trackUserEvent(Uri mediaUri, String mediaType, String deviceId, String from) {
        Log.i(TAG, "trackUserEvent  mediaType = " + mediaType + "  DeviceId" + deviceId + "  mediaUri = " + mediaUri);
        if (TextUtils.isEmpty(mediaType) || TextUtils.isEmpty(deviceId)) {
            return;
        }

        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
        MagicDevice device = deviceRegistry.getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);

        if (device != null) {
            this.deviceTypeName = (device.getType() != null ? device.getType().toString() : "");

            String filePath = null;
            Cursor cursor = null;
            long fileSize = 0;
            try {
                // The table is chosen by the mediaType field, not by the parameter passed in.
                cursor = queryMedia(mediaUri, this.mediaType);
                if (cursor == null) {
                    return;
                } else {
                    Log.i(TAG, "trackUserEvent              count = " + cursor.getCount());
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndex("_data"));
                        fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
                    }
                }
            } catch (SQLiteException e) {
                Log.e(TAG, e.toString(), e);
                return;
            } finally {
                // The cursor is closed on every path, including the early returns inside the try.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            String fileTile = getFileTitle(filePath);

            // 播放视频【LPS上报】
            if ("video".equals(this.mediaType)) {
                LpsReaper.getInstance().playVideo2Remote(this.deviceTypeName, fileTile, fileSize, from);
                UMengShowReaper.getInstance().playVideo2Remote(getContext(), this.deviceTypeName, fileTile, fileSize, from);
                // Video and photo are exclusive, so the photo report below is skipped; other media
                // types are not reported at all.
                return;
            }

            // 播放图片【LPS上报】
            if ("photo".equals(this.mediaType)) {
                LpsReaper.getInstance().playPhoto2Remote(this.deviceTypeName, fileTile, fileSize, from);
                UMengShowReaper.getInstance().playPhoto2Remote(getContext(), this.deviceTypeName, fileTile, fileSize, from);
            }
        }
    }

    private Cursor queryMedia(Uri mediaUri, String mediaType) {
        if (mediaUri == null) {
            return null;
        }

        String whereClause = null;
        String[] whereArgs = null;
        if (ContentResolver.SCHEME_FILE.equals(mediaUri.getScheme())) {
            whereClause = MediaStore.MediaColumns.DATA + " = ?";
            whereArgs = new String[] {String.valueOf(mediaUri.getPath())};
        } else if (ContentResolver.SCHEME_CONTENT.equals(mediaUri.getScheme())) {
            whereClause = MediaStore.MediaColumns._ID + " = ?";
            whereArgs = new String[] {String.valueOf(mediaUri.getLastPathSegment())};
        } else {
            return null;
        }

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.SIZE};
        Uri uri = null;

        // Photo queries the image table; every other type, including null, queries the video
        // table.
        if ("photo".equals(this.mediaType)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            return context.getContentResolver().query(uri, projection, whereClause, whereArgs, null);
        } catch (SQLiteException e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    /**
     * Hides both dialogs, detaches from the service and permission managers and nulls context and
     * resources. Methods that use context, such as getResourceId or showToast, fail afterwards, so
     * this must be the final call.
     */
    protected void release() {
        toggleDialog(this.progressDialog, false);
        toggleDialog(this.alertDialog, false);
        if (this.sessionManager != null) {
            this.sessionManager.removeDeviceListener(this);
            this.sessionManager.release();
        }

        if (this.permissionManager != null) {
            this.permissionManager.destroy();
            this.permissionManager = null;
        }

        this.context = null;
        this.resources = null;
    }

    public void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setIndexInPhotoAlbum(int indexInPhotoAlbum) {
        indexInAlbum = indexInPhotoAlbum;
    }

    /**
     * Requires a non-empty list, since its first entry also becomes mediaUri; the list is stored
     * by reference.
     */
    public void setMediaUris(ArrayList<Uri> mediaUris, int indexInAlbum) {
        this.mediaUris = mediaUris;
        this.indexInAlbum = indexInAlbum;
        this.mediaUri = mediaUris.get(0);
    }
}
