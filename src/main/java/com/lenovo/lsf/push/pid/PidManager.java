package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.common.InterProcessLock;
import com.lenovo.lsf.http.HttpClientManager;
import com.lenovo.lsf.http.RequestFailedException;

import org.apache.http.client.HttpClient;

public class PidManager {

    private static final String TAG = "PidManager";

    private static final String KEY_REQUEST_PID = "RequestPID";

    private static final String LOCK_REGISTING_PID = "RegisteringPID";

    /**
     * Get password saved in device. If none is saved, a pid is registered
     * first.
     * 
     * @param context - the Context for the request.
     * @return password saved in device. null - failed to get password.
     */
    public static String getPassword(Context context) {
        SharedPidDataStore store = SharedPidDataStore.getInstance(context);
        String password = store.getPassword();
        if (password==null) {
                getPid(context);
                password = store.getPassword();                
        }
        return password;
    }

    /**
     * Get pid saved in device. If none is saved, a pid is registered with a
     * temporary http client.
     * 
     * @param context - the Context for the request.
     * @return pid saved in device. null - failed to get pid.
     */
    public static String getPid(Context context) {
        SharedPidDataStore store = SharedPidDataStore.getInstance(context);
        String pid = store.getPid();
        if (pid == null) {
            pid = registerPID(context, HttpClientManager.getHttpClient(KEY_REQUEST_PID), true);
            HttpClientManager.shutdown(KEY_REQUEST_PID);
        }
        return pid;
    }

    /**
     * Get pid saved in device. If none is saved, a pid is registered with the
     * given http client.
     * 
     * @param context - the Context for the request.
     * @param httpClient - the HttpClient for the request.
     * @return pid saved in device. null - failed to get pid.
     */
    public static String getPid(Context context,HttpClient httpClient) {
        SharedPidDataStore store = SharedPidDataStore.getInstance(context);
        String pid = store.getPid();
        if (pid == null) {
            pid = registerPID(context, httpClient, true);
        }
        return pid;
    }

    /**
     * This method should be in background thread. Requests a pid and password
     * from the server and saves them to the shared store.
     * 
     * @param context - the Context for the request.
     * @param httpClient - the HttpClient for the request.
     * @param isRetry - passed to the request's execute.
     * @return pid
     */

    public synchronized static String registerPID(Context context, HttpClient httpClient,boolean isRetry) {
        String pid = null;
        InterProcessLock lock = new InterProcessLock();
        if (lock.lock(LOCK_REGISTING_PID)) {
            
            SharedPidDataStore store = SharedPidDataStore.getInstance(context);
            pid = store.getPid();
            if (pid == null) {

                try {
                    GetPidHttpRequest request = new GetPidHttpRequest(httpClient,context);
                    if (request.execute(isRetry)) {
                        pid = request.getPid();
                        store.savePidAndPassword(pid, request.getPassword());
                    }

                } catch (RequestFailedException e) {
                    Log.e(TAG, "Failed to register Pid :" + e.getMessage());

                } finally {
                    lock.release();
                }
            } else {
                lock.release();
            }

        }
        return pid;
    }

    

}
