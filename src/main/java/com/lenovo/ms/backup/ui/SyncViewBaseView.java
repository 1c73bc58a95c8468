/*
 * Base for every sync screen: a LinearLayout that keeps its context as the hosting
 * SyncToHomeActivity, plus the hooks showView and the subclasses rely on, namely a type number,
 * refresh, release and device added, changed and removed callbacks.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.lenovo.ms.magicruntime.api.MagicDevice;

public abstract class SyncViewBaseView extends LinearLayout {
	/*
	 * 0 -- SyncViewLenovoIdView 1 -- SyncViewRelatedDeviceAutoSyncOpenedView 2
	 * -- SyncViewScanDeviceView 3 -- SyncViewSelectDeviceView 4 --
	 * SyncViewNoDeviceFoundView 5 -- SyncViewBackuprunningView 6 --
	 * SyncViewConnectingDeviceView 7 -- SyncViewSyncFinishedView 8 --
	 * SyncViewRelatedDeviceAutoSyncClosedView
	 */

	protected SyncToHomeActivity activity = null;

	public SyncViewBaseView(Context context) {
		super(context);
		// Any other context type throws ClassCastException here, so these views can only be built
		// with SyncToHomeActivity.
		activity = (SyncToHomeActivity) context;
	}

	public abstract int getViewType();

	public abstract void onDeviceAdded(MagicDevice targetDevice);

	public abstract void release();

	public abstract void onDeviceChanged(MagicDevice targetDevice);

	public abstract void refresh();

	public abstract void onDeviceRemoved(MagicDevice targetDevice);
}
