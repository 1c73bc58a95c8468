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

/**
 * Adapter for folder rows, each showing the folder path and a checkbox that reflects the item's
 * flags.
 */
public class PathListAdapter extends BaseAdapter {

	private Context context;
	List<SyncBackupPathSelectActivity.FolderItem> items;

	public PathListAdapter(List<FolderItem> paramList, Context paramContext) {
		this.context = paramContext;
		this.items = paramList;
		this.inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	public long getItemId(int paramInt) {
		// The position also serves as the item id.
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		FolderItem localFolderItem = null;
		ViewHolder localViewHolder = null;
		// Recycled rows reuse the ViewHolder kept in their tag, so the findViewById lookups run
		// only once per row view.
		if (paramView == null) {
			localViewHolder = new ViewHolder();
			paramView = this.inflater.inflate(
					R.layout.autosync_backup_path_select_item, null);
			localViewHolder.titleView = ((TextView) paramView
					.findViewById(R.id.item_tv));
			localViewHolder.checkBox = ((CheckBox) paramView
					.findViewById(R.id.item_cb));
			paramView.setTag(localViewHolder);
		} else {
			localViewHolder = (ViewHolder) paramView.getTag();
		}
		localFolderItem = (FolderItem) this.items.get(paramInt);
		localViewHolder.titleView.setText(localFolderItem.folderPath);
		CheckBox localCheckBox = localViewHolder.checkBox;
		// A new listener is attached on every bind, so a recycled checkbox toggles the item now at
		// this position and not the row's previous one.
		localCheckBox.setOnClickListener(new PathCheckClickListener(this,
				paramInt));
		// Folders that are already backed up show as checked and cannot be toggled. All others
		// follow syncEnabled.
		if (localFolderItem.backupEnabled == true) {
			localViewHolder.checkBox.setChecked(true);
			localViewHolder.checkBox.setEnabled(false);

		} else {
			localViewHolder.checkBox.setEnabled(true);
			if (localFolderItem.syncEnabled == true)
				localViewHolder.checkBox.setChecked(true);
			else
				localViewHolder.checkBox.setChecked(false);

		}

		return paramView;

	}
	
	
	public class ViewHolder {
		CheckBox checkBox;
		TextView titleView;
	
  }
	
  private LayoutInflater inflater = null;
}
