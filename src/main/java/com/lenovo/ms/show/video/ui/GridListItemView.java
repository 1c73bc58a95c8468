/*
 * A grid cell that handles touch input itself. Every touch event goes to a GestureDetector. Single
 * and double taps report a click, and a long press reports a long click. Each first paints the rim
 * drawable and tells the optional background listener the position. Rim selection is set
 * separately through setSelectedState and setDefaultState.
 */
package com.lenovo.ms.show.video.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.video.prefs.MiscUtils;

public class GridListItemView extends RelativeLayout {
	private final Context context;
	ItemListener itemListener;
	/**
	 * Stays -2 until setPosition is called, and that value is what listeners receive.
	 */
	int position = -2;
	private final GestureDetector gestureDetector;
	private View rimView;
	/**
	 * Posting message 0 here sends a long click to itemListener.
	 */
	private final Handler handler = new GridItemHandler(this);
	private NormBackgroundListener normBackgroundListener;

	/**
	 * The rim child is looked up once and reused, so the layout must contain R.id.rim.
	 */
	private View getRimView() {
		if (rimView == null)
			rimView = findViewById(R.id.rim);
		return rimView;
	}
	
	/**
	 * Each gesture calls itemListener directly, so setListener must be called before the view is
	 * touched.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			getRimView().setBackgroundResource(R.drawable.msvideo_grid_item_rim);
			if (normBackgroundListener != null)
				normBackgroundListener.onItemTap(position);
			itemListener.onItemClick(GridListItemView.this, position);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			getRimView().setBackgroundResource(R.drawable.msvideo_grid_item_rim);
			if (normBackgroundListener != null)
				normBackgroundListener.onItemTap(position);
			itemListener.onItemLongClick(GridListItemView.this, position);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			getRimView().setBackgroundResource(R.drawable.msvideo_grid_item_rim);
			if (normBackgroundListener != null)
				normBackgroundListener.onItemTap(position);
			itemListener.onItemClick(GridListItemView.this, position);
			return true;
		}

	}

	public GridListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(this.context, new TapGestureListener());
	}

	public int getPosition() {
		return position;
	}

	public boolean isRimSelected() {
		return getRimView().isSelected();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Claiming ACTION_DOWN makes this view the target for the rest of the gesture.
		// super.dispatchTouchEvent is never called, so child views never get touch events.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			gestureDetector.onTouchEvent(ev);
			return true;
		default:
			break;
		}
		gestureDetector.onTouchEvent(ev);
		return false;
	}

	/**
	 * Alpha 00 makes the rim transparent. isRimSelected reads only this flag, which the tap
	 * handlers never change.
	 */
	public void setDefaultState() {
		getRimView().setBackgroundColor(Color.parseColor("#00FFFFFF"));
		getRimView().setSelected(false);
	}

	public void setListener(ItemListener itemListener) {
		this.itemListener = MiscUtils.checkNotNull(itemListener);
	}
	
	public void setNormBackgroundListener(NormBackgroundListener normBackgroundListener) {
		this.normBackgroundListener = MiscUtils.checkNotNull(normBackgroundListener);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSelectedState() {
		getRimView().setBackgroundResource(R.drawable.msvideo_grid_item_rim);
		getRimView().setSelected(true);
	}
	public interface NormBackgroundListener {
		public void onItemTap(int playPosition);
	}
	public interface ItemListener {
		public void onItemClick(View v, int position);
		public void onItemLongClick(View v, int position);
	}
}
