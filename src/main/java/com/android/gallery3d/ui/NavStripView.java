/*
 * A navigation panel with a horizontal thumbnail strip above a paged grid, drawn over a
 * translucent shadowed background. Thumbnails come from a PhotoDataCache. Taps and page selections
 * scroll the strip and call the NavStripListener, and strip scrolling moves the pager through
 * onPageScrolled. Touches are forwarded as gesture start, end and cancel to a separate
 * GestureListener. hide fades the panel out over 300 ms and show brings it back at once. onLayout
 * must run before the first render, because it creates the shadow that onRender draws.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.android.gallery3d.anim.Animation;
import com.android.gallery3d.anim.FadeAnimation;
import com.android.gallery3d.app.PhotoDataCache;
import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaSet;
import com.lenovo.leos.dc.portal.R;

public class NavStripView extends GLView implements GestureListener, 
		TiledGridView.GridViewListener {

	public interface NavStripListener {
		public void onNavItemSelected(int item);
	}

	private ShadowDrawable shadowDrawable;
	private Drawable translucentBackground;   // bar background
	private NavStripAdapter backdrop;	
	private PhotoDataCache indicator;
	private Animation slideAnimation;
	private GridView2 strip;
	private TiledGridView pager;
	private NavStripListener listener;
	private GestureListener gestureListener;
	private boolean visible;
	
	private int topOffset;   // whole bar top offset
	private int gap;   // interval between strip and pager
	private int padding;
	private int stripHeight;  // thumbnail strip height
	private int itemSize;   // thumbnail item size 
	private int barHeight;   // pager height
    private int rowCount;
	
	public NavStripView(GalleryHost host, MediaSet baseSet, int topOffset, int gap, int padding,
			int stripHeight, int itemSize, int barHeight, int rowCount, int cacheSize) {
		this.topOffset = topOffset;
		this.gap = gap;
		this.padding = padding;
		this.stripHeight = stripHeight;
		this.itemSize = itemSize;
		this.barHeight = barHeight;
        this.rowCount = rowCount;
		
		backdrop = new NavStripAdapter((Context) host);
		strip = new GridView2(host, itemSize, itemSize, 5, 0, itemSize, 
								true, false);
		// One line of thumbnails, scrolling sideways.
		strip.setVertical(false);
		strip.setBackground(backdrop);
		strip.setListener(new StripScrollListener());
		strip.setGestureListener(this);
		indicator = new PhotoDataCache(host, baseSet);
		addComponent(strip);
		
		pager = new TiledGridView(host.getContext(), rowCount, cacheSize);
		pager.setListener(this);
		addComponent(pager);
		// The strip's items come from the album loader.
		strip.setAdapter(indicator);
		
		translucentBackground = host.getResources().getDrawable(
				R.drawable.msview_navstrip_translucent);
		visible = true;
	}

	/**
	 * Acts only on a real change. Hiding starts a fade from full to zero alpha, which keeps frames
	 * coming until it ends; showing drops any running fade, so the panel is drawn at full alpha
	 * immediately.
	 */
	private void setStripVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			if (!visible) {
				slideAnimation = new FadeAnimation(1.0f, 0.0f);
				slideAnimation.setDuration(300);
				slideAnimation.start();
			} else {
				slideAnimation = null;
			}
			invalidate();
		}
	}

	public void setListener(NavStripListener listener) {
		this.listener = listener;
	}

	public void setGestureListener(GestureListener listener) {
		this.gestureListener = listener;
	}
	
	@Override
	protected void onRender(GLCanvas canvas) {
		// Kept in a local because the field is cleared below once the fade finishes.
		Animation anim = slideAnimation;
		boolean requestRender = false;
		boolean drawn = (anim != null);
		
		// Drawn while visible or while a hide fade is still running; after the fade ends with
		// visible false, nothing is drawn.
		if (drawn || visible) {
			if (anim != null) {
				// The alpha change stays inside a saved canvas state, which is restored after the
				// children have drawn.
				canvas.save(GLCanvas.SAVE_FLAG_ALPHA);
				requestRender = anim.update(canvas.getCurrentTime());
				anim.apply(canvas);

				if (requestRender) {
					invalidate();
				} else {
					slideAnimation = null;
				}
			}

			shadowDrawable.draw(canvas, 0, 0);
			
			super.onRender(canvas);

			if (drawn)
				canvas.restore();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			// Strip first, then the gap, then the pager: with topOffset 10, stripHeight 80 and gap
			// 6 the pager starts at 96.
			strip.setBounds(0, topOffset, right - left, topOffset + stripHeight);
			int pagerTop = topOffset + stripHeight + gap;
			pager.setBounds(0, pagerTop, right - left, pagerTop + barHeight);

			translucentBackground.setBounds(0, 0, right - left, bottom - top);
			// Both the background and its shadow are resized to the whole view each time the size
			// changes.
			shadowDrawable = new ShadowDrawable(this.translucentBackground, right - left, bottom - top);
		}
	}

    protected boolean onTouchDown(MotionEvent event) {
        return true;
    }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected boolean onTouchEvent(MotionEvent event) {
		// A hidden panel with no fade running declines touches by returning false.
		if (!visible && (slideAnimation == null)) {
			return false;
		}	
		
		int action = event.getAction();
		
		// Down and move both report a gesture start, so the outer listener hears one for every
		// move event. gestureListener must be set before any touch arrives.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			onGestureStart();
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onGestureEnd();
			break;
		}
	
		// The down event is claimed here and does not reach the base handler; later events do.
		if (action == MotionEvent.ACTION_DOWN)
			return onTouchDown(event);
		return super.onTouchEvent(event);
	}

	protected void onScrollStateChanged(int state) {
		// A scroll that settles to state 0 is reported as a gesture cancel.
		if (state == 0) {
			onGestureCancel();
		}
	}
	
	/**
	 * Keeps the strip in step with the chosen page, then tells the NavStripListener, which must
	 * already be set.
	 */
	@Override
	public void onPageSelected(int item) {
		strip.scrollToSlot(item);
		listener.onNavItemSelected(item);
	}  

	@Override
	public void onPageScrolled(int start, int end) {
		pager.scrollTo(start, end);
	}

	@Override
	public void onPageTapped(int item) {
		onPageSelected(item);	
	}

	/**
	 * Moves and highlights the strip without notifying any listener.
	 */
	public void showPage(int item) {
		strip.scrollToSlot(item);
		strip.highlightSlot(item);
	}

	public void scrollToPosition(int pos) {
        strip.setScrollPosition(pos);
    }

	@Override
	public void onPageStarted(int item) {

	}

	@Override
	public void onPageEnded(int end) {

	}
	
	public void show() {
		setStripVisible(true);
	}
	
	public void hide() {
		setStripVisible(false);
	}

	@Override
	public void onGestureStart() {
		gestureListener.onGestureStart();
	}

	@Override
	public void onGestureEnd() {
		gestureListener.onGestureEnd();
	}

	@Override
	public void onGestureCancel() {
		gestureListener.onGestureCancel();
	}

	public void activate() {
		strip.pause();
		indicator.stop();
	}

	public void deactivate() {
		strip.resume();
		indicator.start();
	}

	/**
	 * The strip's grid callbacks under this view's page names: a tap on a thumbnail selects its
	 * page, the scroll position moves the pager, and flings come here first.
	 */
	private class StripScrollListener extends ScrollView2.ScrollListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return NavStripView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onItemSelected(int index) {
			onPageTapped(index);
		}

		@Override
		public void onItemReady(int index) {
			onPageStarted(index);
		}

		@Override
		public void onSelectionChanged(int index) {
			onPageEnded(index);
		}

		@Override
		public void onScrollProgress(int position, int limit) {
			onPageScrolled(position, limit);
		}
	}
}
