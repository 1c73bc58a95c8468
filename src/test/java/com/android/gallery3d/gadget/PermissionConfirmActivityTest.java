package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionConfirmActivityTest {

    private PermissionConfirmActivity start(String deviceId) {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionConfirmActivity.class);
        if (deviceId != null)
            intent.putExtra("deviceid", deviceId);
        PermissionConfirmActivity activity =
                Robolectric.buildActivity(PermissionConfirmActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void onceGrantsAndCloses() {
        PermissionConfirmActivity activity = start("X");
        String title = ((TextView) activity.findViewById(R.id.deviceIdText)).getText().toString();
        assertEquals(activity.getString(R.string.msview_permission_request, "X"), title);
        activity.findViewById(R.id.once).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msview_permission_onetime_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alwaysAndNoAnswerAndTheTimerCloses() {
        PermissionConfirmActivity always = start("X");
        always.findViewById(R.id.persistent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(always.getString(R.string.msview_permission_persistent_success), ShadowToast.getTextOfLatestToast());
        assertTrue(always.isFinishing());

        ShadowToast.reset();
        PermissionConfirmActivity no = start("X");
        no.findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(no.isFinishing());

        // the 10 s timer's task closes an unanswered dialog
        PermissionConfirmActivity waiting = start("X");
        new PermissionConfirmFinishTask(waiting).run();
        assertTrue(waiting.isFinishing());
    }
}
