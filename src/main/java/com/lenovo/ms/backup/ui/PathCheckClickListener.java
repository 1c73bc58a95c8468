/*
 * Toggles the syncEnabled flag of the folder item at a fixed list position and mirrors the new
 * value onto the clicked checkbox.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;
import android.widget.CheckBox;

 class PathCheckClickListener implements View.OnClickListener
  {
    final  PathListAdapter adapter;
    final int position;
    PathCheckClickListener(PathListAdapter adapter, int position)
    {
		this.adapter = adapter;
		this.position = position;
 
	}

	public void onClick(View v) {
		SyncBackupPathSelectActivity.FolderItem item = this.adapter.items.get(this.position);
		// The clicked view must be a CheckBox, or the cast throws.
		item.syncEnabled = (!item.syncEnabled);
		((CheckBox)v).setChecked(item.syncEnabled);
	}
}
