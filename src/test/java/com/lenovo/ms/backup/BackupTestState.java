package com.lenovo.ms.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService;
import com.lenovo.ms.deviceserver.security.SecurityService;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.webserver.service.WebServerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The backup singletons outlive a test's application in Robolectric's shared sandbox; each backup
 * test starts from a fresh process state, with the backup context set to its application.
 */
public class BackupTestState {

    public static void reset() {
        stopExitTimers();
        ReflectionHelpers.setStaticField(SyncDeviceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncEventDispatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncToHomeClientManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncRestartAutoSyncTimerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MagicShareServerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SyncDataHelper.class, "instance", null);
        // threads of earlier tests may still post to the backup handlers: give them this test's app
        AppConstant.setContext(RuntimeEnvironment.getApplication());
        AppConstant.setApplicationContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(AppConstant.class, "activityRunning", false);
        ReflectionHelpers.setStaticField(MagicRuntime.class, "instance", null);
    }

    /**
     * A finished backup schedules a thread that ends the process ten minutes later; in a test run
     * that would end the test JVM, so such threads are stopped here.
     */
    @SuppressWarnings("deprecation")
    public static void stopExitTimers() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getClass().getName();
            if (name.equals("com.lenovo.ms.backup.SyncExitThread") || name.equals("com.lenovo.ms.backup.ui.ExitTimerThread")) {
                thread.stop();
            }
        }
    }

    /**
     * Wi-Fi up, and the runtime (MagicShareServerManager's API) handed the binders of the app's own
     * discovery, security and web server services, as Android does when it binds them. Returns the
     * created web server service.
     */
    public static ServiceController<WebServerService> bindRuntimeServices(Application app) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        bind(app, "com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService", DeviceDiscoveryService.class,
                Robolectric.buildService(DeviceDiscoveryService.class).create().get().onBind(new Intent()));
        bind(app, "com.lenovo.ms.deviceserver.security.SecurityService", SecurityService.class,
                Robolectric.buildService(SecurityService.class).create().get().onBind(new Intent()));
        Intent start = new Intent("com.lenovo.ms.webserver.START").setPackage(app.getPackageName());
        ServiceController<WebServerService> webServer = Robolectric.buildService(WebServerService.class, start).create();
        bind(app, "com.lenovo.ms.webserver.START", WebServerService.class, webServer.get().onBind(start));
        return webServer;
    }

    private static void bind(Application app, String action, Class<?> cls, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(app.getPackageName()), new ComponentName(app, cls), binder);
    }
}
