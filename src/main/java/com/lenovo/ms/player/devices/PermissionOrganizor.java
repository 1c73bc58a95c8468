/*
 * Runs per-device permission queries on AsyncTasks and reports their progress as PermissionResult
 * objects. query validates a PermissionRequest and registers its task in taskMap, keyed by the
 * request's callback. doInBackground fetches tokens through ServiceManager and records, in two
 * synchronized lists, which device ids hold a valid applied or issued token. onPostExecute then
 * turns those tokens into a final state. Every state change (QUERYING, then SUPPORTED,
 * UNSUPPORTED, UNAUTHORIZED or CANCELLED) is sent to every callback in taskMap. After the final
 * result the task's callback is removed from taskMap; cancel removes it early and cancels a task
 * that is still querying.
 */
package com.lenovo.ms.player.devices;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 权限访问类
 */
public final class PermissionOrganizor {

    private static final String TAG = "PermissionOrganizor";

    /**
     * A token with this value marks a refused request: isValidToken rejects it, and onPostExecute
     * maps an applied token of this value to CAST_STATE_UNAUTHORIZED.
     */
    private static final String REFUSE = "REFUSE";

    /**
     * Task states. CAST_STATE_UNKNOWN is the value before onPreExecute runs, and every state
     * except CAST_STATE_QUERYING counts as finished.
     */
    private static final int CAST_STATE_QUERYING = 0;

    private static final int CAST_STATE_UNSUPPORTED = 1;

    private static final int CAST_STATE_SUPPORTED = 2;

    private static final int CAST_STATE_CANCELLED = 3;

    private static final int CAST_STATE_UNAUTHORIZED = 6;

    private static final int CAST_STATE_UNKNOWN = 7;

    /**
     * Holds one task per callback; a newer query for the same callback replaces the mapped task.
     * Iterating its keys while a callback is removed does not throw.
     */
    private ConcurrentHashMap<PermissionCallback, PermissionAsyncTask> taskMap = null;

    /**
     * Device ids whose last query returned a valid issued token. It is written from
     * doInBackground's worker thread, which is why the list is synchronized.
     */
    private final List<String> issuedTokens;

    /**
     * Device ids holding a valid applied token, read by hasAppliedToken. updateAppliedTokens can
     * also overwrite the whole list.
     */
    private final List<String> appliedTokens;

    private Context context = null;

    private final int flags;

    public PermissionOrganizor(Context context, int flags) {

        this.context = context;
        taskMap = new ConcurrentHashMap<PermissionOrganizor.PermissionCallback, PermissionOrganizor.PermissionAsyncTask>();
        issuedTokens = Collections.synchronizedList(new ArrayList<String>());
        appliedTokens = Collections.synchronizedList(new ArrayList<String>());
        this.flags = flags;
    }

    private void startTask(PermissionRequest request, PermissionCallback callback) {
        PermissionAsyncTask task = new PermissionAsyncTask();
        // 注册
        if (registerTask(callback, task)) {
            task.execute(request);
        }
    }

    /**
     * Every callback in taskMap receives every task's result, not only the callback that started
     * that task; anything other than a PermissionResult is ignored.
     */
    private void notifyTaskStates(Object result) {
        if (result instanceof PermissionResult) {
            Enumeration<PermissionCallback> keys = taskMap.keys();
            while (keys.hasMoreElements()) {
                keys.nextElement().onResult((PermissionResult) result);
            }
        }
    }


    /**
     * Returns false for a null callback or task, and startTask then never executes the task.
     */
    private boolean registerTask(PermissionCallback callback, PermissionAsyncTask task) {
        boolean result;

        if (callback == null || task == null) {
            result = false;
        } else {
            if (taskMap.containsKey(callback)) {
                taskMap.replace(callback, task);
            } else {
                taskMap.put(callback, task);
            }
            result = true;
        }
        return result;
    }

