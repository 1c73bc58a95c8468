/*
 * Full-screen activity asking whether the device named by the "deviceid" extra may get access,
 * shown by device name when the registry knows it and by id otherwise. The three buttons call a
 * ServiceManager getUrl variant, send codes 1, 2 or 4 to PermissionConfirmHandler and finish. A
 * timer task is scheduled ten seconds after creation. onDestroy sends code 3 when no button was
 * pressed, cancels the timer and releases the ServiceManager, so the manager has to exist before
 * anything in onCreate can finish the activity.
 */
package com.android.gallery3d.gadget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.ServiceManager;

import java.util.Timer;

public class PermissionConfirmActivity extends Activity implements
        android.view.View.OnClickListener {

    /**
     * Cleared by any of the three buttons; if it is still true in onDestroy, code 3 is sent.
     */
    private boolean awaitingChoice = true;

    private String deviceId = null;

    private ServiceManager deviceService = null;

    private Timer finishTimer = null;

    final Handler resultHandler = new PermissionConfirmHandler(this);

    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because onDestroy releases it without a null check, and loadDeviceInfo may
        // finish the activity.
        deviceService = new ServiceManager(getApplicationContext(), 1);

        // Window features have to be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.permissionconfirm);
        loadDeviceInfo();

        PermissionConfirmFinishTask finishTask = new PermissionConfirmFinishTask(
                PermissionConfirmActivity.this);
        // Scheduled even when loadDeviceInfo already called finish, since finish does not end
        // onCreate; the task runs on the Timer's own thread after 10000 ms unless onDestroy
        // cancels it first.
        finishTimer = new Timer();
        finishTimer.schedule(finishTask, 10000); // 10S后执行

    }

    private void loadDeviceInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("deviceid");
            // A missing or empty id closes the activity without wiring the buttons.
            if (TextUtils.isEmpty(deviceId)) {
                finish();
            } else {
                // 重新设置对话框标题
                TextView titleView = (TextView) findViewById(R.id.deviceIdText);
                MagicDevice device = DeviceRegistry.getInstance().getDevice(deviceId,
                        DeviceType.UNKNOWN);
                // The title uses the device name when the registry knows the device and the name
                // is non-empty; an unregistered id is shown as the id itself.
                if (device == null) {
                    titleView.setText(getString(R.string.msview_permission_request, deviceId));
                } else {
                    if ((device.getName() == null) || device.getName().equals("")) {
                        titleView.setText(getString(R.string.msview_permission_request, deviceId));
                    } else {
                        titleView.setText(getString(R.string.msview_permission_request, device.getName()));
                    }
                }

                Button yes = (Button) findViewById(R.id.once);
                yes.setOnClickListener(this);
                Button always = (Button) findViewById(R.id.persistent);
                always.setOnClickListener(this);
                Button no = (Button) findViewById(R.id.no);
                no.setOnClickListener(this);
            }

        } else {
            finish();
        }
    }

    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onClick(View v) {

        // All three choices send the same request; they differ in the getUrl overload: flag false
        // for once, true for persistent, and no flag for no.
        PlayerMessage msg = new PlayerMessage(1, 1, deviceId);

        switch (v.getId()) {
            case R.id.once:
                awaitingChoice = false;
                deviceService.getUrl(msg, false);
                resultHandler.sendEmptyMessage(1);
                break;
            case R.id.persistent:
                awaitingChoice = false;
                deviceService.getUrl(msg, true);
                resultHandler.sendEmptyMessage(2);
                break;
            case R.id.no:
                awaitingChoice = false;
                deviceService.getUrl(msg);
                resultHandler.sendEmptyMessage(4);
                break;
            default:
                // Ignore other views
                break;
        }

        // Reached for any clicked view; a view other than the three buttons leaves awaitingChoice
        // true, so onDestroy then sends code 3.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If the user made no choice, report it to the handler
        if (awaitingChoice) {
            // Posted to the handler on the main thread, so it is handled after onDestroy returns.
            resultHandler.sendEmptyMessage(3);
        }
        if (finishTimer != null) {
            finishTimer.cancel();
        }
        // Released on every destroy, whether or not a choice was made.
        deviceService.release();
    }
}
