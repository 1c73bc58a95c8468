/*
 * Runs as a sticky Android service that starts an embedded Jetty server through WebServerDeployer
 * once a connectivity broadcast reports an active network, and tears it down in onDestroy.
 * onCreate binds the device discovery and security services, builds the binder, message registry
 * and paste-listener list, takes wake and Wi-Fi locks and registers the connectivity receiver;
 * clients then reach the listener registries through ServiceBinder. Two counters changed under the
 * service monitor drive timers: wakeCount decides when the locks may be released, and
 * contentServletNum decides when the idle task is scheduled. Paste and progress events fan out to
 * the registered listeners under a static ReentrantLock.
 */
package com.lenovo.ms.webserver.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.ms.base.IContentClipboardPasteListener;
import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.ProgressEntity;
import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;
import com.lenovo.ms.deviceserver.security.SecurityService2;
import com.lenovo.ms.webserver.resource.WebResProxy;
import com.lenovo.ms.webserver.clip.PasteProgressManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class WebServerService extends Service {

    /**
     * Created in onCreate or by the connectivity receiver when null, and terminated and nulled in
     * onDestroy.
     */
    private WebServerDeployer jettyServer = null;
    /**
     * Set true by the receiver before it tries to start the server, so later connectivity
     * broadcasts skip the start; reset to false in onDestroy.
     */
    private boolean startServerNetState = false;

    /**
     * Shared key-value store for communication between this service and its child components.
     */
    public HashMap<String, Object> cache = new HashMap<String, Object>();

    // The devicediscovery service
    volatile IDeviceDiscovery deviceDiscoveryService = null;
    /**
     * The connection is handed this service; onDestroy unbinds it and then nulls both the
     * connection and deviceDiscoveryService.
     */
    ServiceConnection deviceDiscoveryConnection = new DeviceDiscoveryConnection(this);
    /**
     * Result of the last bindService attempt; onDestroy unbinds only when it is true.
     */
    boolean deviceDiscoveryBound;

    /**
     * Volatile, so a value written on one thread is seen by threads reading it through
     * getSecurityService.
     */
    volatile SecurityService2 securityService = null;
    ServiceConnection securityConnection = new SecurityConnection(this);
    boolean securityBound;

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered as the first step of
     * onDestroy.
     */
    StartWebServerReceiver startReceiver = new StartWebServerReceiver();
    WebResProxy serverController;
    /**
     * Null before onCreate and after onDestroy, so onBind returns null at those times.
     */
    private ServiceBinder binder;
    private MessageRegistry messageDispatcher;
    /**
     * Guarded by listenerLock for add, remove and both notify loops, so a listener cannot be
     * removed in the middle of a notification pass.
     */
    private Vector<IContentClipboardPasteListener> pasteListeners;
    /**
     * Static, so one value is shared by every instance in the process: true from onCreate until
     * onDestroy.
     */
    public static boolean serverRunning = false;
    public static boolean forceStop = false;

    /**
     * Jetty webapp configuration class names held as strings; the first entry is a class in this
     * package, the other three come from the Jetty webapp library.
     */
    public static final String[] configurationClasses = new String[] {
        "com.lenovo.ms.webserver.service.LeWebInfConfiguration",
        "org.mortbay.jetty.webapp.WebXmlConfiguration",
        "org.mortbay.jetty.webapp.JettyWebXmlConfiguration",
        "org.mortbay.jetty.webapp.TagLibConfiguration"
    };

    /**
     * Static, so add, remove and notify calls are serialized across all instances.
     */
    private static ReentrantLock listenerLock = new ReentrantLock();

    /**
     * Static; overwritten with getResources on each onCreate.
     */
    private static Resources resources;
    /**
     * Replaced with a new handler on every onStartCommand.
     */
    private Handler jettyStarter;


    /**
     * Outstanding binds: onBind adds one, and onUnbind subtracts one and schedules IdleStopTask on
     * reaching zero.
     */
    int bindCount;

    /**
     * Creates and acquires each lock only when its field is null, so repeated calls while the
     * locks are held do nothing. If getSystemService returns no WifiManager, wifiLock stays null
     * and a later call tries again.
     */
    private void acquireWakeLocks() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(1, getClass().getCanonicalName());
            wakeLock.acquire();
            Log.i("wakelock", "wakeLock.acquire() " + wakeCount);
        }
        if (wifiLock == null) {

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wakelock");
                wifiLock.acquire();
                Log.i("wakelock", "wifilock.acquire() " + wakeCount);
            }
        }
    }

    // Releases the locks only when no wake holds remain
    final void releaseWakeLocks() {
        // Each lock is nulled after release so the next acquireWakeLocks builds and acquires a
        // fresh one.
        if (0 == wakeCount && wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
            Log.i("wakelock", "wakeLock.release() " + wakeCount);
        }
        if (0 == wakeCount && wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            wifiLock = null;
            Log.i("wakelock", "wifilock.release() " + wakeCount);
        }
    }

    /**
     * Synchronized on the same monitor as setStartServerNetState, so the receiver sees the latest
     * value.
     */
    private synchronized boolean isNetStateOn() {
        return startServerNetState;
    }


    /**
     * Cancels any pending idle timer, so the idle broadcast cannot fire while a content servlet is
     * active. A cancelled Timer cannot be reused, which is why removeContentServlet creates a new
     * one each time.
     */
    public synchronized void addContentServlet() {
        ++contentServletNum;
        try {
            if (null != idleTimer) {
                this.idleTimer.cancel();
            }
        } catch (Exception e) {
            Log.i("WebServer", "public synchronized void contentServletAdd()", e);
        }
    }

    /**
     * Hands the message to the registry built in onCreate; messageDispatcher is null after
     * onDestroy.
     */
    public void dispatchMessage(MessageEntity e) {
        messageDispatcher.dispatchMessage(e);
    }

    public void notifyPaste(String serverPath, String key, long cur, long file) {
        listenerLock.lock();
        try {
            // A listener whose process has died is removed; the other listeners still get this
            // event.
            for (IContentClipboardPasteListener listener : pasteListeners.toArray(new IContentClipboardPasteListener[0])) {
                try {
                    listener.onPaste(serverPath, key, cur, file);
                } catch (DeadObjectException e) {
                    pasteListeners.removeElement(listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * Calls onProgress on each listener in registration order. A RemoteException from one listener
     * is printed, the loop goes on, and that listener stays registered.
     */
    public void notifyProgress(String serverPath, String key,
            ProgressEntity entity) {
        listenerLock.lock();
        try {
            for (IContentClipboardPasteListener listener : pasteListeners) {
                try {
                    listener.onProgress(serverPath, key, entity);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            listenerLock.unlock();
        }
    }
    
    public synchronized void setStartServerNetState(final boolean state) {
        startServerNetState = state;
    }

    /**
     * When the count drops to zero, any earlier idle timer is cancelled and a new Timer runs
     * IdleBroadcastTask after 120000 ms (two minutes); an addContentServlet before then cancels
     * it. onCreate calls add and then remove, taking the count from 0 to 1 and back to 0, so the
     * idle timer starts even before any servlet exists.
     */
    public synchronized void removeContentServlet() {
        --contentServletNum;
        if (0 == contentServletNum) {
            Log.i("WebServer", "0 == contentServletNum");
            if (null != idleTimer) {
                this.idleTimer.cancel();
            }
            idleTimer = new Timer();
            idleTimer.schedule(new IdleBroadcastTask(this), 120000);
        }
    }

    /**
     * Each hold raises wakeCount, makes sure both locks are held, and cancels a pending delayed
     * release; an exception from acquiring the locks is logged and the count stays raised.
     */
    public synchronized void addWakeHold() {
        wakeCount++;
        try {
            acquireWakeLocks();
            if (null != wakeTimer) {
                this.wakeTimer.cancel();
            }
        } catch (Exception e) {
            Log.i("wakelock", "wakeLock.acquire()", e);
        }
    }

    /**
     * Locks are not released here: reaching zero schedules WakeLockReleaseTask on a new Timer
     * 300000 ms (five minutes) later, and an addWakeHold in that window cancels it. Calls must
     * pair with addWakeHold; a release without an add takes the count to -1, and no timer is
     * scheduled.
     */
    public synchronized void releaseWakeHold() {
        wakeCount--;
        if (0 == wakeCount) {
            if (null != wakeTimer) {
                this.wakeTimer.cancel();
            }
            wakeTimer = new Timer();
            wakeTimer.schedule(new WakeLockReleaseTask(this), 300000);
        }
    }

    /**
     * Returned from onBind; its calls run on binder threads, so changes to the paste-listener list
     * take listenerLock, and message listeners and services go to messageDispatcher.
     */
    public class ServiceBinder extends IWebServerService.Stub {

        @Override
        public void addClipboardPasteListener(IContentClipboardPasteListener listener) {
            listenerLock.lock();
            try {
                // Duplicates are not checked, so a listener added twice receives each event twice.
                pasteListeners.addElement(listener);
            } finally {
                listenerLock.unlock();
            }
        };

        @Override
        public void addMessageListener(IMessageListener listener) throws RemoteException {
            messageDispatcher.registerListener(listener);
        }

        @Override
        public void setService(com.lenovo.ms.base.Service service) throws RemoteException {
            messageDispatcher.registerService(service);
        }

        @Override
        public void cancelPasteTasks(String serverpath) {
            Log.i("WebServerService", "cancelDownload key = " + serverpath);
            // Tasks are cancelled by server path through the process-wide PasteProgressManager
            // instance.
            PasteProgressManager.getInstance().cancelTasks(serverpath);
        }

        @Override
        public void removeClipboardPasteListener(IContentClipboardPasteListener listener) {
            listenerLock.lock();
            try {
                // A listener from another process arrives as a new proxy on each call.
                for (IContentClipboardPasteListener added : pasteListeners) {
                    // Binder identity finds the entry for the same remote object. Only the first
                    // match is removed, and the break ends the loop right after the removal, so
                    // the iterator never advances over the changed Vector.
                    if (added.asBinder() == listener.asBinder()) {
                        pasteListeners.removeElement(added);
                        break;
                    }
                }
            } finally {
                listenerLock.unlock();
            }
        }

        @Override
        public void removeMessageListener(IMessageListener listener) throws RemoteException {
            messageDispatcher.unregisterListener(listener);
        }

        @Override
        public void clearService(com.lenovo.ms.base.Service service) throws RemoteException {
            messageDispatcher.unregisterService(service);

        }
    }

    /**
     * Null until it is assigned, and onDestroy sets it back to null.
     */
    public IDeviceDiscovery getDeviceDiscoveryService() {
        return deviceDiscoveryService;
    }

    public SecurityService2 getSecurityService() {
        return securityService;
    }

    public WebResProxy getServerController() {
        return serverController;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Counts onBind calls; the matching decrement is in onUnbind below.
        bindCount++;
        Log.d("WebServer", "bindnum=" + bindCount);
        // Every bind gets the same ServiceBinder instance built in onCreate.
        return binder;
    }

    @Override
    public void onCreate() {
        if (null == jettyServer) {
            jettyServer = new WebServerDeployer(this);
        }
        serverRunning = true;
        resources = getResources();
        // Runs WakeLockCheckTask 300000 ms after creation; a later addWakeHold or releaseWakeHold
        // cancels this timer.
        wakeTimer = new Timer();
        wakeTimer.schedule(new WakeLockCheckTask(this), 300000);
        // Binding to devicediscovery service
        Intent devIntent = new Intent(
                "com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService");
        // Setting the package makes the intent explicit, so it resolves only to the discovery
        // service inside this app.
        devIntent.setPackage(getPackageName());
        deviceDiscoveryBound = bindService(devIntent, deviceDiscoveryConnection, BIND_AUTO_CREATE);
        // A failed bind is retried once; the second result is what onDestroy checks before
        // unbinding.
        if (false == deviceDiscoveryBound) {
            Log.i("WebServer", "Bind Device Discover Service Failed, Try Again");
            deviceDiscoveryBound = bindService(devIntent, deviceDiscoveryConnection, BIND_AUTO_CREATE);
        }
        Intent securityIntent = new Intent(
                "com.lenovo.ms.deviceserver.security.SecurityService");
        securityIntent.setPackage(getPackageName());
        securityBound = bindService(securityIntent, securityConnection, BIND_AUTO_CREATE);
        if (false == securityBound) {
            Log.i("WebServer", "Bind Security Service Failed, Try Again");
            securityBound = bindService(securityIntent, securityConnection, BIND_AUTO_CREATE);
        }

        // These objects are built here because Android calls onBind only after onCreate returns,
        // so the binder and the registries it uses already exist when clients call in.
        serverController = new WebResProxy(this);
        binder = new ServiceBinder();
        this.messageDispatcher = new MessageRegistry();
        this.pasteListeners = new Vector<IContentClipboardPasteListener>();
        //Acquire wake locks
        acquireWakeLocks();
        
        // register for connectivity changes
        IntentFilter wifiFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // From this point on, connectivity broadcasts reach StartWebServerReceiver, which starts
        // the server.
        registerReceiver(startReceiver, wifiFilter);
        
        // The count goes from 0 to 1 and back to 0, which schedules the idle broadcast even though
        // no content servlet was ever added.
        addContentServlet();
        removeContentServlet();

    }

    @Override
    public void onDestroy() {
        // An exception in any step is logged and skips the remaining steps, but super.onDestroy
        // still runs in finally.
        try {
            unregisterReceiver(startReceiver);
            // wakeCount is forced to zero under the monitor because releaseWakeLocks releases only
            // at zero; this drops both locks even while holds are outstanding.
            synchronized (this) {
                if (null != wakeTimer) {
                    wakeTimer.cancel();
                }
                if (null != idleTimer) {
                    idleTimer.cancel();
                }
                wakeCount = 0;
                releaseWakeLocks();
            }
            serverRunning = false;
            if (jettyServer != null) {
                jettyServer.terminate();
                jettyServer = null;
            }
            // Unbinds only when the bind succeeded. The connection is then
            // nulled so a second call does nothing.
            if (deviceDiscoveryConnection != null && deviceDiscoveryBound) {
                unbindService(deviceDiscoveryConnection);
                deviceDiscoveryConnection = null;
                deviceDiscoveryService = null;
            }
            if (securityConnection != null
                    && securityBound) {
                unbindService(securityConnection);
                securityConnection = null;
                securityService = null;
            }
            // With the binder null, any later onBind on this instance returns null.
            serverController = null;
            binder = null;
            this.stopForeground(true);
            // Sends the STATUS_OFF broadcast action to announce that the server has stopped.
            sendBroadcast(new Intent("com.lenovo.leos.dc.server.service.STATUS_OFF"));
            messageDispatcher.clear();
            messageDispatcher = null;
            setStartServerNetState(false);
        } catch (Exception e) {
            Log.e("WebServer", "Error stopping jetty", e);
        } finally {
            super.onDestroy();
        }

    }

    /**
     * Called when the service is started. Creates the handler used by the server.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // START_STICKY asks the system to recreate the service after it is killed and to call this
        // method again, possibly with a null intent, so the intent is null-checked before it is
        // logged. Failing to build the handler is logged and does not stop the service.
        super.onStartCommand(intent, flags, startId);
        Log.d("WebServer", "WebServer onStartCommand ");
        if (intent != null) {
            Log.d("WebServer", "WebServer onStartCommand  action : " + intent.getAction());
        }
            try {
                jettyStarter = new NoSdcardToastHandler(this);
            } catch (Exception e) {
                Log.e("WebServer", "Error starting jetty", e);
            }
        return Service.START_STICKY;
    }

    /**
     * Cancelled and replaced each time a release is scheduled, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private Timer wakeTimer;
    private Timer idleTimer;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Number of active wake holds; the locks are released only when it is zero.
     */
    private int wakeCount;
    /**
     * Number of active content servlets; reaching zero starts the idle timer.
     */
    private int contentServletNum;

    @Override
    public boolean onUnbind(Intent intent) {
        // Every client unbind lowers the count. On reaching zero, IdleStopTask runs after 5000 ms.
        bindCount--;
        if (0 == bindCount) {
            // run the idle task shortly after the last client has unbound
            Timer timer = new Timer();
            timer.schedule(new IdleStopTask(this), 5000);
        }
        return super.onUnbind(intent);
    }

    /**
     * Starts the server at most once while the net state flag stays true. The first
     * CONNECTIVITY_CHANGE that has an active network with a non-null type name sets the flag
     * before starting, so later broadcasts are ignored even if the start fails.
     */
    public class StartWebServerReceiver extends BroadcastReceiver {
        Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            if (null != intent) {
                String action = intent.getAction();
                Log.d("WebServer", "StartWebServerReceiver intent.getAction() = " + action);
                // The literal matches ConnectivityManager.CONNECTIVITY_ACTION, the only action in
                // the filter registered in onCreate.
                if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE")) {
                    Log.d("WebServer", "StartWebServerReceiver startServerNetState : " + startServerNetState);
                    if( !isNetStateOn() ) {
                        ConnectivityManager connectMgr = (ConnectivityManager) context
                                .getSystemService(CONNECTIVITY_SERVICE);
                        // getActiveNetworkInfo returns null when no network is active, so a
                        // disconnect broadcast does nothing and leaves the flag false for the next
                        // broadcast.
                        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
                        if( null!=activeNetInfo ) {
                            String name = activeNetInfo.getTypeName();
                            if( null!=name ) {
                                setStartServerNetState(true);
                                Log.d("WebServer", "StartWebServerReceiver activeNetInfo.getTypeName() = " + name);
                                if (null == jettyServer) {
                                    // Built with the outer service, as in onCreate, when onDestroy
                                    // or nothing else has set it yet.
                                    jettyServer = new WebServerDeployer(WebServerService.this);
                                }
                                try {
                                    // The boolean from startJetty picks what is reported: true
                                    // sets server state 4 and false reports error -2. An exception
                                    // is only printed, and the flag stays set.
                                    if (jettyServer.startJetty()) {
                                        jettyServer.setServerState(4);
                                    } else {
                                        jettyServer.notifyErrorInServerStateChange(-2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
