/*
 * Shows a pulsing loading screen: two device icons drawn over each other share one alpha that
 * rises, holds and fades over a six-second cycle. A button centred at the bottom forwards its
 * click to an ActionListener as action 0. The constructor starts a handler tied to the host's root
 * view with a 100 ms delayed message, and restartAnimation repeats that after invalidating.
 */
package com.android.gallery3d.ui;

import android.content.Context;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;

public class LoadingView extends GLView implements ActionButton.ButtonListener{
	private Icon deviceIcon;
	private Icon deviceIconAlt;
	private ActionButton button;
	private Context context;
	private ThreadSafeHandler handler;
	private ActionListener listener;
	private int left, top, right, bottom, width, height;
	
	/**
	 * Length of one pulse cycle in milliseconds.
	 */
	private final int duration = 6 * 1000;
	
	public LoadingView(Context context) {
		super();
		
		this.context = context;
		deviceIcon = new Icon(this.context, R.drawable.msview_titlebar4_device);	
		deviceIconAlt = new Icon(this.context, R.drawable.msview_titlebar4_device2);	

		button = new ActionButton(this.context, "");
        button.setListener((ActionButton.ButtonListener)this);
		addComponent(button);
		
		// The context must also be a GalleryHost, otherwise this cast throws.
		GalleryHost host = (GalleryHost) this.context;
		handler = new LoadingAnimationHandler(this, host.getRootView());
		
		// These assignments run after the field initializers below, so their values win; -1 tells
		// onRender to take the first frame's time as the cycle start.
		startTime = -1;
		started = true;
		handler.sendEmptyMessageDelayed(0, 100);
	}

	private boolean started = false; 
	
	private long startTime = -1;
	
	@Override
	protected void onRender(GLCanvas canvas) {
		long now = canvas.getCurrentTime();

		if (startTime == -1) {
			startTime = now;
		}

		int delta = (int) (now - startTime);
		
		// Wrapping subtracts only one cycle, so after a gap longer than two cycles delta stays
		// above duration and the clamp below yields p = 1 for that frame.
		if (delta > duration) {
			startTime = now;
			delta -= duration;
		}

		float p = Utils.clampFloat((float)delta / (float)duration , 0f, 1f);
		
		// 透明度：前段渐亮，中段保持不透明，后段渐暗
		if (p <= 0.2f) {
			// The branches meet at 1.0 when p is 0.2, and the last ends at 0.2 when p reaches 1,
			// so alpha never drops below 0.2; e.g. delta 4800 gives p 0.8 and alpha 0.2 + 0.2 * 2
			// = 0.6.
			p = 0.2f + p * 4.0f;
		} else if (p <= 0.6f) {
			p = 1.0f;
		} else if (p <= 1.0f){
			p = 0.2f + (1 - p) * 2.0f;
		}
		
        // Alpha set after this is undone by restore, so it does not leak into later drawing.
        canvas.save(6);
        canvas.setAlpha(p);
        
        if (deviceIcon != null) {
        	// Both icons are drawn as a width-by-width square from the origin; height is not used.
        	deviceIcon.draw(canvas, 0, 0, width, width);
        }
        
        if (deviceIconAlt != null) {
        	deviceIconAlt.draw(canvas, 0, 0, width, width);
        }

        canvas.restore();
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
		
	}

	public static interface ActionListener {
		public void onAction(int id);
	}

	    public static class EmptyActionListener implements ActionListener {
	        @Override
	        public void onAction(int id) {
	        }
	    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        
        width = right - left;
        height = bottom - top;
        
        if (changed) {
        	// Only on a change: a 200 by 100 button centred horizontally at the bottom, e.g. width
        	// 480 and height 800 give 140,700 to 340,800.
        	int bWidth = 200;
        	int bHeight = 100;
        	int x = (width - bWidth) / 2;
        	int y = height - bHeight ;
        	button.layout(x, y, x + bWidth, y + bHeight);
        }
    }

	@Override
	public void onClick(GLView v) {
		if (listener != null && v == button) {
			listener.onAction(0);
		}
	}
	
	public void restartAnimation() {
		invalidate();
		handler.sendEmptyMessageDelayed(0, 100);
	}
	
}
