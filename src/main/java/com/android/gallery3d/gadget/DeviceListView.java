/*
 * Shows the devices available for playback in a list. initLayout inflates the list and an
 * underlined empty-state prompt, then init fills a DeviceAdapter with a local entry whose id is
 * "0" and then each listable device from the inherited deviceManager, where listable means
 * non-null, not a TV and ONLINE. onRefreshRequested rebuilds the whole list, while
 * onMessageReceived replaces the entry of one device and updates the empty prompt. Each row shows
 * the device name, or its id when the name is empty, with an icon chosen by type and
 * authentication.
 */
package com.android.gallery3d.gadget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;
import com.lenovo.ms.player.devices.PlayerMessage;

import java.util.List;

/**
 * 视频设备列表界面.
 */
public class DeviceListView extends BaseDeviceListLayout implements View.OnTouchListener {

    /**
     * Created by bindListView during initLayout; null after release.
     */
    DeviceAdapter adapter = null;

    private RelativeLayout emptyLayout = null;

    private ListView listView = null;

    public DeviceListView(Context context) {
        super(context);
        // initLayout has to run first because it creates the adapter and emptyLayout that init
        // uses.
        initLayout();
        init();
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        init();
    }

    /**
     * 判断设备是否可显示在列表，TV设备和不在线的设备不显示
     * 
     * @param device MagicDevice
     * @return true,可显示，false不可显示
     */
    private boolean isListable(MagicDevice device) {
        // Null, TV and not-ONLINE devices are rejected; each other online device is accepted,
        // whether PHONE, PAD or any other type.
        boolean isAdd = true;

        if (device == null) {
            isAdd = false;
        } else if (device.getType() == DeviceType.TV) {
            // TV设备不显示
            isAdd = false;
        } else {
            DeviceType type = device.getType();
            OnlineState state = device.getState();
            if (MagicRuntime.OnlineState.ONLINE != state) {
                isAdd = false;
            } else {
                if ((DeviceType.PHONE == type) || (DeviceType.PAD == type)) {
                	isAdd = true;
                } else {
                    isAdd = true;
                }
            }
        }

        return isAdd;
    }

    private MagicDevice createLocalDevice() {
        MagicDevice localDevice = new MagicDevice();
        // Id "0" marks the local entry: onMessageReceived ignores that id, and getDeviceIconId
        // shows it as authenticated.
        localDevice.setDeviceId("0");
        localDevice.setType(DeviceType.PHONE);
        localDevice.setState(MagicRuntime.OnlineState.ONLINE);
        localDevice.setName(resources.getString(getResourceId("msview_local_device", "string")));
        return localDevice;
    }

    private void init() {
        onRefreshRequested();
        updateEmptyView();
    }

    /**
     * 初始换布局
     */
    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout attributes are not applied; addView then
        // gives it default parameters.
        View view = layoutInflater.inflate(getResourceId("msplayer_player_device_list", "layout"), null);
        addView(view);

        bindListView(view);

        emptyLayout = (RelativeLayout) view.findViewById(getResourceId("empty_layout_id", "id"));
        TextView textView = (TextView) view.findViewById(getResourceId("empty_prompt_id", "id"));
        String prompt = resources.getString(getResourceId("empty_prompt", "string"));
        SpannableStringBuilder builder = new SpannableStringBuilder(prompt);
        // The underline spans the whole prompt, from 0 to its length.
        builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        textView.setOnClickListener(new DeviceListViewWifiClickListener(this));
        
