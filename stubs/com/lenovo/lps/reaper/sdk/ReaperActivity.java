// Stand-in for the maker's analytics SDK base activity (com.lenovo.lps.reaper.sdk.ReaperActivity),
// which no registry serves: it reports resume and pause to the AnalyticsTracker stand-in.
package com.lenovo.lps.reaper.sdk;

import android.app.Activity;

public class ReaperActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);
    }

    @Override
    protected void onPause() {
        AnalyticsTracker.getInstance().trackPause(this);
        super.onPause();
    }
}
