package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncViewSelectDeviceViewTest {

    @Before
    public void freshState() {
        BackupTestState.reset();
    }

    @Test
    public void theChosenComputerBecomesTheBackupTarget() {
        Application app = RuntimeEnvironment.getApplication();
        SyncToHomeActivityTest.signIn(app, "alice");
        SyncToHomeActivity activity = SyncToHomeActivityTest.open();
        activity.showView(3);
        SyncViewSelectDeviceView view = (SyncViewSelectDeviceView) activity.currentView;
        // two computers as discovery lists them
        MagicDevice second = SyncToHomeActivityTest.homeComputer("alice", "http://127.0.0.1:1/v1/homesync/");
        second.setDeviceId("pc-2");
        view.devices = new ArrayList<MagicDevice>();
        view.devices.add(SyncToHomeActivityTest.homeComputer("alice", "http://127.0.0.1:1/v1/homesync/"));
        view.devices.add(second);
        view.refresh();
        assertFalse(activity.findViewById(R.id.prev_device).isEnabled());

        activity.findViewById(R.id.next_device).performClick();
        assertEquals(1, view.deviceFlow.getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.prev_device).isEnabled());
        assertFalse(activity.findViewById(R.id.next_device).isEnabled());

        activity.findViewById(R.id.connectButton).performClick();
        assertEquals("pc-2", SyncDeviceManager.getInstance().getCurrentDevice().getDeviceId());
        assertEquals(6, activity.currentView.getViewType());
    }
}
