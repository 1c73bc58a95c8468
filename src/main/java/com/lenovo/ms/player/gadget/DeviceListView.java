/*
 * Shows the devices that are reachable on the local network in a list, with an empty-state panel
 * and a playback-permission request for the chosen device. Construction inflates the layout and
 * creates the adapter in initViews(), then fills the list in refreshState() and sets the empty
 * panel in updateEmptyView(), so that order is required. onDeviceIdReceived() updates one entry at
 * a time, while refreshState() rebuilds the whole list from deviceManager. isWifiConnected() picks
 * a playable device, records it with updateDeviceInfo(), and sends a PermissionRequest to
 * permissionManager. release() recycles the adapter and nulls the views, which is why most methods
 * check the adapter for null first.
 */
package com.lenovo.ms.player.gadget;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionRequest;

import java.util.List;

public class DeviceListView extends BaseDeviceListLayout implements View.OnTouchListener  {

	/**
	 * Created in setupListView() and set to null by release(); updateEmptyView(),
	 * onDeviceIdReceived() and isWifiConnected() return early when it is null.
	 */
	DeviceAdapter adapter = null;
	private RelativeLayout emptyLayout = null;
	private ListView listView = null;
	private TextView emptyTitleView;
    private TextView emptyContentView;



	public DeviceListView(Context context) {
		super(context);
		// initViews() must run before sendDeviceMessage(), because it creates the adapter and
		// empty-state views that refreshState() and updateEmptyView() use.
		initViews();
		this.sendDeviceMessage();

	}

