package com.lenovo.ms.magicruntime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.security.SecurityService;
import com.lenovo.ms.sync.MediaSyncService;
import com.lenovo.ms.webserver.service.WebServerService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** This app's runtime services, created and bound under the actions the runtime proxies bind. */
public final class RuntimeTestSupport {

    private static final List<ServiceController<?>> bound = new ArrayList<ServiceController<?>>();

    private RuntimeTestSupport() {
    }

    public static void bindAppServices(Application app) {
        DiscoveryTestSupport.onWifi(app);
        // LAN multicast stays off and the cloud address points at loopback, should discovery start
        app.getSharedPreferences("devicediscovery", 0).edit().putString("lan_group", "127.0.0.1").commit();
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", "http://127.0.0.1:1/")
                .putString("rdcd002url", "http://127.0.0.1:1/")
                .putString("rdcd002time", String.valueOf(System.currentTimeMillis() / 1000))
                .putString("rdcd002ttl", "86400").commit();
        // the web server, should a connectivity change start it, listens on loopback at a free port
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_host", "127.0.0.1").putInt("web_server_port", 0).commit();
        bind(app, "com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService", DeviceDiscoveryService.class);
        bind(app, "com.lenovo.ms.deviceserver.security.SecurityService", SecurityService.class);
        bind(app, "com.lenovo.ms.webserver.START", WebServerService.class);
        bind(app, "com.lenovo.ms.sync.MEDIASYNCSERVICE", MediaSyncService.class);
    }

    /** Destroys the services bindAppServices created, as the system does once the app's last client unbinds. */
    public static void unbindAppServices() {
        List<ServiceController<?>> services = new ArrayList<ServiceController<?>>(bound);
        bound.clear();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    /** The permission store's helper, or null before its first use. */
    public static android.database.sqlite.SQLiteOpenHelper permissionStore() throws Exception {
        java.lang.reflect.Field instance = Class.forName(
                "com.lenovo.ms.deviceserver.security.permission.PermissionDatabaseHelper").getDeclaredField("instance");
        instance.setAccessible(true);
        return (android.database.sqlite.SQLiteOpenHelper) instance.get(null);
    }

    /** Empties the permission store: its helper is made at first use in the JVM, so it outlives each test. */
    public static void resetPermissionStore() {
        try {
            android.database.sqlite.SQLiteOpenHelper store = permissionStore();
            if (store != null) {
                android.database.sqlite.SQLiteDatabase db = store.getWritableDatabase();
                for (String table : new String[] {"fetch_token", "issue_token", "deviceId_alias"}) {
                    db.delete(table, null, null);
                }
                db.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T extends Service> void bind(Application app, String action, Class<T> cls) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        bound.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                service.get().onBind(intent));
    }

    /** A device that discovery found, sharing its library and offering the device service at the given address. */
    public static void discover(String id, String name, String deviceUrl) {
        Device device = new Device();
        device.deviceId = id;
        device.name = name;
        device.setStatus("ONLINE");
        device.setNetType("1");
        device.setDeviceType("3");
        device.addService(new com.lenovo.ms.base.Service("magic", "device", deviceUrl));
        device.addService(new com.lenovo.ms.base.Service("magicshare", "content", "http://127.0.0.1:1/v1/library/"));
        discover(device);
    }

    /** Discovery hands the device it found to its cache, which tells the bound runtimes. */
    public static void discover(Device device) {
        EnhanceDevice found = new EnhanceDevice();
        found.setDevice(device);
        DeviceCache.getInstance().addDevice(found);
    }

    /** An online device of the given account and type, found on the local network. */
    public static Device found(String id, String name, String account, String type) {
        Device device = new Device();
        device.deviceId = id;
        device.name = name;
        device.lenovoId = account;
        device.connectType = Device.ConnectType.CONNECT_P2P;
        device.setStatus("ONLINE");
        device.setNetType("1");
        device.setDeviceType(type);
        return device;
    }

    /** An online pad of the given account, found on the local network, playing to render. */
    public static Device pad(String id, String account) {
        Device device = found(id, "pad", account, "2");
        device.addService(new com.lenovo.ms.base.Service("magicplay", "render", "http://127.0.0.1:1/v1/player/"));
        return device;
    }
}
