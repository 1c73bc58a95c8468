/*
 * Reports single taps from a GestureDetector to a required SingleTapListener and tracks press
 * state alongside. onTouchEvent first runs handleAction, which calls the onPress or onRelease
 * hooks only when the pressed flag changes, then passes the event to the detector and returns the
 * detector's result.
 */
package com.android.gallery3d.gadget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureTouchHelper {
	private Context context;

	private boolean pressed;

	private final SingleTapListener listener;

	private GestureDetector gestureDetector;

	public interface SingleTapListener {
		public void onSingleTap(MotionEvent e);
	}

	public GestureTouchHelper(Context context, SingleTapListener listener) {
		this.context = context;
		// A null listener fails here rather than at the first tap.
		this.listener = requireNonNull(listener);
		initGestureDetector();
	}

	public static <T> T requireNonNull(T obj) {
		if (obj == null) {
			throw new NullPointerException();
		}
		return obj;
	}


	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context, new TapGestureListener());
	}

	private void updatePressed(boolean pressed, MotionEvent e) {
		if (pressed != this.pressed) {
			this.pressed = pressed;
			if (pressed) {
				onPress(e);
			} else {
				onRelease(e);
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		handleAction(event);
		return gestureDetector.onTouchEvent(event);
	}

	public void onPress(MotionEvent e) {
	}

	public void onRelease(MotionEvent evt) {
	}

	/**
	 * Double taps, flings and scrolls are declined; tap-ups are forwarded but still return false.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			listener.onSingleTap(e);
			return false;
		}

	}
	
	/**
	 * DOWN sets pressed and UP or CANCEL clears it; other actions, including multi-pointer ones,
	 * leave it unchanged.
	 */
	public void handleAction(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			updatePressed(true, evt);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updatePressed(false, evt);
			break;
		}
	}

}
