package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncAboutTest {

    @Test
    public void showsTheVersionAndClosesWhenTheCardGoes() {
        SyncAbout about = Robolectric.buildActivity(SyncAbout.class).setup().get();

        assertEquals("Version 1.0",
                ((TextView) about.findViewById(R.id.sync_nodevice_found_advise)).getText().toString());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
    }
}
