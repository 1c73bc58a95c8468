/*
 * Title bar that draws a full-size background icon and hosts a back button at the left, download
 * and slideshow buttons at the right, and an optional centred text label. Clicks on the three
 * buttons become numeric action ids for a BackListener, and nothing is reported while no listener
 * is set. setText creates or updates the label and centres it. Each layout change repositions the
 * buttons and re-centres the label through relayoutText.
 */
package com.android.gallery3d.ui;

import android.content.Context;

import com.lenovo.leos.dc.portal.R;

public class TitleBackButton extends GLView implements ActionButton.ButtonListener{
	private Icon icon;
	private ActionButton button;
	private ActionButton slideshowButton;
	private ActionButton downloadButton;
	private Context context;
	private BackListener listener;
	
	private TextLabel textView;
	
	public TitleBackButton(Context context) {
		super();
		
		this.context = context;
		icon = new Icon(this.context, R.drawable.msview_titlebar3_back);	

		button = new ActionButton(this.context, "");
		// The back button gets 10-pixel padding on every side and its own normal and pressed
		// icons.
		button.setPadding(10, 10, 10, 10);	
        button.setListener((ActionButton.ButtonListener)this);
		
		button.setNormalIcon(new Icon(this.context, R.drawable.msview_titlebar3_back_normal));
		button.setPressedIcon(new Icon(this.context, R.drawable.msview_titlebar3_back_pressed));
		
		addComponent(button);

		// The slideshow button, at the right end, reports action id 0.
		slideshowButton = new ActionButton(this.context, this.context.getString(R.string.msview_slideshow));
		slideshowButton.setListener((ActionButton.ButtonListener)this);
		addComponent(slideshowButton);

		// The download button, left of it, reports action id 1.
		downloadButton = new ActionButton(this.context, this.context.getString(R.string.msview_download));
		downloadButton.setListener((ActionButton.ButtonListener)this);
		addComponent(downloadButton);
	}

	@Override
	protected void onRender(GLCanvas canvas) {
		if (icon != null) {
			// Drawn before super.onRender so the background lies under anything the superclass
			// then draws.
			icon.draw(canvas, 0, 0, getWidth(), getHeight());
		}
		
		super.onRender(canvas);
	}

	public void setListener(BackListener listener) {
		this.listener = listener;
		
	}

	public static interface BackListener {
		public void onAction(int id);
	}

	    public static class EmptyBackListener implements BackListener {
	        @Override
	        public void onAction(int id) {
	        }
	    }

	public void setText(String text) {
		if (textView == null) {
			// Before the first layout getWidth() is 0, so the label's width limit falls back to
			// 300; otherwise it is the bar width less 100.
			textView = new TextLabel(context, text, 24, 0xffffffff, getWidth() > 0 ? getWidth() - 100 : 300);
			addComponent(textView);
		} else {
			textView.setText(text, 24, 0xffffffff, -1, -1, getWidth() > 0 ? getWidth() - 100 : 300, false);
		}
        textView.measure(0, 0);
		int w = textView.getMeasuredWidth();
		int h = textView.getMeasuredHeight();
		// Centred, then pushed 5 pixels down: e.g. a 480 by 60 bar and a 200 by 30 label give
		// offsetX 140 and offsetY 20.
		int offsetX = (getWidth() - w) / 2;
		int offsetY = 5 + (getHeight() - h) / 2;
        textView.layout(offsetX, offsetY, offsetX + w, offsetY + h);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions are relative to this view's own width: for width 480 the back button spans 0
		// to 60, download 240 to 360 and slideshow 360 to 480, all 60 high.
		if (changed) {
        	int bWidth = 60;
        	int bHeight = 60;
        	int x = 0;
        	int y = 0;
        	button.layout(x, y, x + bWidth, y + bHeight);
        	slideshowButton.layout(r - l - 120, y, r - l, y + bHeight);
        	downloadButton.layout(r - l - 240, y, r - l - 120, y + bHeight);
        	// Rewraps any label already set using the real width, replacing the 300 fallback from
        	// an early setText.
        	relayoutText();
        }
    }

	public void relayoutText() {
		if (textView == null) {
			return;
		}
		// Unlike setText this has no fallback width, so it relies on the width already being set.
		textView.setText(textView.getText(), 24, 0xffffffff, -1, -1, getWidth() - 100, false);
        textView.measure(0, 0);
		int w = textView.getMeasuredWidth();
		int h = textView.getMeasuredHeight();
		int offsetX = (getWidth() - w) / 2;
		int offsetY = 5 + (getHeight() - h) / 2;

        textView.layout(offsetX, offsetY, offsetX + w, offsetY + h);
	}

	@Override
	public void onClick(GLView v) {
		if (listener != null && v == button) {
			// The back button reports action id 5.
			listener.onAction(5);
		} else if (listener != null && v == slideshowButton) {
			listener.onAction(0);
		} else if (listener != null && v == downloadButton) {
			listener.onAction(1);
		}
	}

	public void enterIdle() {
		// The bar is shown while idle and hidden while active.
		setVisibility(VISIBLE);
	}

	public void enterActive() {
		setVisibility(INVISIBLE);
	}
}
