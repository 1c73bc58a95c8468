/*
 * One row of a device list: it inflates a layout looked up by resource name and shows an icon
 * chosen from the device's type, online state and authentication, together with the device's name
 * or id. setDevice fills the row, and notifyItemClick passes the stored device to an
 * OnItemClickListener.
 */
package com.android.gallery3d.gadget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

public class DeviceListItem extends LinearLayout {
	
	 private Context context = null;
	 private MagicDevice device = null;
	 protected Resources resources = null;
	 private boolean authenticated = false;
	 private OnItemClickListener itemClickListener;
	 private TextView nameView = null;
	    private ImageView iconView = null;
	
	public DeviceListItem(Context context) {
		super(context);
		this.init(context);
	}

	public DeviceListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	
	/**
	 * getDeviceIconId
	 * 
	 * @param device
	 */
	private int getDeviceIconId(MagicDevice device) {
		// Builds a drawable name from the device type and state and resolves it with
		// getResourceId. Phones, pads and unknown types get online or offline variants, PC and TV
		// only the authenticated choice, and unknown types reuse the phone icons; a device id of
		// "0" forces the authenticated field to true, and that value stays for later calls.
		MagicDevice.DeviceType deviceType = device.getType();
		boolean right = MagicRuntime.OnlineState.ONLINE == device.getState() ? true : false;
		if ((device.getDeviceId() != null) && (device.getDeviceId().equals("0"))) {
			authenticated = true;
		}
		String mDeviceIconName;
		if (MagicDevice.DeviceType.PHONE.equals(deviceType)) {
			if (right) {
				mDeviceIconName = authenticated ? "msplayer_device_phone_authenticated"
						: "msplayer_device_phone";
			} else {
				mDeviceIconName = authenticated ? "msplayer_device_phone_authenticated_offline"
						: "msplayer_device_phone_offline";
			}
		} else if (MagicDevice.DeviceType.PAD.equals(deviceType)) {
			if (right) {
				mDeviceIconName = authenticated ? "msplayer_device_pad_authenticated"
						: "msplayer_device_pad";
			} else {
				mDeviceIconName = authenticated ? "msplayer_device_pad_authenticated_offline"
						: "msplayer_device_pad_offline";
			}
		} else if (MagicDevice.DeviceType.PC.equals(deviceType)) {
			mDeviceIconName = authenticated ? "msplayer_device_pc_authenticated"
					: "msplayer_device_pc";

		} else if (MagicDevice.DeviceType.TV.equals(deviceType)) {
			mDeviceIconName = authenticated ? "msplayer_device_tv_authenticated"
					: "msplayer_device_tv";
		} else {
			if (right) {
				mDeviceIconName = authenticated ? "msplayer_device_phone_authenticated"
						: "msplayer_device_phone";
			} else {
				mDeviceIconName = authenticated ? "msplayer_device_phone_authenticated_offline"
						: "msplayer_device_phone_offline";
			}
		}

		return getResourceId(mDeviceIconName, "drawable");
	}


	/**
	 * The context must be an Activity, because its layout inflater is used. The getResourceId call
	 * during inflation also loads resources, which the width calculation needs next; the row is 60
	 * density-independent pixels wide, for example 120 px at density 2.0.
	 */
	private void init(Context context) {
		this.context = context;
		View layout = ((Activity) context).getLayoutInflater().inflate(getResourceId("msplayer_player_device_list_item", "layout"), null);
		    	
        float scale = resources.getDisplayMetrics().density;
        addView(layout, new LinearLayout.LayoutParams((int) (60 * scale), LayoutParams.WRAP_CONTENT));
        
        iconView = (ImageView) findViewById(R.id.player_device_icon);
        nameView = (TextView) findViewById(R.id.player_device_name);
	}
	
    protected int getResourceId(String lableName, String kind) {
        if (null == resources) {
            this.resources = context.getResources();
        }
        return this.resources.getIdentifier(lableName, kind, context.getPackageName());
    }
    
    public MagicDevice getDevice() {
        return device;
    }
    
    /**
     * Does nothing without a listener; otherwise it passes the current device, which is null until
     * setDevice runs.
     */
    public void notifyItemClick() {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(device);
        }
    }
    
    /**
     * The authenticated flag is stored before the icon lookup, which reads it; the label falls
     * back to the device id when the name is null or empty and is drawn in white.
     */
    public void setDevice(MagicDevice device, boolean authenticated) {
        this.device = device;
        this.authenticated = authenticated;
        iconView.setImageResource(getDeviceIconId(device));
        String deviceName = device.getName();
        deviceName = TextUtils.isEmpty(deviceName) ? device.getDeviceId() : deviceName;
        nameView.setTextColor(Color.parseColor("#FFFFFF"));
        nameView.setText(deviceName);
    }
    
    public void setonItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(MagicDevice device);
    }

}