    /**
     * Keeps the list in step with a token: a valid token adds a missing id, an invalid one removes
     * a present id, and the method returns true only when the list changed. Example: with list
     * ["d1"], token "REFUSE" removes "d1" and returns true; repeating the call returns false.
     */
    private boolean updateTokenList(List<String> list, String deviceId, String issuedToken) {
        boolean result = false;
        if (list == null)
            return result;
        boolean isValid = isValidToken(issuedToken);
        boolean isApproved = list.contains(deviceId);
        if (!isApproved && isValid) {
            list.add(deviceId);
            result = true;
        } else if (isApproved && !isValid) {
            list.remove(deviceId);
            result = true;
        }
        return result;
    }

    /**
     * The mapping is removed before cancelling, so the CANCELLED notification from onCancelled no
     * longer reaches this callback. A task already past QUERYING is only unmapped, not cancelled.
     */
    private void cancelTask(PermissionCallback callback) {
        if (callback != null && taskMap.containsKey(callback)) {
            PermissionAsyncTask task = taskMap.get(callback);
            taskMap.remove(callback);
            if (task != null && task.isFinished() == false) {
                task.setCancelled(true);
            }
        }
    }

    /**
     * Valid means non-empty and not REFUSE; both null and "" fail.
     */
    private boolean isValidToken(String issuedToken) {
        boolean result = !TextUtils.isEmpty(issuedToken) && !REFUSE.equals(issuedToken);
        return result;
    }

