package com.lenovo.ms.webserver.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;

import com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService;
import com.lenovo.ms.deviceserver.security.SecurityService;

import java.io.File;
import java.net.InetAddress;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives the device a Wi-Fi network on 127.0.0.1 and lets the web server's bindService calls reach
 * the device discovery and security services, as they would inside the app.
 */
public final class ServerTestSupport {

    public static void prepareDeviceServer(Application app) throws Exception {
        new File(Environment.getExternalStorageDirectory(), ".magicruntime").mkdirs();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        bind(app, "com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService", DeviceDiscoveryService.class,
                Robolectric.buildService(DeviceDiscoveryService.class).create().get().onBind(new Intent()));
        bind(app, "com.lenovo.ms.deviceserver.security.SecurityService", SecurityService.class,
                Robolectric.buildService(SecurityService.class).create().get().onBind(new Intent()));
    }

    private static void bind(Application app, String action, Class<?> cls, IBinder binder) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
    }
}
