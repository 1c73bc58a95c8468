/*
 * Keeps one shared client that counts the users of the download service: acquire binds and starts
 * the service when the count goes from 0 to 1, and release lowers it again. Once bound, the
 * connection asks the remote service to pause, and unbindService asks it to resume before dropping
 * the binding. When the last user releases, the count is held at 1 and a CloseCounterTask is
 * posted to the handler one second later, so each acquire must be paired with one release.
 */
package com.lenovo.ms.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * This class is used to manage the download service.
 * 
 */
public class DownloadServiceClient {

    /**
     * Created once by getInstance and kept for the process; the Context from the first call is the
     * one used for all binding.
     */
    static DownloadServiceClient instance = null;

    /**
     * A Handler built with no Looper argument attaches to the thread that creates the client, so
     * the delayed close task runs on that thread.
     */
    Handler handler = new Handler();

    private final Context context;

    /** The service connection. */
    private ServiceConnectionImpl connection = null;

    /**
     * Number of outstanding acquire calls; it is changed only inside the synchronized acquire and
     * release.
     */
    volatile int counter = 0;

    private DownloadServiceClient(Context context) {
        this.context = context;
    }

    public static synchronized DownloadServiceClient getInstance(
            Context context) {
        if (instance == null) {
            instance = new DownloadServiceClient(context);
        }
        return instance;
    }

    /**
     * Binds the service.
     */
    private void bindService() {
        connection = new ServiceConnectionImpl();
        Intent serviceIntent = new Intent(
                "com.lenovo.leos.ms.intent.action.DOWNLOAD");
        serviceIntent.setPackage(context.getPackageName());
        context.bindService(serviceIntent, connection,
                Context.BIND_AUTO_CREATE);
        context.startService(new Intent(serviceIntent));
    }

    final void unbindService() {
        // Resume is sent before unbinding, while the connection still holds the remote interface.
        connection.startRemote();
        context.unbindService(connection);
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        IDownloadService service;

        public void startRemote() {
            try {
                // If no binder has arrived yet, service is null; the resulting
                // NullPointerException is caught and logged, not thrown.
                this.service.resume();
            } catch (RemoteException e) {
                Log.e("Download", e.getMessage(), e);
            } catch (NullPointerException e) {
                Log.e("Download", e.getMessage(), e);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder != null) {
                service = IDownloadService.Stub.asInterface(binder);
                try {
                    this.service.pause();
                } catch (RemoteException e) {
                    Log.e("Download", e.getMessage(), e);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("Download", "Transmitting    onServiceDisconnected ");
            startRemote();
            service = null;
        }
    }

    /**
     * Release the service.
     */
    public synchronized void release() {
        if (counter >= 1) {
            counter -= 1;
            Log.i("Download", "Transmitting           close       counter = "
                    + counter);
            // Reaching zero puts the count back to 1, so an acquire during the one-second delay
            // only raises it to 2 and does not bind a second time.
            if (counter == 0) {
                counter += 1;
                handler.postDelayed(new CloseCounterTask(this),
                        1000L);
            }
        }
    }

    /**
     * Acquire the service.
     */
    public synchronized void acquire() {
        if (counter >= 0) {
            counter += 1;
            Log.i("Download", "Transmitting           start       counter = "
                    + counter);
            if (counter == 1) {
                bindService();
            }
        }
    }
}
