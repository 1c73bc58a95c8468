package com.lenovo.ms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioGroup;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WakeupConfirmActivityTest {

    private final List<ActivityController<WakeupConfirmActivity>> started = new ArrayList<ActivityController<WakeupConfirmActivity>>();

    private WakeupConfirmActivity start() {
        started.add(Robolectric.buildActivity(WakeupConfirmActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    @After
    public void unbind() {
        // the screens release their apps from the runtime before the services go
        for (ActivityController<WakeupConfirmActivity> screen : started) {
            screen.pause().stop().destroy();
        }
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void theChoiceIsStoredAndConfirmCloses() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        WakeupConfirmActivity activity = start();
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.whether_to_receive);
        assertEquals(R.id.receive_wakeup_message, group.getCheckedRadioButtonId());

        group.check(R.id.not_receive_wakeup_message);
        assertFalse(activity.getSharedPreferences("whether_wakeup_setting", Context.MODE_PRIVATE)
                .getBoolean("wakeup", true));

        activity.findViewById(R.id.confirm).performClick();
        assertTrue(activity.isFinishing());

        WakeupConfirmActivity again = start();
        assertEquals(R.id.not_receive_wakeup_message,
                ((RadioGroup) again.findViewById(R.id.whether_to_receive)).getCheckedRadioButtonId());
    }

    @Test
    public void receivingIsStartedAgainWhenTheScreenIsOpenedAgain() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        start().findViewById(R.id.confirm).performClick();
        // the screen goes and releases its apps from the runtime
        started.remove(0).pause().stop().destroy();
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        shadow.clearStartedServices();

        start().findViewById(R.id.confirm).performClick();
        boolean pushStarted = false;
        for (Intent intent = shadow.getNextStartedService(); intent != null; intent = shadow.getNextStartedService()) {
            pushStarted |= "com.lenovo.ms.push.START".equals(intent.getAction());
        }
        assertTrue(pushStarted);
    }
}
