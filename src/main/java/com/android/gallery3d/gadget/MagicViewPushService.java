/*
 * IntentService that, for the first intent while no ServiceManager exists, records the controlling
 * device id, creates a ServiceManager with a DeviceEventListener, starts pushing and registers an
 * idle broadcast receiver. The manager, listener, receiver and device id are static, so they
 * outlive each IntentService instance, which stops after handling its intent. While a manager
 * exists, later intents change nothing. stopServiceManager tears everything down and clears the
 * fields; the listener calls it when the recorded controlling device goes offline, and
 * IdleReceiver is given this service.
 */
package com.android.gallery3d.gadget;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DiscoverCallbacks.DiscoverCallback;
import com.lenovo.ms.player.devices.ServiceManager;

/**
 * 服务管理 Service.
 */
public class MagicViewPushService extends IntentService {

    /**
     * 服务管理对象.
     */
    private static ServiceManager serviceManager = null;

    /**
     * 当前设备Id.
     */
    private static String currentDeviceId = null;

    /**
     * 服务器空闲消息广播接收器.
     */
    private static BroadcastReceiver idleReceiver = null;

    /**
     * 设备事件监听器.
     */
    private static DeviceEventListener deviceListener;

    /**
     * 上下文
     */
    private Context mContext;

    public MagicViewPushService() {
        super("MagicViewPushService");
    }

    /**
     * 注册空闲广播接收器.
     */
    private void registerIdleReceiver() {
        // Guarded by the static field, so at most one receiver is registered per process, on the
        // application context held in mContext.
        if (idleReceiver == null) {
            idleReceiver = new IdleReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lenovo.ms.WEBSERVER_IDLE");
            mContext.registerReceiver(idleReceiver, filter);
        }
    }

    /**
     * 启动服务管理对象.
     */
    private void startServiceManager() {
        if (serviceManager == null) {
            Log.e("MagicViewPushService", "ServiceManager start");
            // The listener is attached before startPush, so callbacks fired once pushing starts
            // have a receiver.
            serviceManager = new ServiceManager(mContext.getApplicationContext(), 1);
            Log.e("MagicViewPushService", "mServiceManager = " +  serviceManager);
            deviceListener = new DeviceEventListener();
            serviceManager.addDeviceListener(deviceListener);
            Log.e("MagicViewPushService", "startSyncService");
            serviceManager.startPush();
        	Log.e("MagicViewPushService", "startSyncService end");
        }
    }

    /**
     * 停止服务管理对象.
     */
    final void stopServiceManager() {
        if (serviceManager != null) {
            Log.e("MagicViewPushService", "stopSyncService");
            serviceManager.stopPush();
        	Log.e("MagicViewPushService", "stopSyncService end");
            serviceManager.removeDeviceListener(deviceListener);
            Log.e("MagicViewPushService", "ServiceManager destroy");
            serviceManager.release();
        	Log.e("MagicViewPushService", "ServiceManager destroy end");
        }
        // Cleared even when already null so a later intent starts afresh; the unregister uses
        // mContext, so it needs an instance that has handled an intent.
        serviceManager = null;
        if (idleReceiver != null) {
            mContext.unregisterReceiver(idleReceiver);
            idleReceiver = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Keeping the application context means registration and unregistration use the same
        // context across service instances.
        mContext = getApplicationContext();
        // Only takes effect while no manager is running; an intent carrying a different deviceId
        // is ignored until stopServiceManager clears the manager.
        if (serviceManager == null) {
            // 初始化当前控制设备ID
            if (intent != null) {
                currentDeviceId = intent.getStringExtra("deviceId");
            }
            Log.e("MagicViewPushService", "mCurrentDeviceId=" + currentDeviceId);
            startServiceManager();
            registerIdleReceiver();
        }
    }

    /**
     * DiscoverCallback 回调监听.
     */
    private class DeviceEventListener implements DiscoverCallback {

        @Override
        public void onSelfUpdated() {
        }

        @Override
        public void onDeviceOffline(MagicDevice device) {
            if (device != null) {
                Log.e("MagicViewPushService", " on Offline deviceId = " + device.getDeviceId());
                // Only the device recorded at start-up going offline stops the manager, and its id
                // must be non-null here.
                if ((serviceManager != null)
                        && device.getDeviceId().equals(currentDeviceId)) {
                    Log.e("MagicViewPushService", " on Offline = "
                        + device.getName() + "  status =  " + device.getState());
                    stopServiceManager();
                }
            }
        }

        @Override
        public void onServiceChanged(String serverUrl) {
        }

        @Override
        public void onListChanged() {
        }

        @Override
        public void onDeviceOnline(MagicDevice device) {
            // 设备上线不做操作
        }

        @Override
        public void onListReady() {
        }

    }

}