    /**
     * One query per instance, since an AsyncTask executes once. The same result object is reused
     * for each notification, so a callback holding it sees later state changes.
     */
    private final class PermissionAsyncTask extends
            AsyncTask<PermissionRequest, Void, HashMap<String, String>> {

        private ConnectionType connType = null;

        private String deviceId = null;

        private int appId = -1;

        private boolean cancelled = false;

        private PermissionCallback callback = null;

        private long position = -1;

        private PlayerMessage device = null;

        private int state = CAST_STATE_UNKNOWN;

        PermissionResult result = new PermissionResult();

        @Override
        protected HashMap<String, String> doInBackground(PermissionRequest... params) {
            // Only the first request is used; a null request throws InvalidParameterException on
            // the worker thread.
            PermissionRequest permission = params[0];
            if (permission == null) {
                throw new InvalidParameterException();
            }
            callback = permission.getCallback();
            // A cancel that arrives before the work starts yields an empty map, and no tokens are
            // fetched.
            if (cancelled) {
                return new HashMap<String, String>(0);
            }

            device =permission.getRequest();
            if (device == null) {
                return new HashMap<String, String>(0);
            }
            deviceId = device.getDeviceId();
            position = permission.getPosition();
            connType = permission.getConnType();
            appId = permission.getAppId();
            // shouldIssue is false when appId maps to the same app id string as 1; in that case no
            // issued token is requested or required.
            shouldIssue = !ServiceManager.getAppId(1).equals(ServiceManager.getAppId(appId));
            Log.e(TAG, "doInBackground mDeviceId = " + deviceId + "  mIsCancelled = " + cancelled
                    + "  mPosition = " + position + "   mConnectType = "
                    + connType + "  serviceType = " + device.getServiceType()
                    + "   appId = " + appId);
            String appliedToken = null;
            HashMap<String, String> tokenMap = new HashMap<String, String>();
            String issuedToken = null;
            ServiceManager proxy = null;
            try {
                Log.i(TAG, "doInBackground    mConnectType = " + connType);
                proxy = new ServiceManager(context, appId);
                // CLOUD needs only an applied token, chosen by service type. INTRANET also fetches
                // an issued token, but only when the applied token is valid: first with
                // getDeviceUrl and, if that returns empty, with getUrl. Other connection types
                // fetch nothing, so onPostExecute reports UNSUPPORTED.
                if (MagicDevice.ConnectionType.CLOUD.equals(connType)) {
                    int serviceType = device.getServiceType();
                    appliedToken = proxy.getCloudHost(serviceType);
                } else if (MagicDevice.ConnectionType.INTRANET.equals(connType)) {

                    appliedToken = proxy.getServiceInfo(device);
                    if (shouldIssue && isValidToken(appliedToken)) {
                        issuedToken = proxy.getDeviceUrl(device, true);
                        if (TextUtils.isEmpty(issuedToken)) {
                            issuedToken = proxy.getUrl(device, false);
                        }
                    }

                    tokenMap.put("issuedToken", issuedToken);
                }
                tokenMap.put("appliedToken", appliedToken);
                Log.i(TAG, "doInBackground    appliedToken = " + appliedToken + "  issuedToken = "
                        + issuedToken + "  mIsCancelled = " + cancelled);
                // Both lists are updated even if the task turns out to be cancelled. A cancel seen
                // at this point then drops the device from appliedTokens again and returns an
                // empty map.
                updateTokenList(issuedTokens, deviceId, issuedToken);
                updateTokenList(appliedTokens, deviceId, appliedToken);
                if (cancelled) {
                    proxy.isSupported(device);
                    updateTokenList(appliedTokens, deviceId, null);
                    return new HashMap<String, String>(0);
                } else {
                    return tokenMap;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            } finally {
                // release runs on every path that created the proxy, including the early returns
                // inside the try.
                if (proxy != null) {
                    proxy.release();
                }
            }

            return new HashMap<String, String>(0);
        }

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        boolean shouldIssue = true;

        @Override
        protected void onPostExecute(HashMap<String, String> tokenMap) {
            super.onPostExecute(tokenMap);
            String appliedToken = tokenMap.get("appliedToken");

            String issuedToken = tokenMap.get("issuedToken");

            String connectType = tokenMap.get("connectType");
            if (REFUSE.equals(appliedToken)) {
                state = CAST_STATE_UNAUTHORIZED;
            } else if (TextUtils.isEmpty(appliedToken)) {
                state = CAST_STATE_UNSUPPORTED;
            } else {
                if (MagicDevice.ConnectionType.INTRANET.equals(connType)) {
                    if (shouldIssue && TextUtils.isEmpty(issuedToken)) {
                        state = CAST_STATE_UNSUPPORTED;
                    } else {
                        state = CAST_STATE_SUPPORTED;
                        result.setAppliedToken(appliedToken);
                        result.setIssuedToken(issuedToken);

                    }
                } else if (MagicDevice.ConnectionType.CLOUD.equals(connType)) {
                    state = CAST_STATE_SUPPORTED;
                    result.setAppliedToken(appliedToken);
                } else {
                    state = CAST_STATE_UNSUPPORTED;
                }
            }

            result.setState(state);
            notifyTaskStates(result);
            // The task now counts as finished, so cancelTask only drops the mapping and does not
            // cancel.
            cancelTask(callback);

            Log.i(TAG, "onPostExecute  mState = " + state);
        }

        /**
         * Sets the flag that doInBackground checks; cancel(true) then interrupts the worker and
         * makes AsyncTask call onCancelled instead of onPostExecute.
         */
        public void setCancelled(boolean cancelled) {
            Log.i(TAG, "PermissionAsyncTask  isSetCancelled");
            this.cancelled = cancelled;
            cancel(true);
        }

        public boolean isFinished() {
            return state != CAST_STATE_QUERYING;
        }

        /**
         * Sends CANCELLED to the callbacks still in taskMap; cancelTask has already removed the
         * callback that asked for the cancel.
         */
        @Override
        protected void onCancelled() {
            Log.i(TAG, "PermissionAsyncTask  onCancelled");
            super.onCancelled();
             state = CAST_STATE_CANCELLED;
             result.setState(state);
             notifyTaskStates(result);
        }

        /**
         * Runs on the calling thread before the work starts, so the first notification any
         * callback gets for this task is IN_PROGRESS.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            state = CAST_STATE_QUERYING;
            
            result.setState(state);
            notifyTaskStates(result);
        }

    }

    /**
     * Running tasks are left to finish; with taskMap empty, their later notifications reach no
     * callback.
     */
    public void destroy() {
        if (taskMap != null) {
            taskMap.clear();
            
        }

        if (appliedTokens != null) {
            appliedTokens.clear();
        }
        if (issuedTokens != null) {
            issuedTokens.clear();
        }

        Log.i(TAG, "QueryPermissionTask destroy finished");
    }

    /**
     * Throws InvalidParameterException for a null request, callback or connection type; otherwise
     * a new task starts at once.
     */
    public void query(PermissionRequest request) {
        if (request == null || request.getCallback() == null
                || !(request.getCallback() instanceof PermissionCallback)
                || request.getConnType() == null) {
            throw new InvalidParameterException();
        }
        startTask(request, request.getCallback());

    }

    /**
     * Replaces appliedTokens with the ids of the given devices; a null array leaves the list as it
     * was.
     */
    public void updateAppliedTokens(MagicDevice[] devices) {
        if (appliedTokens == null || devices == null) {
            return;
        }
        appliedTokens.clear();
        for (MagicDevice device : devices) {
            appliedTokens.add(device.getDeviceId());
        }
    }



    /**
     * Returns true for any non-null callback, whether or not a task was mapped to it.
     */
    public boolean cancel(PermissionCallback callback) {
        boolean result = false;
        if (callback == null) {
            return result;
        }

        cancelTask(callback);
        result = true;
        return result;
    }

    /**
     * True when the last query for this device, or updateAppliedTokens, marked it as holding an
     * applied token.
     */
    public boolean hasAppliedToken(String deviceId) {
        boolean result = false;
        if (appliedTokens == null)
            return result;
        result = appliedTokens.contains(deviceId);
        return result;
    }

    public interface PermissionCallback {

        void onResult(PermissionResult result);
    }

    /**
     * Tokens are set only when the state is SUPPORTED, so for every other state they stay null.
     */
    public final class PermissionResult {
        /** The states a callback sees: asking, asked and allowed, not supported, refused, cancelled. */
        public static final int STATE_IN_PROGRESS = CAST_STATE_QUERYING;
        public static final int STATE_SUCESS = CAST_STATE_SUPPORTED;
        public static final int STATE_FAILED = CAST_STATE_UNSUPPORTED;
        public static final int STATE_REFUSE = CAST_STATE_UNAUTHORIZED;
        public static final int STATE_CANCELLED = CAST_STATE_CANCELLED;

        private int state = CAST_STATE_UNKNOWN;

        private String appliedToken = null;

        private String extraToken = null;

        private String issuedToken = null;

        public String getAppliedToken() {
            return appliedToken;
        }

        public void setAppliedToken(String appliedToken) {
            this.appliedToken = appliedToken;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getIssuedToken() {
            return issuedToken;
        }

        public void setIssuedToken(String issuedToken) {
            this.issuedToken = issuedToken;
        }

        public int getState() {
            return state;
        }

    }

    /**
     * Carries the inputs of one query. The device id, app id and service type are packed into a
     * PlayerMessage, which doInBackground hands to ServiceManager.
     */
    public static final class PermissionRequest {

        private ConnectionType connType = null;


        private PlayerMessage request = null;

        private PermissionCallback callback = null;

        private long position = -1;

        public PermissionRequest(PermissionCallback callback, String deviceId,
                                 int appId, int serviceType, long position, ConnectionType connectType) {
            initFields(callback, deviceId, position, appId, serviceType, connectType);
        }

        private void initFields(PermissionCallback callback, String deviceId, long position,
                                int appId, int serviceType,
                                ConnectionType connectType) {
            this.callback = callback;
            this.position = position;

            this.request = new PlayerMessage(serviceType, appId, deviceId);
            this.connType = connectType;
        }


        public int getAppId() {
            return request == null ? -1 : request.getAppId();
        }


        public ConnectionType getConnType() {
            return connType;
        }

        public PlayerMessage getRequest() {
            return request;
        }

        public PermissionCallback getCallback() {
            return callback;
        }

        public long getPosition() {
            return position;
        }

    }

}