        setOnTouchListener(this);
    }

    private void updateEmptyView() {
        if ((adapter != null) && (emptyLayout != null)) {
            // The count includes the local entry, so the prompt shows while there is at most one
            // entry; the local entry plus one PC hides it.
            int visibility = (adapter.getCount() > 1) ? View.GONE : View.VISIBLE;
            emptyLayout.setVisibility(visibility);
        }
    }

    /**
     * 将视频设备列表的视图与数据匹配
     * 
     * @param view 视频设备列表的视图
     */
    public void bindListView(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.getDivider().setAlpha(0); // 去除系统带下划线分割
        // Moves on the list reach onTouch, which redraws and returns false so the list still
        // scrolls.
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new DeviceListViewItemClickListener(this));

        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
    }

    public void bindData(Object object) {
        // Anything other than a DeviceItem is ignored; for a device item its id, name, connection
        // and group id go into inherited fields, and appliedDeviceId comes from the manager's
        // current device.
        if ((object != null) && object instanceof DeviceItem) {
            MagicDevice device = ((DeviceItem) object).getDevice();
            deviceId = device.getDeviceId();
            deviceName = device.getName();
            connectType = device.getConnection();
            lastDeviceId = device.getGroupId();
            appliedDeviceId = deviceManager.getCurrentDevice().getGroupId();
        }
    }

    @Override
    public void onMessageReceived(String deviceId) {//deviceId为上下线的设备Id
    	// The local id is only logged. For other ids the old entry is removed and put back only if
    	// the device is still listable, so a device that went offline, or that the lookup cannot
    	// find (null), drops out of the list.
    	if("0".equals(deviceId)) {
    		Log.e("***", "222222222");
    	} else {
    		MagicDevice device = deviceManager.getDevice(deviceId, DeviceType.UNKNOWN);
    		adapter.removeDevice(deviceId);
    		if (isListable(device)) {
    			adapter.addDevice(device);
    		}
    		adapter.notifyDataSetChanged();
    		updateEmptyView();
    	}
    }

    @Override
    public void onRefreshRequested() {
        // Any exception is logged and swallowed. Steps after the failing one are skipped, but the
        // notify always runs so the list matches the adapter data.
        try {
        	// Rebuilds from scratch so that no stale entries remain; the empty prompt is not
        	// updated here, which init does right after.
        	adapter.clearDevices();
        	adapter.addDevice(createLocalDevice());
        	List<MagicDevice> devices = deviceManager.getAllDevices();
        	if ((devices != null) && (devices.size() > 0)) {
        		for (MagicDevice d : devices) {
        			if (isListable(d)) {
        				adapter.addDevice(d);
        			}
        		}
        	}
        	// Updates deviceFinder, whose hasAppliedToken picks the icon variant in
        	// getDeviceIconId.
        	deviceFinder.updateAppliedTokens(playerClient.getServiceList(new PlayerMessage(1, 1, null)));
        } catch (Exception e) {
        	Log.e("DeviceListView", e.toString(), e);
        } finally {
        	if (adapter != null) {
        		adapter.notifyDataSetChanged();
        	}
        }
    }

    @Override
    public void release() {
        // destroy is called before the adapter reference is cleared; after this, list updates
        // cannot be made on this view.
        super.release();
        Log.i("MagicShow", "DeviceListView                           sdk       releaseData    ");
        emptyLayout = null;
        adapter.destroy();
        adapter = null;
        listView = null;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Invalidates on each ACTION_MOVE and returns false, so the event still goes to the view's
		// own handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
		default:
			break;
		}
		return false;
	}

    class DeviceAdapter extends DeviceListAdapter {

        /**
         * 动态获取设备图标
         * 
         * @param device MagicDevice
         * @return 图标图片ID
         */
        private int getDeviceIconId(MagicDevice device) {
            DeviceType type = device.getType();
            // A device counts as authenticated when deviceFinder has its token, when it is the
            // local "0" entry, or when its connection is anything but INTRANET, so only intranet
            // devices without a token get the plain icon.
            boolean authenticated = deviceFinder.hasAppliedToken(device.getDeviceId());
            if (device.getDeviceId() != null && device.getDeviceId().equals("0")) {
            	authenticated = true;
            }
            if (!authenticated && (device.getConnection() != ConnectionType.INTRANET)) {
                authenticated = true;
            }
            String id;
            if (DeviceType.PHONE.equals(type)) {
                id = authenticated ? "msplayer_device_phone_authenticated" : "msplayer_device_phone";
            } else if (DeviceType.PAD.equals(type)) {
                id = authenticated ? "msplayer_device_pad_authenticated" : "msplayer_device_pad";
            } else if (DeviceType.PC.equals(type)) {
                id = authenticated ? "msplayer_device_pc_authenticated" : "msplayer_device_pc";
            } else if (DeviceType.TV.equals(type)) {
                id = authenticated ? "msplayer_device_tv_authenticated" : "msplayer_device_tv";
            } else {
                // Unknown types fall back to the phone icons.
                id = authenticated ? "msplayer_device_phone_authenticated" : "msplayer_device_phone";
            }
            return getResourceId(id, "drawable");
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused: the holder stored in the tag saves looking up the child views
            // again.
            if (view == null) {
                // The cast requires this view to have been created with an Activity context.
                LayoutInflater inflator = ((Activity) context).getLayoutInflater();
                view = inflator.inflate(getResourceId("msplayer_player_device_list_item", "layout"), null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.bind(position);
            return view;
        }

        /**
         * DeviceAdapter的内部类，用于优化列表滚动速度
         */
        private class ViewHolder {

            private TextView nameView = null;

            private ImageView iconView = null;

            private MagicDevice device;

            public ViewHolder(View view) {
                iconView = (ImageView) view.findViewById(getResourceId("player_device_icon", "id"));
                nameView = (TextView) view.findViewById(getResourceId("player_device_name", "id"));
            }

            public void bind(int position) {
                device = devices.get(position).getDevice();
                iconView.setImageResource(getDeviceIconId(device));
                String name = device.getName();
                // An unnamed device shows its id instead.
                if (TextUtils.isEmpty(name)) {
                    name = device.getDeviceId();
                }
                nameView.setText(name);
            }

        }
    }
}
