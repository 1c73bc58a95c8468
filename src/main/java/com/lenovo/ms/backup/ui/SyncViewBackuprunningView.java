/*
 * Screen for view type 5, shown while a backup runs. The constructor inflates the running layout,
 * binds the waiting, progress, bar and device-alias widgets, wires the cancel button and starts
 * BackupStatusThread, all before showView attaches the view. The thread, the cancel listener and
 * RunningViewHandler each receive this view. release only clears running; the widgets and handler
 * stay referenced.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncViewBackuprunningView extends SyncViewBaseView {

	/**
	 * Four string ids, so any index into this array must stay in 0..3.
	 */
	static final int[] waitingTexts = new int[] { R.string.sync_waiting_0,
			R.string.sync_waiting_1, R.string.sync_waiting_2,
			R.string.sync_waiting_3 };

	private Button cancelButton = null;
	TextView deviceAliasView = null;
	boolean running = true;
	TextView progressView = null;
	ProgressBar progressBar = null;
	TextView waitingView = null;
	/**
	 * Starts at 0 for each instance; showView builds a fresh instance whenever type 5 replaces
	 * another type.
	 */
	int progressValue = 0;

	Handler handler = new RunningViewHandler(this);

	public SyncViewBackuprunningView(Context activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseView = inflater.inflate(
				R.layout.autosync_sync_activity_backup_running_view, null);

		this.addView(baseView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		waitingView = (TextView) findViewById(R.id.waiting);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressView = (TextView) findViewById(R.id.progress);
		deviceAliasView = (TextView) findViewById(R.id.device_alias);

		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new CancelBackupListener(this));

		BackupStatusThread thread = new BackupStatusThread(this);
		thread.start();
	}

	@Override
	public int getViewType() {
		return 5;
	}

	@Override
	public void onDeviceChanged(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceRemoved(MagicDevice targetDevice) {

	}

	@Override
	public void onDeviceAdded(MagicDevice targetDevice) {

	}

	/**
	 * Empty; showView does not call refresh for type 5 and returns without change when this view
	 * is already shown.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public void release() {
		running = false;
	}
}