	public DeviceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		this.sendDeviceMessage();
	}

	/**
	 * refreshState() only calls updateEmptyView() when the device list is non-empty, so this
	 * second call sets the empty panel when no devices were returned.
	 */
	private void sendDeviceMessage() {
		refreshState();
		updateEmptyView();

	}

    /**
     * 初始化UI基本元素
     */
    private void initViews() {

		this.setOrientation(LinearLayout.VERTICAL);
       	this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

       	LayoutInflater inflater=LayoutInflater.from(context);
    	// The layout is inflated without a parent and then added to this view, so it gets layout
    	// params from addView rather than from the inflater.
    	View root=inflater.inflate(getResourceId("msplayer_player_device_list","layout"),null);
    	this.addView(root);


    	//UI初始化
    	setupListView(root);

    	// 清空设备列表时显示的空View
    	emptyLayout = (RelativeLayout) root.findViewById(getResourceId("empty_layout_id","id"));
    	emptyTitleView = (TextView) root.findViewById(getResourceId("empty_title_id","id"));
        emptyContentView = (TextView) root.findViewById(getResourceId("empty_content_id","id"));
        TextView emptyPromptBtn = (TextView) root.findViewById(getResourceId("empty_prompt_id","id"));
        String emptyprompt=resources.getString(getResourceId("empty_prompt","string"));
        SpannableStringBuilder builder = new SpannableStringBuilder(emptyprompt);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline covers the whole prompt text, from 0 to its length, so the text reads as a
        // link.
        builder.setSpan(underlineSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyPromptBtn.setText(builder);
        emptyPromptBtn.setOnClickListener(new DeviceListWifiClickListener(this));
        setOnTouchListener(this);
    }

    /**
     * 更新空View显示
     */
    private void updateEmptyView() {
        // Returns early after release(), or if the layout had no empty panel.
        if (adapter == null || emptyLayout == null) {
            return;
        }
        String title,content;
        String ssid = getCurrentSsid();
        // 根据当前SSID设置提示信息
        if (!TextUtils.isEmpty(ssid)) {
            title = context.getString(getResourceId("empty_title_no_device","string"));
            content = context.getString(getResourceId("empty_content_no_device","string"), ssid);
        } else {
            title = context.getString(getResourceId("empty_title_no_connect","string"));
            content = context.getString(getResourceId("empty_content_no_connect","string"), ssid);
        }
        emptyTitleView.setText(title);
        emptyContentView.setText(content);
        // The panel is visible only while the adapter holds zero devices.
        emptyLayout.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void setupListView(View root) {
    	listView = (ListView)root.findViewById(android.R.id.list);
    	listView.getDivider().setAlpha(0); //this used for hide all divider

        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(new DeviceListItemClickListener(this));
        // The adapter exists only after this call, so anything that touches the adapter must come
        // after setupListView().
        adapter = new DeviceAdapter();
    	listView.setAdapter(adapter);
	}

    public void onDeviceItemSelected(Object item) {
        // Only DeviceItem entries change the selected device; any other object is ignored.
        if (item != null && item instanceof DeviceItem) {
            updateDeviceInfo(((DeviceItem) item).getDevice());
        }
    }

    @Override
    public void onDeviceIdReceived(String deviceId) {
        MagicDevice device = deviceManager.getDevice(deviceId, DeviceType.UNKNOWN);
        if (adapter == null || device == null) {
            return;
        }
        // 如果adapter已有device，先移除
        adapter.removeDevice(deviceId);
        // 只有局域网内的设备才添加到列表中
        if (isReachableOnIntranet(device)) {
            adapter.addDevice(device);
        }

        adapter.notifyDataSetChanged();
        updateEmptyView();
    }


    @Override
	public void refreshState() {

		try {

			List<MagicDevice> list = deviceManager.getAllDevices();

            // A null or empty result leaves the current list unchanged and skips
            // updateEmptyView().
            if (list != null && list.size() > 0) {
                // The list is cleared before it is refilled, so devices missing from the new
                // result do not remain.
                adapter.clear();
                for (MagicDevice device : list) {
                    if (isReachableOnIntranet(device)) {
                        adapter.addDevice(device);
                    }
                }

                // 刷新Device列表后，通知更新每台设备的权限状态
                PlayerMessage msg = new PlayerMessage(2, 2, null);
                // Tokens are updated before notifyDataSetChanged(), so getDeviceIconResId() sees
                // the current permission state when rows are rebound.
                permissionManager.updateAppliedTokens(sessionManager.getServiceList(msg));
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
		} catch (Exception e) {
			Log.e("DeviceListView",e.toString(),e);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void release() {
		super.release();

		emptyLayout = null;
		adapter.recycle();
		adapter = null;
		listView = null;

	}

    public boolean isWifiConnected() {
        // A missing or empty adapter and the lack of a playable device both show the same toast
        // and return false, so no request is sent.
        if (adapter == null || adapter.getCount() <= 0) {

            showToast(getResourceId("no_authorized_device","string"));
            return false;
        }
        MagicDevice device = adapter.getPlayableDevice();
        if (device == null) {
            showToast(getResourceId("no_authorized_device","string"));
            return false;
        }
        updateDeviceInfo(device);

        // 生成PermissionRequest，申请权限
        seekPosition = -1;
        if (positionListener != null) {
        	seekPosition = positionListener.getPosition() / 1000;
        }
        PermissionRequest request = new PermissionRequest(this, deviceId, 2, 2,
                seekPosition, networkScope);
        permissionManager.query(request);

        // 发送数据统计消息
        trackUserEvent(mediaUri, mediaType, deviceId, "preview2playto");
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_MOVE triggers a redraw. Returning false leaves the event to the list's own
        // scrolling and item clicks.
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                invalidate();
                break;
        }
        return false;
    }

    public void setIsSlidshowMode(boolean isSlideShow) {
        this.multiple = isSlideShow;
    }

    /*
     * Device列表Adapter实现
     */
    class DeviceAdapter extends BaseDeviceListLayout.DeviceAdapter {

        /**
         * 返回Device图标的资源id
         */
        private int getDeviceIconResId(MagicDevice device) {
        	// Maps the device type and its applied-token state to a drawable name. For example, an
        	// authorized TV gives "msplayer_device_tv_authenticated", and any type other than
        	// phone, pad, PC or TV falls back to the phone icons.
        	int resId = -1;
            DeviceType deviceType = device.getType();
            boolean authrized = permissionManager.hasAppliedToken(device.getDeviceId());

            String resIdStr = null;
            if (DeviceType.PHONE.equals(deviceType)) {
                resIdStr = authrized ? "msplayer_device_phone_authenticated" : "msplayer_device_phone";
            } else if (DeviceType.PAD.equals(deviceType)) {
                resIdStr = authrized ? "msplayer_device_pad_authenticated" : "msplayer_device_pad";
            } else if (DeviceType.PC.equals(deviceType)) {
            	resIdStr = authrized ? "msplayer_device_pc_authenticated" : "msplayer_device_pc";
            } else if (DeviceType.TV.equals(deviceType)) {
                resIdStr = authrized ? "msplayer_device_tv_authenticated" : "msplayer_device_tv";
            } else {
            	// 其他情况，默认使用Phone的图标
            	resIdStr = authrized ? "msplayer_device_phone_authenticated" : "msplayer_device_phone";
            }
            resId = getResourceId(resIdStr,"drawable");
            return resId;
        }

        /*
         * 自定义ViewHolder类，避免每次调用findViewById进行布局查找
         */
        private class DeviceViewHolder {
            private TextView nameView = null;
            private ImageView iconView = null;
            private MagicDevice device;

            public DeviceViewHolder(View root) {
                iconView = (ImageView) root.findViewById(getResourceId("player_device_icon","id"));
                nameView = (TextView) root.findViewById(getResourceId("player_device_name","id"));
            }

            public void bind(int position) {
                // Rows read from the base adapter's devices list by position; a device with an
                // empty name is shown by its device ID.
                DeviceItem item = devices.get(position);
                device = item.getDevice();
                iconView.setImageResource(getDeviceIconResId(device));
                String name = device.getName();
                if (TextUtils.isEmpty(name)) {
                    name = device.getDeviceId();
                }
                nameView.setText(name);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            DeviceViewHolder holder = null;
            if (root == null) {
                // The context is cast to Activity for its inflater, so this view needs an Activity
                // context. The holder is stored as the row's tag, so recycled rows skip the
                // findViewById lookups.
                root = ((Activity) context).getLayoutInflater().inflate(
                        getResourceId("msplayer_player_device_list_item","layout"), null);
                holder = new DeviceViewHolder(root);
                root.setTag(holder);
            } else {
                holder = (DeviceViewHolder) root.getTag();
            }

            holder.bind(position);
            return root;
        }
    }
}
