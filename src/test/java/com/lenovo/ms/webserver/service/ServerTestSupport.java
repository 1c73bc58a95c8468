package com.lenovo.ms.webserver.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.security.SecurityService;

import java.net.InetAddress;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Gives the device a Wi-Fi network and lets the web server's bindService calls reach
 * the device discovery and security services, as they would inside the app.
 */
public final class ServerTestSupport {

    public static void prepareDeviceServer(Application app) throws Exception {
        DiscoveryTestSupport.onWifi(app);
        app.getSharedPreferences("devicediscovery", 0).edit().putString("lan_group", "127.0.0.1").commit();
        // a Wi-Fi address lets the server start (it still listens on 127.0.0.1 only)
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.0.2.10"));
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
