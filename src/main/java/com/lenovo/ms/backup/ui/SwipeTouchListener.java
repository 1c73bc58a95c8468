/*
 * Drag-up gesture on the closed auto-sync view's slash button. While slashOn is set, it moves the
 * button, syncDataDetail and syncComment together by a clamped vertical offset. An ACTION_UP
 * dragged past two thirds of slashArrow's height makes the bound device current and shows view 6.
 * Every release or cancel snaps all three views back and resumes refreshing through syncHandler
 * message 0.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;

class SwipeTouchListener implements View.OnTouchListener {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	/**
	 * Raw screen Y of the previous event; each ACTION_MOVE adds only the change since that event.
	 */
	int downY = 0;
	/**
	 * Original positions of the button and both companion views; -1 means they have not been
	 * captured yet.
	 */
	int startLeft = -1, startTop = -1;
	int dragOffset = 0;

	int innerLeft = -1, innerTop = -1;
	int outerLeft = -1, outerTop = -1;

	SwipeTouchListener(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (this.owner.slashOn) {
			int action = event.getAction();
			Log.i("onTouch", "onTouchEvent:" + action);
			int thisY = (int) event.getRawY();
			// Captured once, on the first event handled while slashOn is set; every later drag and
			// snap-back is measured from these saved positions.
			if (this.startLeft == -1 || this.startTop == -1) {
				this.startLeft = v.getLeft();
				this.startTop = v.getTop();

				this.innerLeft = this.owner.syncDataDetail.getLeft();
				this.innerTop = this.owner.syncDataDetail
						.getTop();

				this.outerLeft = this.owner.syncComment.getLeft();
				this.outerTop = this.owner.syncComment.getTop();

			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Refresh stays paused for the whole gesture until ACTION_UP or ACTION_CANCEL clears it.
				this.owner.refreshPaused = true;
				this.downY = thisY;
				v.setBackgroundResource(R.drawable.autosync_version2_slash_button_slash);
				break;
			case MotionEvent.ACTION_MOVE:
				// Accumulates movement. Downward totals are clamped to 0, and upward ones to
				// slashArrow's height; for example, with a height of 90 the offset stays within
				// -90..0.
				this.dragOffset += thisY - downY;

				if (dragOffset > 0) {
					this.dragOffset = 0;
				}
				if (Math.abs(this.dragOffset) > this.owner.slashArrow
						.getHeight()) {
					dragOffset = -this.owner.slashArrow.getHeight();
				}
				// All three views get the same offset so they move as one block; their sizes are
				// kept by adding their current width and height.
				v.layout(this.startLeft, this.startTop + dragOffset,
						this.startLeft + v.getWidth(), this.startTop + dragOffset
								+ v.getHeight());
				this.owner.syncDataDetail.layout(this.innerLeft, this.innerTop
						+ dragOffset, this.innerLeft
						+ this.owner.syncDataDetail.getWidth(), this.innerTop
						+ dragOffset
						+ this.owner.syncDataDetail.getHeight());
				this.owner.syncComment.layout(this.outerLeft, this.outerTop
						+ dragOffset, this.outerLeft
						+ this.owner.syncComment.getWidth(), this.outerTop
						+ dragOffset
						+ this.owner.syncComment.getHeight());
				v.postInvalidate();
				this.owner.syncDataDetail.postInvalidate();
				this.downY = thisY;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// dragged up far enough: start syncing to the bound device
				if (action == MotionEvent.ACTION_UP && this.dragOffset < -this.owner.slashArrow
						.getHeight() * 2 / 3) {
					SyncDeviceManager.getInstance().setCurrentDevice(
							this.owner.boundDevice.device);
					this.owner.activity.showView(6);
				}
				v.layout(startLeft, startTop, startLeft + v.getWidth(), startTop
						+ v.getHeight());
				this.owner.syncDataDetail.layout(innerLeft, innerTop, innerLeft
						+ this.owner.syncDataDetail.getWidth(), innerTop
						+ this.owner.syncDataDetail.getHeight());
				this.owner.syncComment.layout(outerLeft, outerTop, outerLeft
						+ this.owner.syncComment.getWidth(), outerTop
						+ this.owner.syncComment.getHeight());
				this.dragOffset = 0;
				v.setBackgroundResource(R.drawable.autosync_version2_slash_button_normal);
				v.postInvalidate();
				this.owner.syncDataDetail.postInvalidate();
				this.owner.refreshPaused = false;
				this.owner.syncHandler.sendEmptyMessage(0);
				break;
			default:
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// after this listener.
		return false;
	}
}
