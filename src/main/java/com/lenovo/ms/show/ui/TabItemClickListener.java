/*
 * Handles a tap in the popup menu: it switches tab and title according to the tapped entry's text,
 * closes the menu, and posts to menuHandler the entry the menu should show next.
 */
package com.lenovo.ms.show.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lenovo.leos.dc.portal.R;

import java.util.HashMap;

class TabItemClickListener implements AdapterView.OnItemClickListener {
	final MagicShowTabActivity activity;

	TabItemClickListener(MagicShowTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes each adapter item is a HashMap<String, String> that holds the entry text under
		// the itemText key.
		HashMap<String, String> map = (HashMap<String, String>) parent
				.getAdapter().getItem(position);
		String title = map.get("itemText");

		String[] photoMenuNames = { activity
				.getResources().getString(R.string.video) };
		String[] videoMenuNames = { activity
				.getResources().getString(R.string.photo) };
		String[] menuNames = photoMenuNames;
		// Only position 0 switches tabs. For example, on the photo tab the menu shows video;
		// tapping it selects tab 1 and the next menu offers photo. Any other position leaves the
		// tab alone and posts the video entry.
		switch (position) {
			case 0:
				if (activity.getString(R.string.video).equals(title)) {
					activity.tabHost.setCurrentTab(1);
					activity.titleText.setText(activity.getString(
							R.string.ms_tab_title,
									activity.getString(R.string.video)));
					menuNames = videoMenuNames;
				} else {
					activity.tabHost.setCurrentTab(0);
					activity.titleText.setText(activity.getString(
							R.string.ms_tab_title,
									activity.getString(R.string.photo)));
				}
			break;
		}
		if (activity.menuPopup != null) {
			activity.menuPopup.dismiss();
		}
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putStringArray("name_array", menuNames);
		msg.setData(bdl);
		activity.menuHandler.sendMessage(msg);
	}
}
