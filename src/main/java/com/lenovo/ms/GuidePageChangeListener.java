package com.lenovo.ms;

import android.support.v4.view.ViewPager;

/**
 * Sliding on to the last, empty guide page closes the guide, as the start button does.
 */
class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final PortalGuideActivity activity;

	GuidePageChangeListener(PortalGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == activity.pages.size() - 1) {
			activity.finishGuide();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
