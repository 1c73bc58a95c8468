/*
 * Detects vertical swipes from touch events and reports them to a SwipeListener. onTouchEvent
 * updates the touching flag, then feeds a GestureDetector. Its onScroll keeps a swiping flag true
 * only while motion holds one direction or nearly stops, and onFling reports a swipe if that flag
 * survives. Call setSwipeListener before a qualifying fling, since the listener is used unchecked.
 */
package com.lenovo.ms.player.control;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureHandler {

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	public interface SwipeListener {
		void onSwipeUp();

		void onSwipeDown();
	}

	private final Context context;
	private SwipeListener swipeListener;
	private GestureDetector gestureDetector;
	private float startX;
	private float startY;
	private float lastX;
	private float lastY;
	private boolean swiping = false;
	private boolean touching;

	public SwipeGestureHandler(Context context) {

		// -10000 marks that no scroll point has been recorded since the last touch down or fling.
		this.lastX = -10000;
		this.lastY = -10000;
		this.context = context;
		initGestureDetector();
	}

	/**
	 * Keeps swiping true when the vertical step continues the start-to-last direction or is under
	 * 10 px; e.g. with startY 100 and lastY 150, y 170 keeps it and y 130 clears it.
	 */
	private void updateSwiping(float y) {
		boolean swipingUp = lastY - startY > 0 && y - lastY > 0;
		boolean swipingDown = lastY - startY < 0 && y - lastY < 0;
		boolean stopSwiping = Math.abs(y - lastY) < 10;
		if (swipingUp || swipingDown || stopSwiping) {
			swiping = true;
		} else {
			swiping = false;
		}
	}

	/**
	 * Only a change of state calls the start or end hook, so repeated downs or ups do nothing.
	 */
	private void setTouching(boolean touch, MotionEvent event) {
		if (touch != touching) {
			touching = touch;
			if (touching) {
				onTouchStart(event);
			} else {
				onTouchEnd(event);
			}
		}
	}

	public void onTouchStart(MotionEvent event) {

	}

	public void onTouchEnd(MotionEvent event) {

	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context,
				new GestureEventListener());
	}

	public void setSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = checkNotNull(swipeListener);
	}

	public boolean isTouching() {
		return touching;
	}

	public void handleTouchAction(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			lastX = -10000;
			lastY = -10000;
			setTouching(true, event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setTouching(false, event);
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Runs before the detector so that on ACTION_DOWN tracking is reset and touching is true
		// before onScroll sees the event.
		handleTouchAction(event);
		return gestureDetector.onTouchEvent(event);
	}

	private class GestureEventListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A swipe needs vertical speed at least equal to horizontal speed and above 200 px/s;
			// e.g. velocityY 350 gives onSwipeDown, while -150 gives nothing.
			float absVelocityX = Math.abs(velocityX);
			float absVelocityY = Math.abs(velocityY);
			boolean horizontalRenderSwipeTrigger = absVelocityX - absVelocityY > 0;
			if (swiping && !horizontalRenderSwipeTrigger) {
				if (velocityY > 0) {
					if (velocityY > 200) {
						swipeListener.onSwipeDown();
					}
				} else {
					if (velocityY < -200) {
						swipeListener.onSwipeUp();
					}
				}
			}
			swiping = false;
			lastX = -10000;
			lastY = -10000;
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			if (e1 == null || e2 == null) {
				return false;
			}

			startX = e1.getX();
			startY = e1.getY();

			float x2 = e2.getX();
			float y2 = e2.getY();
			
			if (!isTouching()) {
				return false;
			}

			// The first scroll after a reset only records the point and starts a swipe; later
			// scrolls need the horizontal step to hold direction or stay under 10 px.
			if (lastX == -10000) {
				lastX = x2;
				lastY = y2;
				swiping = true;
			} else {
				if (swiping) {
					boolean swipingLeft = lastX - startX > 0 && x2 - lastX > 0;
					boolean swipingRight = lastX - startX < 0 && x2 - lastX < 0;
					boolean swipeStop = Math.abs(x2 - lastX) < 10;
					if (swipingLeft || swipingRight || swipeStop) {
						updateSwiping(y2);
					} else {
						swiping = false;
					}
				}
				lastX = x2;
				lastY = y2;
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}
}
