/*
 * List adapter that shows each folder item's path with a checkbox. Rows are recycled through a
 * ViewHolder kept in the row's tag. Each bind attaches a new PathCheckClickListener for that
 * position, so a click toggles the item's syncEnabled flag. Backup-enabled items show a checked,
 * disabled box; the others show their syncEnabled state and stay clickable.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.ui.SyncBackupPathSelectActivity.FolderItem;

import java.util.List;

public class PathListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Shared by reference with PathCheckClickListener, which reads and updates items by position.
	 */
	List<SyncBackupPathSelectActivity.FolderItem> items;

	public PathListAdapter(List<FolderItem> items, Context context) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		// Item ids are simply the positions.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FolderItem item = null;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(
					R.layout.autosync_backup_path_select_item, null);
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.item_tv));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.item_cb));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		item = this.items.get(position);
		holder.titleView.setText(item.folderPath);
		// Replaced on every bind because a recycled row may have served another position.
		holder.checkBox.setOnClickListener(new PathCheckClickListener(this,
				position));
		if (item.backupEnabled == true) {
			holder.checkBox.setChecked(true);
			holder.checkBox.setEnabled(false);

		} else {
			// Re-enabled explicitly because a recycled row may have been disabled for a
			// backup-enabled item.
			holder.checkBox.setEnabled(true);
			if (item.syncEnabled == true)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);

		}

		return convertView;

	}
	
	
	public class ViewHolder {
		CheckBox checkBox;
		TextView titleView;
	
  }
	
  /**
   * Set in the constructor from the given context.
   */
  private LayoutInflater inflater = null;
}
