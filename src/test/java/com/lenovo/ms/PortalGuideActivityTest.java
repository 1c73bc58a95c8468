package com.lenovo.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import com.lenovo.leos.dc.portal.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PortalGuideActivityTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("magicShare2Preferrence", Context.MODE_PRIVATE);
    }

    @Test
    public void guideHasFivePagesAndStartClosesIt() {
        ActivityController<PortalGuideActivity> c = Robolectric.buildActivity(PortalGuideActivity.class).setup();
        PortalGuideActivity guide = c.get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidepager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, prefs().getInt("guide_show_state", 0));

        guide.pages.get(3).findViewById(R.id.start_use).performClick();

        assertTrue(guide.isFinishing());
        assertEquals(2, prefs().getInt("guide_show_state", 0));
    }

    @Test
    public void backOrSlidingToTheLastPageAlsoRecordsTheGuideAsSeen() {
        PortalGuideActivity guide = Robolectric.buildActivity(PortalGuideActivity.class).setup().get();
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
        assertEquals(2, prefs().getInt("guide_show_state", 0));

        prefs().edit().clear().commit();
        guide = Robolectric.buildActivity(PortalGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidepager);
        pager.setCurrentItem(3);
        assertEquals(1, prefs().getInt("guide_show_state", 0));
        pager.setCurrentItem(4);
        assertTrue(guide.isFinishing());
        assertEquals(2, prefs().getInt("guide_show_state", 0));
    }
}
