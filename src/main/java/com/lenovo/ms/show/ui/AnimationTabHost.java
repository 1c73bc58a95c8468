/*
 * Slides tab contents in and out when a tab switch is animated; otherwise it behaves like a plain
 * TabHost. After setOpenAnimation(true), setCurrentTab animates the outgoing view, switches tabs,
 * then animates the incoming view. The slide direction comes from a gesture flag set by the caller
 * just before the switch, or else from comparing the tab indices. Both gesture flags are cleared
 * after each animated switch, so a flag applies to one switch only.
 */
package com.lenovo.ms.show.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.lenovo.leos.dc.portal.R;

public class AnimationTabHost extends TabHost {

	private Animation leftInAnimation;
	private Animation rightInAnimation;
	private Animation leftOutAnimation;
	private Animation rightOutAnimation;

	private boolean gestureToLeft = false;
	private boolean gestureToRight = false;
	/**
	 * Counted up in addTab so that animateTabSwitch can recognise a jump between the last tab and
	 * the first.
	 */
	private int tabCount;

	private boolean openAnimation = false;

	public AnimationTabHost(Context context, AttributeSet attr) {
		super(context, attr);
		leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
	}

	@Override
	public void addTab(TabSpec tabSpec) {
		tabCount++;
		super.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int targetTab) {
		if (!openAnimation) {
			super.setCurrentTab(targetTab);
		}else{
			// The current view is animated out before super.setCurrentTab, because getCurrentView
			// returns the new tab's view only after the switch.
			int currentTab = getCurrentTab();
			animateTabSwitch(targetTab,currentTab, 0);

			super.setCurrentTab(targetTab);

			animateTabSwitch(targetTab,currentTab, 1);
			gestureToLeft = false;
			gestureToRight = false;
		}
		
	}

	/**
	 * type 0 animates the current view out and type 1 animates it in; any other value does
	 * nothing. Gesture flags take precedence over the index rules. Example: moving from tab 1 to
	 * tab 2 with no gesture uses left-out, then left-in. Equal indices start no animation.
	 */
	private void animateTabSwitch(int targetTab, int currentTab, int type) {
		boolean out = type == 0 ? true : false;
		if (type == 0 || type == 1) {
			if (gestureToLeft) {
				getCurrentView().startAnimation(out ? leftOutAnimation : leftInAnimation);
			} else if (gestureToRight) {
				getCurrentView().startAnimation(out ? rightOutAnimation : rightInAnimation);
			} else {
				if (currentTab == tabCount - 1 && targetTab == 0) {
					getCurrentView().startAnimation(out ? rightOutAnimation : rightInAnimation);
				} else if (currentTab == 0 && targetTab == tabCount - 1) {
					getCurrentView().startAnimation(out ? leftOutAnimation : leftInAnimation);
				} else if (targetTab > currentTab) {
					getCurrentView().startAnimation(out ? leftOutAnimation : leftInAnimation);
				} else if (targetTab < currentTab) {
					getCurrentView().startAnimation(out ? rightOutAnimation : rightInAnimation);
				}
			}
		}

	}

	/**
	 * The gesture flags are read only by the next animated setCurrentTab, which then resets them.
	 */
	public void setGestureToLeft(boolean left) {
		gestureToLeft = left;
	}

	public void setGestureToRight(boolean right) {
		gestureToRight = right;
	}

	public void setOpenAnimation(boolean b) {
		openAnimation = b;
	}

}
