/*
 * Shows a list of discovered remote devices, asks for permission to use the chosen one and, once
 * it is granted, broadcasts a device change so that media can sync from that device. Setup builds
 * a ServiceManager and registers this view as its device listener, a PermissionOrganizor for token
 * state, and an EventHandler that moves callbacks onto the constructing thread and hands them to
 * the abstract onMessageReceived and onRefreshRequested. Permission results arrive through
 * onResult, which reads the shared fields deviceId, deviceName, connectType and mediaType to drive
 * the progress and refusal dialogs and, on success, dispatchDeviceSync. DeviceItem sets the sort
 * order for a DeviceListAdapter, and release must be called to unregister and silence later
 * callbacks.
 */
package com.android.gallery3d.gadget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.DiscoverCallbacks.DiscoverCallback;
import com.lenovo.ms.player.devices.PermissionOrganizor;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionCallback;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionResult;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDeviceListLayout extends LinearLayout implements PermissionCallback, DiscoverCallback {

    /**
     * Notified through onPositionChanged each time a permission request succeeds.
     */
    public interface PositionListener {

        int getPosition();

        void onPositionChanged();

    }

    /**
     * Wraps a MagicDevice with a type rank and cached name so adapters can sort devices; it needs
     * the outer deviceFinder to exist, because both the constructor and compareTo ask it whether a
     * token was applied.
     */
    protected class DeviceItem implements Comparable<DeviceItem> {

        private MagicDevice device;
        private int rank;
        private String name;
        private boolean authenticated;

        public DeviceItem(MagicDevice device) {
            super();
            this.rank = 0;
            this.name = null;
            this.authenticated = false;
            this.device = null;

            this.device = device;
            this.name = device.getName();

            // Lower rank sorts earlier when authentication is equal: TV 0, PC 1, PAD 2, PHONE 3,
            // and any other type, including a null type, 9.
            MagicDevice.DeviceType deviceType = device.getType();
            if (DeviceType.TV == deviceType) {
                this.rank = 0;
            } else if (DeviceType.PC == deviceType) {
                this.rank = 1;
            } else if (DeviceType.PAD == deviceType) {
                this.rank = 2;
            } else if (DeviceType.PHONE == deviceType) {
                this.rank = 3;
            } else {
                this.rank = 9;
            }

            this.authenticated = deviceFinder.hasAppliedToken(device.getDeviceId());
        }

        @Override
        public int compareTo(DeviceItem that) {
            int returnValue = 0;
            // Authentication is re-read on every comparison, so a sort reflects tokens granted
            // after the item was built, and both items' cached flags are updated as a side effect.
            this.authenticated = deviceFinder.hasAppliedToken(device.getDeviceId());
            that.authenticated = deviceFinder.hasAppliedToken(that.device
                    .getDeviceId());
            // Id "0" is tested before any other rule and also marks the item as authenticated.
            if ((this.device.getDeviceId() != null)
                    && (this.device.getDeviceId().equals("0"))) {
                this.authenticated = true;
                returnValue = -1;
                return returnValue;
            }
            if ((that.device.getDeviceId() != null)
                    && (that.device.getDeviceId().equals("0"))) {
                that.authenticated = true;
                returnValue = 1;
                return returnValue;
            }
            if (this.rank != that.rank) {
                if (this.authenticated ^ that.authenticated) {
                    if (this.authenticated) {
                        returnValue = -1;
                    } else {
                        returnValue = 1;
                    }
                } else {
                    if (this.rank < that.rank) {
                        returnValue = -1;
                    } else {
                        returnValue = 1;
                    }
                }
            } else {
                if (this.authenticated ^ that.authenticated) {
                    if (this.authenticated) {
                        returnValue = -1;
                    } else {
                        returnValue = 1;
                    }
                } else {
                    // Same rank and same authentication: a named device precedes one whose name is
                    // null or empty, two named devices compare by name ignoring case, and two
                    // unnamed ones fall back to their device ids.
                    boolean isNothingName = true;
                    if (TextUtils.isEmpty(this.name)) {
                        isNothingName = true;
                    } else {
                        isNothingName = false;
                    }
                    boolean thatIsNothingName = true;
                    if (TextUtils.isEmpty(that.name)) {
                        thatIsNothingName = true;
                    } else {
                        thatIsNothingName = false;
                    }
                    if ((!(isNothingName)) && (!(thatIsNothingName))) {
                        returnValue = this.name
                                .compareToIgnoreCase(that.name);
                    } else {
                        if ((isNothingName) && (thatIsNothingName)) {
                            returnValue = this.device.getDeviceId()
                                    .compareToIgnoreCase(
                                            that.device.getDeviceId());
                        } else {
                            if (isNothingName) {
                                returnValue = 1;
                            } else {
                                returnValue = -1;
                            }
                        }
                    }
                }
            }
            return returnValue;
        }

        /**
         * Throws instead of returning null, so callers such as removeDevice can chain getDeviceId
         * directly.
         */
        public MagicDevice getDevice() {
            if (null == this.device) {
                throw new IllegalStateException("MagicDevice is null");
            }
            return this.device;

        }
    }

    /**
     * @description This abstract class provide a way to show list
     */
    public abstract class DeviceListAdapter extends BaseAdapter {

        /**
         * Backing list of wrapped devices; it is null only after destroy, and addDevice creates a
         * new one.
         */
        protected List<DeviceItem> devices;

        public DeviceListAdapter() {
            if (null == this.devices) {
                this.devices = new ArrayList<DeviceItem>();
            }
        }

        public void clearDevices() {
            if (this.devices != null) {
                this.devices.clear();
            }
        }

        public void addDevice(MagicDevice device) {
            if (null == this.devices) {
                this.devices = new ArrayList<DeviceItem>();
            }
            this.devices.add(new DeviceItem(device));
        }

        /**
         * Removes only the first item whose device id equals deviceId and reports whether one was
         * found.
         */
        public boolean removeDevice(String deviceId) {
            boolean returnValue = false;
            if (this.devices != null) {
                for (DeviceItem device : this.devices) {
                    if (device.getDevice().getDeviceId().equals(deviceId)) {
                        this.devices.remove(device);
                        returnValue = true;
                        // Stopping right after the remove is required, because continuing the
                        // for-each would make its iterator throw ConcurrentModificationException.
                        break;
                    }
                }
            }
            return returnValue;
        }

        /**
         * Leaves devices null, so getCount reports 0 and getItem returns null until addDevice
         * creates a new list.
         */
        public void destroy() {
            if (this.devices != null) {
                this.devices.clear();
                this.devices = null;
            }
        }

        @Override
        public int getCount() {
            if (null == devices) {
                return 0;
            } else {
                return devices.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if ((null == devices) || (position >= devices.size())) {
                return null;
            } else {
                return devices.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so an item's id changes whenever notifyDataSetChanged
            // re-sorts the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null; a concrete subclass must override it to render rows.
            return null;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorting with DeviceItem.compareTo before notifying means the positions the list sees
            // always follow the authenticated, rank, name order.
            Collections.sort(this.devices);
            super.notifyDataSetChanged();
        }
    }
    /**
     * Runs on the looper of the thread that constructed the layout, so callbacks from other
     * threads reach subclasses there: what 0 carries a device id to onMessageReceived and is
     * skipped when null, 1 triggers onRefreshRequested, 2 triggers onSyncFailed.
     */
    public class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        onMessageReceived((String) msg.obj);
                    }
                    break;
                case 1:
                    onRefreshRequested();
                    break;
                case 2:
                    onSyncFailed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up two server URLs off the calling thread, appends "v1/library/" to each, stores them
     * as the serverURL and downloadServerURL extras and broadcasts the intent; if either lookup
     * throws, the error is logged and nothing is broadcast.
     */
    private class ServerUrlThread extends Thread {

        private final Context context;
        private final Intent intent;

        public ServerUrlThread(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                String serverUrl = PsServerInfo.queryServerUrl(context, "rdcf002");
                Log.e("***", "serverUrl = " + serverUrl);
                intent.putExtra("serverURL", serverUrl + "v1/library/");
                String downloadServerUrl = PsServerInfo.queryServerUrl(context, "rdcr002");
                Log.e("***", "downloadServerUrl = " + downloadServerUrl);
                intent.putExtra("downloadServerURL", downloadServerUrl + "v1/library/");
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Log.e("DeviceListView", e.toString(), e);
            }
        }

    }

    /**
     * Selection state shared with subclasses: onResult reads deviceId, deviceName, connectType,
     * mediaType, appliedDeviceId and lastDeviceId, so they must describe the chosen device before
     * a permission result arrives.
     */
    protected Context context = null;
    protected ConnectionType connectType = null;
    protected String deviceId = null;
    protected String deviceName = null;
    protected String lastDeviceId = null;
    protected DeviceRegistry deviceManager = null;
    /**
     * Overwritten by trackDeviceEvent and dispatchDeviceSync with the type name of the last device
     * looked up, or empty when that type is null.
     */
    protected String deviceType = "";
    protected EventHandler eventHandler = null;
    protected String appliedDeviceId = null;
    protected String mediaType = null;
    protected int mediaId;
    protected AlertDialog refuseDialog = null;
    protected PermissionOrganizor deviceFinder = null;
    protected ProgressDialog progressDialog = null;
	protected int errorCode = -1;
	protected PositionListener positionListener = null;
	protected Resources resources = null;
	protected ServiceManager playerClient = null;
    /**
     * Set by release; the listener callbacks return early once it is true.
     */
    protected boolean released = false;
    protected Toast toast = null;

    /**
     * Both constructors run initMagic, which registers this view as a device listener; release
     * undoes that registration.
     */
    public BaseDeviceListLayout(Context context) {
        super(context);
        initMagic(context);
    }

    public BaseDeviceListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMagic(context);
    }

    /**
     * Dismisses a dialog only when it is showing and visibility is false, and shows it whenever
     * visibility is true; a null dialog is ignored, and any exception from show or dismiss is
     * logged instead of propagated.
     */
    private void toggleDialog(Dialog dialog, boolean visibility) {
        if (dialog != null) {
            try {
                if (dialog.isShowing() && (!visibility)) {
                    dialog.dismiss();
                } else if (visibility) {
                    dialog.show();
                }
            } catch (Exception e) {
            	Log.e("DeviceListView", e.toString(), e);
            }
        }
    }

    // status 0 shows the progress dialog, status 1 shows the alert dialog
    private void showStatusMessage(Context context, int status, String message) {
        switch (status) {
            case 0:
                showProgressDialog(context, message);
                break;
                
            case 1:
                showAlertDialog(context, message);
                break;
                
            default:
                break;
        }
    }

    /**
     * Builds the refusal dialog once and afterwards only swaps its message, so the title and
     * listeners set here persist; it does not show the dialog, which onResult does through
     * toggleDialog.
     */
    private void showAlertDialog(Context context, String message) {
        if (refuseDialog != null) {
            refuseDialog.setMessage(message);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResourceId("permission_dialog_title_alert_dialog", "string"))
                    .setMessage(message)
                    .setOnCancelListener(new DeviceListCancelDismissListener(this))
                    .setPositiveButton(getResourceId("button_ok", "string"), new BaseDeviceListDismissListener(this));
            
            refuseDialog = builder.create();
        }
    }



    /**
     * Context and resources are stored first because getResourceId and the dialogs read them; the
     * handler is created here, so the constructing thread decides where EventHandler runs.
     */
    private void initMagic(Context context) {
        this.context = context;
        this.resources = this.context.getResources();
        Log.i("MagicShare", 	this.getClass().getName() + " registerd magic app");
        this.playerClient = new ServiceManager(this.context, 1);
        this.deviceFinder = new PermissionOrganizor(context, 1);
        this.deviceManager = DeviceRegistry.getInstance();
        this.playerClient.addDeviceListener(this);
        this.eventHandler = new EventHandler();
    }


    /**
     * Creates the progress dialog once with its title and cancel listener, and later calls only
     * change its message; showing is left to toggleDialog.
     */
    private void showProgressDialog(Context context, String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(getResourceId("permission_dialog_title_progress_dialog", "string"));
            progressDialog.setMessage(message);
            progressDialog.setOnCancelListener(new BaseDeviceListCancelListener(this));
        }
    }

    /**
     * Posts the current deviceId as a what-0 message so onMessageReceived sees the selection on
     * the handler thread; the handler drops it when deviceId is null.
     */
    private void sendSelectedDevice() {
        Message msg = this.eventHandler.obtainMessage(0);
        msg.obj = this.deviceId;
        msg.sendToTarget();
    }


    /**
     * Resolves a resource by name and kind in the application's package and reloads resources when
     * they are null; getIdentifier returns 0 when nothing matches, and context must still be set,
     * so it cannot be used after release.
     */
    protected int getResourceId(String lableName, String kind) {
        if (null == resources) {
            this.resources = context.getResources();
        }
        return this.resources.getIdentifier(lableName, kind, context.getPackageName());
    }

    @Override
    public void onListReady() {
        if (released) {
            return;
        }
        this.eventHandler.sendEmptyMessage(1);
    }


    /**
     * user choose device channel
     * 
     * @param channel
     * @param curDeviceId
     */
    protected void trackDeviceEvent(int channel, String mediaType, String curDeviceId) {
        // Reports a device switch only when both mediaType and curDeviceId are non-empty and the
        // registry knows the device.
        Log.i("DeviceListView", "trackUserEvent   mediaType = " + mediaType + "   curDeviceId" + curDeviceId);
         if (!TextUtils.isEmpty(mediaType) && !TextUtils.isEmpty(curDeviceId)) {

            MagicDevice magicDevice =  DeviceRegistry.getInstance().getDevice(curDeviceId, DeviceType.UNKNOWN);
            if (magicDevice != null) {
                deviceType = magicDevice.getType() != null ? magicDevice.getType().toString() : "";
                MagicViewReporter.getInstance().reportSwitchDevice(context, deviceType);
				LpsReaper.getInstance().switchDevice(deviceType);
            }
        }
    }

    
	public void sendChangeDeviceBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.ms.intent.action.CHANGE_DEVICE");
		context.sendBroadcast(intent);
	}
	
    /**
     * Returns at once; ServerUrlThread does the broadcast later.
     */
    public void queryServerUrls(Context context, Intent intent)   {
        new ServerUrlThread(context, intent).start();

    }
	/**
	 * Broadcasts a CHANGE_DEVICE intent with the media type, device id, token, device type and
	 * name, but only when the registry knows curDeviceId; otherwise nothing is sent. Cloud
	 * connections add the device's group id and leave the broadcast to queryServerUrls, which
	 * fills in the server URLs asynchronously; any other connection type sends at once with
	 * serverURL taken from playerClient.
	 */
	public void dispatchDeviceSync(Context context, String curDeviceId,
			String appliedToken,
			com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType connectType, String mediaType) {
		Intent intent = new Intent();
		intent.setAction("com.lenovo.ms.intent.action.CHANGE_DEVICE");
		intent.putExtra("type", mediaType);
		intent.putExtra("deviceId", curDeviceId);
		MagicDevice magicDevice = DeviceRegistry.getInstance().getDevice(curDeviceId, DeviceType.UNKNOWN);

		if (magicDevice != null) {

			// Any connection type other than CLOUD, null included, takes the direct branch below.
			boolean isSyncCloud = connectType == MagicDevice.ConnectionType.CLOUD ? true
					: false;
			intent.putExtra("isSyncFromCloud", isSyncCloud);
			intent.putExtra("token", appliedToken);
			deviceType = magicDevice.getType() != null ? magicDevice.getType().toString() : "";
			intent.putExtra("deviceType", deviceType);
			// Also stores the name in the shared deviceName field, which the refusal message in
			// onResult uses in preference to the id.
			deviceName = magicDevice.getName();
			intent.putExtra("alias", deviceName);
			Log.e("***",
					"disposeActionSyncData "
							+ "deviceId=" + curDeviceId
							+ "   connectType=" + connectType 
							+ "  mCurDeviceName=" + deviceName
							+ "   mDeviceType=" + deviceType
							+ "   isSyncCloud=" + isSyncCloud);
			if (isSyncCloud)  {
                intent.putExtra("lenovoId", magicDevice.getGroupId());
                queryServerUrls(this.context, intent);
			} else {
				// The string that getDeviceName returns for this message becomes serverURL; this
				// branch broadcasts synchronously on the calling thread through the context
				// argument.
				PlayerMessage message = new PlayerMessage(1, 1, magicDevice.getDeviceId());
				String targetDeviceServiceURL = playerClient.getDeviceName(message);
				Log.e("***", "targetDeviceServiceURL=" + targetDeviceServiceURL);
				intent.putExtra("serverURL", targetDeviceServiceURL);
				context.sendBroadcast(intent);
			}

		}
	}

	/**
	 * Only logs each non-null info entry of the device; the list contents are not changed here.
	 */
	@Override
	public void onDeviceOffline(MagicDevice device) {	
		 Log.d("ttt", "onDeviceOffline");
			   if (device != null) {
		            DeviceInfo[] infos = device.getInfos();
		            if (infos != null) {
		                for (DeviceInfo service : infos) {
		                    if (service != null) {
		                        Log.d("ttt", "service.getServiceType() =   "
		                                + service.getId() + "  device.getDeviceName =  "
		                                + device.getName() + "  device.getDeviceStatus  =" + device.getState());
		                    }
		                }
		            }
		        }

	}

	@Override
	public void onResult(PermissionResult result) {
		if (released) {
			return;
		}
		if (result == null) {
			throw new InvalidParameterException();
		}

		Log.e("***", "notifyPermissionState           state = "
				+ result.getState());
		int id = 0;
		switch (result.getState()) {
		case PermissionResult.STATE_CANCELLED:
			Log.e("***", "STATE_CANCELLED");
			// Cancelling closes both dialogs without reporting a selection.
			toggleDialog(this.progressDialog, false);
			toggleDialog(this.refuseDialog, false);
			break;
		case PermissionResult.STATE_SUCESS:
			Log.e("***", "STATE_SUCESS");
			toggleDialog(this.progressDialog, false);
			// Success closes the progress dialog, reports the selection, notifies the position
			// listener and then starts the sync with the applied token, so deviceId, connectType
			// and mediaType must already be set.
			sendSelectedDevice();
			if (positionListener != null) {
				positionListener.onPositionChanged();
			}
			dispatchDeviceSync(context, deviceId, result.getAppliedToken(),
					connectType, mediaType);
			break;

		case PermissionResult.STATE_FAILED:
			Log.e("***", "STATE_FAILED");
			toggleDialog(this.progressDialog, false);
			sendSelectedDevice();
			// Failure still reports the selection, then queues what 2 so that onSyncFailed runs on
			// the handler thread.
			eventHandler.sendEmptyMessage(2);
			break;

		case PermissionResult.STATE_REFUSE:
			Log.e("***", "STATE_REFUSE");
			toggleDialog(progressDialog, false);
			id = getResourceId("permission_dialog_refuse_to_apply_token",
					"string");
			// The refusal text is formatted with deviceName, or with deviceId when no name is
			// known, and then the reused alert is shown.
			showStatusMessage(context, 1,
					context.getString(id, deviceName == null ? deviceId : deviceName));
			toggleDialog(this.refuseDialog, true);
			sendSelectedDevice();
			break;

		case PermissionResult.STATE_IN_PROGRESS:
			Log.e("***", "STATE_IN_PROGRESS");
			// Uses the connecting text when appliedDeviceId is non-empty and equals lastDeviceId,
			// and otherwise the applying-token text.
			if ((!TextUtils.isEmpty(appliedDeviceId))
					&& (appliedDeviceId.equals(lastDeviceId))) {
				id = getResourceId("permission_dialog_progress_dialog_connecting",
						"string");
			} else {
				id = getResourceId("permission_dialog_progress_dialog_applying_token",
						"string");
			}
			showStatusMessage(context, 0,
					context.getString(id));
			toggleDialog(progressDialog, true);
			break;
		}

	}

	@Override
	public void onServiceChanged(String deviceId) {
		if (released) {
			return;
		}

		Message msg = new Message();
		msg.what = 0;
		msg.obj = deviceId;
		this.eventHandler.sendMessage(msg);
	}

	@Override
	public void onListChanged() {

	}
	/**
	 * Called on the handler thread with a non-null device id, both for service changes and after
	 * each permission outcome except cancel.
	 */
	public abstract void onMessageReceived(String deviceId);

	@Override
	public void onDeviceOnline(MagicDevice device) {
		   Log.d("ttt", "onDeviceOnline");
		   if (device != null) {
	            DeviceInfo[] infos = device.getInfos();
	            if (infos != null) {
	                for (DeviceInfo service : infos) {
	                    if (service != null) {
	                        Log.d("ttt", "service.getServiceType() =   "
	                                + service.getId() + "  device.getDeviceName =  "
	                                + device.getName() + "  device.getDeviceStatus  =" + device.getState());
	                    }
	                }
	            }
	        }

	}
	@Override
	public void onSelfUpdated() {

	}

	public void onSyncFailed() {

	}
	/**
	 * Called on the handler thread each time onListReady fires before release.
	 */
	public abstract void onRefreshRequested();
	/**
	 * Sets released first so later callbacks are ignored, then hides both dialogs, unregisters
	 * from and releases playerClient, destroys deviceFinder and drops context and resources;
	 * methods that need context must not run afterwards.
	 */
	protected void release() {
		released = true;
		toggleDialog(progressDialog, false);
		toggleDialog(refuseDialog, false);
		if (playerClient != null) {
			playerClient.removeDeviceListener(this);
			playerClient.release();
		}
		if (deviceFinder != null) {
			deviceFinder.destroy();
		}
		context = null;
		resources = null;
	}
	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}
	
	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	public void setPositionListener(PositionListener listener) {
		this.positionListener = listener;
	}


}
