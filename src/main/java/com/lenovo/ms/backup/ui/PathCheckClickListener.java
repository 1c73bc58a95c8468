package com.lenovo.ms.backup.ui;

import android.view.View;
import android.widget.CheckBox;

 /**
  * Toggles syncEnabled on the item at the position captured when the row was bound, then mirrors
  * the new value onto the clicked checkbox.
  */
 class PathCheckClickListener implements View.OnClickListener
  {
    final  PathListAdapter adapter;
    final int position;
    PathCheckClickListener(PathListAdapter paramPathListAdapter, int paramInt)
    {
		this.adapter = paramPathListAdapter;
		this.position = paramInt;
 
	}

	public void onClick(View paramView) {
		SyncBackupPathSelectActivity.FolderItem localFolderItem = this.adapter.items.get(this.position);
		localFolderItem.syncEnabled = (!localFolderItem.syncEnabled);
		((CheckBox)paramView).setChecked(localFolderItem.syncEnabled);
	}
}
