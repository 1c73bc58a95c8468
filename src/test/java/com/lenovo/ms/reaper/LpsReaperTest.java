package com.lenovo.ms.reaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LpsReaperTest {

    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    @Test
    public void appStartAndResumeReachTheTrackers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();

        LpsReaper.getInstance().loginApplication(RuntimeEnvironment.getApplication(), 1234L);
        assertTrue(tracker.isTrackerInitialized());
        assertEquals("MagicShow/MSLogin//1 [time=1234]", last(tracker.getRecordedEvents()));

        LpsReaper.getInstance().resume(activity);
        assertEquals("resume android.app.Activity", last(tracker.getRecordedEvents()));

        UMengShowReaper.getInstance().loginApplication(activity);
        assertEquals("MSLogin", last(MobclickAgent.getRecordedEvents()));
        UMengShowReaper.getInstance().onResume(activity);
        assertEquals("onResume", last(MobclickAgent.getRecordedEvents()));
    }

    @Test
    public void withoutAContextNothingIsReported() {
        int tracked = AnalyticsTracker.getInstance().getRecordedEvents().size();
        int umeng = MobclickAgent.getRecordedEvents().size();

        LpsReaper.getInstance().loginApplication(null, 1L);
        LpsReaper.getInstance().pause(null);
        UMengBackupReaper.getInstance().loginApplication(null);
        UMengBackupReaper.getInstance().onPause(null);

        assertEquals(tracked, AnalyticsTracker.getInstance().getRecordedEvents().size());
        assertEquals(umeng, MobclickAgent.getRecordedEvents().size());
    }
}
