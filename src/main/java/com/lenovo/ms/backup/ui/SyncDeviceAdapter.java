/*
 * List adapter that shows one row per MagicDevice, writing the device name into sync_device_alias.
 * It reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.util.List;

/**
 * 查找设备发现结果将设备们的名字填入设备列表加载适配器
 */
public class SyncDeviceAdapter extends BaseAdapter {

	/**
	 * 哪一个主机
	 * */
	private List<MagicDevice> devices = null;
	private Context context;
	/**
	 * Holder of the row most recently bound; it only carries the holder from lookup to setText
	 * within one getView call.
	 */
	private ViewHolder currentHolder;

	public SyncDeviceAdapter(Context context, List<MagicDevice> deviceList) {
		this.devices = deviceList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor is stored as is and must be non-null; getCount reads
		// its current size on each call.
		return this.devices.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed: getItem always returns null and getItemId always returns
		// 0, so callers must read devices from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(
					R.layout.autosync_sync_activity_select_device_item_view,
					null);
			currentHolder = new ViewHolder();
			currentHolder.aliasText = (TextView) currentView
					.findViewById(R.id.sync_device_alias);
		} else {
			// Recycled rows carry the holder that setTag below attached on their first bind.
			currentHolder = (ViewHolder) currentView.getTag();		
		}		
		currentHolder.aliasText.setText(this.devices.get(position).getName());
		currentView.setTag(currentHolder);
		return currentView;
	}

	public class ViewHolder {
		TextView aliasText;
	}
}
