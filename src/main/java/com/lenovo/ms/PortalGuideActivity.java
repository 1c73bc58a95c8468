/*
 * Shows a five-page swipe guide and records progress as guide_show_state in the
 * magicShare2Preferrence file that MagicShareActivity reads. Opening the guide writes 1. Back or
 * the start button on the fourth page writes 2 and finishes with RESULT_OK. The adapter serves the
 * inflated page views themselves, adding them to and removing them from the ViewPager as pages
 * come and go.
 */
package com.lenovo.ms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lenovo.leos.dc.portal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合导航页
 */

public class PortalGuideActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Each page object is its own view, which is why isViewFromObject compares identity; saveState
	 * returns null, so no pager state is kept.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private ViewPager guidePager = null;

	private GuidePagerAdapter pagerAdapter = null;
	List<View> pages = null;
	private SharedPreferences preferences = null;

	private Button startButton = null;

	/**
	 * Builds new page views and a new adapter on every call, so after a rebuild the pager starts
	 * again at page 0. The start button is found on page4, which is index 3.
	 */
	private void initPages() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		pages = new ArrayList<View>(5);
		View page1 = inflater.inflate(R.layout.ms_guide_first_page, null);
		pages.add(page1);
		View page2 = inflater.inflate(R.layout.ms_guide_second_page, null);
		pages.add(page2);
		View page3 = inflater.inflate(R.layout.ms_guide_third_page, null);
		pages.add(page3);
		View page4 = inflater.inflate(R.layout.ms_guide_fourth_page, null);
		pages.add(page4);
		View page5 = inflater.inflate(R.layout.ms_guide_fifth_page, null);
		pages.add(page5);
		guidePager = (ViewPager) findViewById(R.id.guidepager);
		pagerAdapter = new GuidePagerAdapter();
		guidePager.setAdapter(pagerAdapter);
		startButton = (Button) page4.findViewById(R.id.start_use);
		startButton.setOnClickListener(this);
		guidePager.setCurrentItem(0);
		guidePager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}
	
	/**
	 * Same rule as in MagicShareActivity: portrait is locked only on screens at most 1200 by 750
	 * px in either orientation.
	 */
	private void lockPortrait() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels;
		float y = dm.heightPixels;
		if (x > y) {
			if (x > 1200 || y > 750) {
				return;
			}
		} else {
			if (y > 1200 || x > 750) {
				return;
			}
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Commits state 2 before finishing, so MagicShareActivity treats the guide as done in its next
	 * onStart and onResume.
	 */
	final void finishGuide() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("guide_show_state", 2);
		editor.commit();
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * State 1 makes MagicShareActivity skip the guide next time, even if the user leaves without
	 * finishing it.
	 */
	private void markGuideShown() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("guide_show_state", 1);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		finishGuide();
	}

	@Override
	public void onClick(View v) {
		finishGuide();
	}

	/**
	 * Rebuilds the content and pages for the new configuration without touching the stored guide
	 * state.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.portal_guide);
		initPages();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_guide);
		preferences = this.getSharedPreferences("magicShare2Preferrence",
				Activity.MODE_PRIVATE);
		initPages();
		lockPortrait();
		// Needs preferences, which is assigned above.
		markGuideShown();
	}

	@Override
	protected void onDestroy() {
		// RESULT_OK is also set on every exit path.
		setResult(RESULT_OK);
		super.onDestroy();
	}
}
