/*
 * Runs one sync of chosen media from this phone to a home device over HTTP on its own thread,
 * reporting each stage through ProgressCallback event codes. run calls runSyncLoop, which first
 * posts the task via startSync, with a target list built from MediaStore by the photo, music and
 * video builders. It then polls queryProgress about once a second until the server reports the
 * data finished, failures pile up, or the task is cancelled or fails. Every request goes through
 * executeWithRetry against baseUrl and carries the device id, the taskId and the token.
 * requestCancel and requestPause set flags that the loop checks at fixed points.
 */
package com.lenovo.ms.backup.core;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.net.HttpException;
import com.lenovo.ms.backup.net.HttpHelper;
import com.lenovo.ms.backup.net.JsonValueReader;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

public class SyncToHomeAgent extends Thread {

    private final static String TAG="SnycToHomeAgent";
    /**
     * Media types to sync, read from SyncSettings once at construction; startSync builds one
     * target entry for each element.
     */
    private final Set<String> targetTypes;
    final MagicDevice homeDevice;
    private final MagicDevice device;
    private final String baseUrl;
    private final String token;
    private final String syncToken;
    /**
     * Set to the construction time in milliseconds and sent as taskid in the startsync, progress
     * and cancel URLs, so all three address the same task.
     */
    private final long taskId;
    private boolean initialSync = false;
    /**
     * Volatile so that writes made by requestCancel and requestPause on another thread are seen by
     * the loop in runSyncLoop.
     */
    private volatile boolean cancelRequested = false;
    private volatile boolean pauseRequested = false;
    private long initialSyncStart = 0;
    /**
     * Start of this agent's work, used to compute the elapsed time reported on success.
     */
    private long startTime = 0;

    /**
     * Checked failure for a request or an unexpected server answer; getReason returns the message
     * given at construction, which callers log.
     */
    class SyncException extends Exception {
        private String queryDataExceptionCause = "";
        public SyncException(String msg) {
            super(msg);
            queryDataExceptionCause = msg;
        }
        public String getReason() {
            return queryDataExceptionCause;
        }
    }
    
    /**
     * Events delivered by this agent: 0 on construction, 1 once the task is posted, 8 for the
     * first nonzero progress, 2 for each later change, 3 for partial and 5 for full completion, 4
     * for failure, 7 for pause, 10 for cancel, and 9 at the end with runSyncLoop's result code.
     */
    public interface ProgressCallback {
        public void onEvent(int eventCode, MagicDevice remoteDevice, Object param1, Object param2);
    }
    
    final ProgressCallback callback;
    
    /**
     * Event 0 fires first, handing the listener bFirstSync and this agent before device, token,
     * baseUrl and the remaining fields are assigned.
     */
    public SyncToHomeAgent(MagicDevice inDevice, MagicDevice homeDevice, String token, String synctoken, boolean bFirstSync,
            ProgressCallback callback) {
        this.callback = callback;
        this.homeDevice = homeDevice;
        callback.onEvent(0, homeDevice, bFirstSync, this);
        device = inDevice;
        this.token = token;
        this.syncToken = synctoken;
        SyncSettings config = SyncSettings.getInstance();
        targetTypes = config.getAutoSyncTypes();
        this.taskId = System.currentTimeMillis();
        baseUrl = resolveBaseUrl(homeDevice);
        initialSync = bFirstSync;
        if (bFirstSync) {
            initialSyncStart = System.currentTimeMillis();
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Prefers the address of the info whose id is "homesync". Failing that, it takes the "content"
     * info's address with every "library" replaced by "homesync". With neither it returns an empty
     * string, so request URLs then begin with the endpoint name alone. Null entries are skipped.
     */
    private String resolveBaseUrl(MagicDevice device) {
        String ret = "";

        for (DeviceInfo info : device.getInfos()) {
            if (info != null) {
                if ("homesync".equals(info.getId())) {
                    ret = info.getAddress();
                    return ret;
                }
            }
        }

        // This second pass runs only when no homesync entry exists, so a homesync entry wins even
        // when a content entry comes earlier in the list.
        for (DeviceInfo info : device.getInfos()) {
            if (info != null) {
                if ("content".equals(info.getId())) {
                    ret = info.getAddress().replace("library", "homesync");
                    return ret;
                }
            }
        }
        return ret;
    }
    
    /**
     * Tries the request up to count times with no pause between attempts and returns the first
     * parsed JSON response. Each listed exception uses up one attempt; when none remain, it throws
     * SyncException naming the exception type. Unchecked exceptions are not caught and escape on
     * the first attempt. With count 0 or less, no request is made and null is returned.
     */
    private JSONObject executeWithRetry(int count, String url, List<BasicNameValuePair> nameValualPairs, String payload, HttpHelper.HttpMethod method)
            throws SyncException {
        String log="";
        HttpHelper helper = HttpHelper.getInstance();
        JSONObject ret = null;
        while (count > 0) {
            try {
                ret = helper.requestJson(url, nameValualPairs, payload, method);
                break;
            } catch (SocketException e) {
                count--;
                log=e.toString();
                Log.e(TAG, log,e);
                if (count <= 0) {
                    throw new SyncException("retryExecuteCommand failed cause by SocketException");
                }
            } catch (ClientProtocolException e) {
                count--;
                e.printStackTrace();
                log=e.toString();
                Log.e(TAG, log,e);
                if (count <= 0) {
                    throw new SyncException("retryExecuteCommand failed cause by ClientProtocolException");
                }
            } catch (HttpException e) {
                count--;
                e.printStackTrace();
                log=e.toString();
                Log.e(TAG, log,e);
                if (count <= 0) {
                    throw new SyncException("retryExecuteCommand failed cause by HttpException");
                }
            } catch (IOException e) {
                count--;
                e.printStackTrace();
                log=e.toString();
                Log.e(TAG, log,e);
                if (count <= 0) {
                    throw new SyncException("retryExecuteCommand failed cause by IOException");
                }
            } catch (JSONException e) {
                count--;
                e.printStackTrace();
                log=e.toString();
                Log.e(TAG, log,e);
                if (count <= 0) {
                    throw new SyncException("retryExecuteCommand failed cause by JSONException");
                }
            }
        }
        return ret;
    }

    /**
     * An interrupt is logged and ignored. The sleep ends early, and because throwing
     * InterruptedException clears the thread's interrupt status, nothing later sees it.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills state from the server's progress report for this task. Each field goes to the matching
     * String setter, so a value that does not parse as a number raises NumberFormatException here
     * rather than SyncException.
     */
    private void queryProgress(SyncProgressInfo state) throws SyncException {

        StringBuffer url = new StringBuffer(baseUrl).append("progress?deviceid="+device.getDeviceId()).append(
                "&taskid=").append(""+taskId).append("&token=").append(token);
        // At most two attempts; a transport or parse failure surfaces as SyncException, which the
        // poll loop counts as one failure.
        JSONObject response = executeWithRetry(2, url.toString(), null, null, HttpHelper.HttpMethod.GET);

        // The result is compared as text, so it matches whether the reader returns the number 0 or
        // the string "0".
        if (!"0".equals(String.valueOf(JsonValueReader.getJsonValue(response, "result", "I")))) {
            throw new SyncException("requestSyncProgressStateFromTarget error");
        }

        state.setTotalItems(String.valueOf(JsonValueReader.getJsonValue(response, "total_items", "I")));
        state.setTotalSize(String.valueOf(JsonValueReader.getJsonValue(response, "total_size", "L")));
        state.setTransferringItems(String.valueOf(JsonValueReader.getJsonValue(response, "transferring_items", "I")));
        state.setTransferringSize(String.valueOf(JsonValueReader.getJsonValue(response, "transferring_size", "L")));
        state.setCompletedItems(String.valueOf(JsonValueReader.getJsonValue(response, "completed_items", "I")));
        state.setCompletedSize(String.valueOf(JsonValueReader.getJsonValue(response, "completed_size", "L")));
        state.setSkippedItems(String.valueOf(JsonValueReader.getJsonValue(response, "skipped_items", "I")));
        state.setSkippedSize(String.valueOf(JsonValueReader.getJsonValue(response, "skipped_size", "L")));
        // current_state becomes clientState; runSyncLoop acts on the values 3, 4 and 5.
        state.setClientState(String.valueOf(JsonValueReader.getJsonValue(response, "current_state", "I")));
    }
    
    /**
     * Waits about one second in ten steps of 100 ms. Each step calls
     * SyncDeviceManager.advanceProgress for the home device unless wifioff is true. runSyncLoop
     * passes true whenever failCount is nonzero, so these calls stop while failures stand.
     */
    private void waitAndNotify(boolean wifioff) {

        for (int i = 0; i < 10; i++) {
            if (!wifioff) {
                SyncDeviceManager.getInstance().advanceProgress(homeDevice.getDeviceId());
            }
            sleepQuietly(100);
        }
    }

    /**
     * Case-insensitive exact match of the file's parent directory, with a trailing slash, against
     * the list. For example, "/sdcard/Music/a.mp3" yields "/sdcard/Music/", which matches
     * "/SDCARD/music/" but not "/sdcard/" or an entry for a subfolder. The path must contain a
     * slash, otherwise substring(0, -1) throws.
     */
    private boolean isInFolder(String hasFile, List<String> phonePath) {
        Log.i(TAG, "path is " + hasFile);
        String parent = hasFile.substring(0, hasFile.lastIndexOf("/"));
        parent += "/";
        List<String> folderList = phonePath;

        for (int i = 0; i < folderList.size(); i++) {
            Log.i(TAG, "folder path is " + folderList.get(i));
            if (parent.toLowerCase().equals(folderList.get(i).toLowerCase())) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Case-insensitive substring test, so unlike isInFolder it also accepts files in subfolders of
	 * a listed folder, or anywhere the folder text appears in the path; an empty list gives false.
	 */
	private boolean containsAnyFolder(String hasPath, List<String> defaultPath) {
		Log.i(TAG, "path is " + hasPath);
		List<String> folderList = defaultPath;

		for (int i = 0; i < folderList.size(); i++) {
			Log.i(TAG, "folder path is " + folderList.get(i));
			if (hasPath.toLowerCase().contains(folderList.get(i).toLowerCase())) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * The returned ServerStartThread is not started here; runSyncLoop hands it to the listener
     * with event 10.
     */
    private Thread createWatcherThread() {
        return new ServerStartThread(this);
    }

    /**
     * Sends a cancel request for this task. true only means the request went through within two
     * attempts, since the response body is not inspected.
     */
    final boolean cancelTask() {
        StringBuffer url = new StringBuffer(baseUrl).append("cancel?deviceid="+device.getDeviceId()).append("&taskid=")
                .append(""+this.taskId).append("&token=").append(token);

        try {
            executeWithRetry(2, url.toString(), null, null, HttpHelper.HttpMethod.GET);
        } catch (SyncException e) {
            Log.i(TAG, e.getReason());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds one container for each image bucket whose folder is selected. Distinct bucket ids are
     * collected first; then each bucket is queried and only its first row is inspected, because
     * the inner loop always breaks. A bucket whose first image lies outside the default and chosen
     * paths is left out. For example, a first image at "/sdcard/DCIM/Camera/1.jpg" yields id
     * "/album/sdcard/DCIM/Camera/", with the bucket's display name as title.
     */
    private JSONArray buildPhotoContainers() {
        SyncSettings config = SyncSettings.getInstance();
        List<String> defaultImagePaths = config.getDefaultPhotoPaths();
        JSONArray preObject = new JSONArray();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        final String[] projection = new String[] { MediaStore.Images.Media.BUCKET_ID, };
        uri = uri.buildUpon().appendQueryParameter("distinct", "true").build();

        Cursor albumCursor = AppConstant.getApplicationContext().getContentResolver()
                .query(uri, projection, null, null, null);

        List<Integer> albumIdList = new ArrayList<Integer>();

        // A null cursor or an empty result leaves albumIdList empty, and the method then returns
        // an empty array.
        if ((albumCursor != null) && (albumCursor.moveToFirst())) {
            do {
                int albumIds = albumCursor.getInt(0);
                albumIdList.add(albumIds);
            } while (albumCursor.moveToNext());
        }
        if (albumCursor != null) {
            albumCursor.close();
        }

        List<String> selectList = SyncSettings.getInstance().getImagePaths();

        for (int j = 0; j < albumIdList.size(); j++) {

            final String[] projection2 = new String[] { MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, };
            final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
            final String selectionArgs[] = new String[] { String.valueOf(albumIdList.get(j)), };

            // The uri still carries the distinct query parameter appended above.
            Cursor albumCursor2 = AppConstant.getApplicationContext().getContentResolver()
                    .query(uri, projection2, selection, selectionArgs, null);

            JSONObject photoObject = new JSONObject();
            if (null != albumCursor2) {
                // When moveToFirst is false, the bucket is empty and nothing is added for it.
                while (albumCursor2.moveToFirst()) {
                    String albumPath = albumCursor2.getString(0);
                    if (containsAnyFolder(albumPath, defaultImagePaths) || isInFolder(albumPath,selectList)) {
                        
                    } else {
                        break;
                    }

                    try {
                        photoObject.put("id", "/album"+albumPath.substring(0, albumPath.lastIndexOf("/"))+"/");
                        photoObject.put("title", albumCursor2.getString(1));
                        preObject.put(photoObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            if (albumCursor2 != null) {
                albumCursor2.close();
            }
        }
        return preObject;
    }

    /**
     * Lists each audio file in the media store whose path is under a default audio folder or
     * directly in a chosen one. Each entry holds its id, bare file name, size in bytes and
     * last-modified time. Columns are read by position in projection_audio: 0 is the id, 1 the
     * path, 3 the size and 4 the modification time; the display name at 2 is not read.
     */
    private JSONArray buildMusicItems() {
        SyncSettings config = SyncSettings.getInstance();
        List<String> defaultAudioPaths = config.getDefaultAudioPaths();
        JSONArray predataArray = new JSONArray();
        List<String> audioPathList = SyncSettings.getInstance().getAudioPaths();

        final String[] projection_audio = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED, };

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = AppConstant.getApplicationContext().getContentResolver()
                .query(uri, projection_audio, null, null, null);

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {

                String audioPath = cursor.getString(1);
                if (containsAnyFolder(audioPath, defaultAudioPaths) || isInFolder(audioPath,audioPathList)) {
                }else{
                    // In a do-while loop, continue jumps to the moveToNext condition, so a skipped
                    // row still advances the cursor.
                    continue;
                }

                JSONObject oneObject = new JSONObject();
                try {
                    oneObject.put("id", String.valueOf(cursor.getInt(0)));
                    oneObject.put("file_name",
                            cursor.getString(1).substring(cursor.getString(1).lastIndexOf("/") + 1));
                    oneObject.put("file_size", String.valueOf(cursor.getLong(3)));
                    // DATE_MODIFIED is in seconds, hence the multiplication by 1000 before
                    // building the Date. The result is formatted in the default time zone with
                    // milliseconds and a numeric offset such as +0800.
                    SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String timeStr = dateFormate.format(new Date((cursor.getLong(4))*1000));
                    oneObject.put("last_modified", timeStr);
                    predataArray.put(oneObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return predataArray;
    }

    /**
     * Uses the same selection rule and item format as buildMusicItems, applied to video files and
     * the video path settings.
     */
    private JSONArray buildVideoItems() {
        SyncSettings config = SyncSettings.getInstance();
        List<String> defaultVideoPaths = config.getDefaultVideoPaths();
        JSONArray predataArray = new JSONArray();

        List<String> videoPathList = SyncSettings.getInstance().getVideoPaths();

        final String[] projection_video = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, };

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = AppConstant.getApplicationContext().getContentResolver()
                .query(uri, projection_video, null, null, null);

        if ((cursor != null) && (cursor.moveToFirst())) {
            do {

                String videoPath = cursor.getString(1);
                if (containsAnyFolder(videoPath, defaultVideoPaths) || isInFolder(videoPath,videoPathList)) {
                }else{
                    continue;
                }
                
                JSONObject oneObject = new JSONObject();
                try {
                    oneObject.put("id", String.valueOf(cursor.getInt(0)));
                    oneObject.put("file_name",
                            cursor.getString(1).substring(cursor.getString(1).lastIndexOf("/") + 1));
                    oneObject.put("file_size", String.valueOf(cursor.getLong(3)));
                    SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    String timeStr = dateFormate.format(new Date((cursor.getLong(4))*1000));
                    oneObject.put("last_modified", timeStr);
                    predataArray.put(oneObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return predataArray;
    }

    /**
     * Records the backup start with both reapers, plus an automatic backup when this is the
     * initial sync. It then POSTs the startsync request with a body of the form
     * {"specific_targets":[{"type":..., "containers" or "items":[...]}]}. Returns false only when
     * the request fails after two attempts; the server's answer is not checked.
     */
    private boolean startSync() {
        UMengBackupReaper.getInstance().startBackup(AppConstant.getApplicationContext());
        LpsReaper.getInstance().startBackup();
        if(initialSync){
            UMengBackupReaper.getInstance().autoBackup(AppConstant.getApplicationContext());
            LpsReaper.getInstance().autoBackup();
        }
        StringBuffer url = new StringBuffer(baseUrl);
        url.append("startsync?deviceid="+device.getDeviceId());
        url.append("&taskid=");
        url.append("" + this.taskId);
        url.append("&token=");
        url.append(token);
        url.append("&synctoken=");
        url.append(syncToken);
        // the token parameters are kept out of the log
        String loggedUrl = url.substring(0, url.indexOf("&token="));
        Log.i(TAG, loggedUrl);
        String items = null;
        JSONObject preObject = new JSONObject();

        try {
            Iterator<String> iterator = targetTypes.iterator();

            JSONArray preArray = new JSONArray();
            while (iterator.hasNext()) {
                String mime = iterator.next();
                JSONObject preOneObject = new JSONObject();
                preOneObject.put("type", mime);
                String targetType = mime;
                // photo gets containers (folders) while music and video get individual items; any
                // other type is sent with its type alone.
                if (targetType.equals("photo")) {
                    preOneObject.put("containers", buildPhotoContainers());
                } else if (targetType.equals("music")) {
                    preOneObject.put("items", buildMusicItems());
                } else if (targetType.equals("video")) {
                    preOneObject.put("items", buildVideoItems());
                }

                preArray.put(preOneObject);
            }
            preObject.put("specific_targets", preArray);
            items = preObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String mUrl = url.toString();
        Log.i("SyncToHomeUtil", loggedUrl+"");
        try {
            executeWithRetry(2, mUrl, null, items, HttpHelper.HttpMethod.POST);
        } catch (SyncException e) {
            Log.i(TAG, e.getReason());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // Returns 1 on failure, 3 on partial completion, 4 on completion and 5 on cancel.
    private int runSyncLoop() {
        // failCount counts failed or stalled polls and ends the loop once it passes 5. total
        // counts consecutive unchanged polls while the client state is 3. loopCount counts the
        // passes that reached the wait.
        int failCount = 0;
        int total = 0;
        int loopCount = 0;
        SyncProgressInfo prevState = null;
        SyncProgressInfo state = null;
        // inited stays true while no nonzero progress has been recorded, that is while prevState
        // is still null.
        boolean inited = false;
        if (startSync()) {
            callback.onEvent(1, homeDevice, null, null);
        }else {
            callback.onEvent(4,homeDevice, false, null);
            return 1;
        }

        do {
            try {
                inited = (prevState == null);
                
                // Cancel is checked both before and after the progress query, because the query
                // may take up to two requests. Event 10 carries an unstarted watcher thread, and
                // the result is 5.
                if(cancelRequested){
                    Thread thread = createWatcherThread();
                    callback.onEvent(10, homeDevice, thread, null);
                    return 5;
                }
                
                // A pause request is honoured only after a failed or stalled poll; while polls
                // succeed it is ignored.
                if(pauseRequested && failCount > 0){
                    callback.onEvent(7, homeDevice, false, null);
                    return 1;
                }
                
                state = new SyncProgressInfo();
                queryProgress(state);
                
                if(cancelRequested){
                    Thread thread = createWatcherThread();
                    callback.onEvent(10, homeDevice, thread, null);
                    return 5;
                }
                
                // Client state 4, which also results from a missing current_state, is treated as a
                // failure.
                if (state.getClientState() == 4) {
                    callback.onEvent(4, homeDevice, true, null);
                    UMengBackupReaper.getInstance().failBackup(AppConstant.getApplicationContext(), 0, null, 0);
                    LpsReaper.getInstance().failBackup(0, null, 0);
                    return 1;
                }
                
                // Before any data moves, client state 5 means the server finished with nothing to
                // transfer; this counts as full success, reported with the elapsed time. Otherwise
                // the loop waits a second and polls again. continue skips the counters, so this
                // wait adds no failures and ends only through cancel, a query error, client state
                // 4 or 5, or a nonzero size.
                if (state.getCompletedSize() == 0 && state.getSkippedSize() == 0 && state.getTransferringSize() == 0 && inited) {
                    if(state.getClientState() == 5){
                        long time = System.currentTimeMillis() - startTime;
                        UMengBackupReaper.getInstance().succeedBackup(AppConstant.getApplicationContext(), state.getCompletedItems(), time);
                        LpsReaper.getInstance().succeedBackup(state.getCompletedItems(),time);
                        callback.onEvent(5,homeDevice, state.getCompletedItems(), time);
                        return 4;
                    }
                     sleepQuietly(1000);
                     continue;
                }
                
                boolean stateChanged = false;
                // Only the four byte sizes are compared, so a change in item counts alone does not
                // count as progress.
                if(!inited){
                    if (!(prevState.getTotalSize() == state.getTotalSize() && prevState.getCompletedSize() == state
                            .getCompletedSize() && prevState.getSkippedSize() == state.getSkippedSize() && prevState.getTransferringSize() == state.getTransferringSize())) {
                        stateChanged = true;
                    }
                }else{
                    // The first nonzero sample is reported as event 8 and becomes the baseline.
                    // stateChanged stays false, so this sample also passes through the stall
                    // counting below.
                    callback.onEvent(8, homeDevice,state, null);
                    prevState = state;
                }
                    
                if (stateChanged) {
                    callback.onEvent(2, homeDevice, state, null);
                    prevState = state;

                    // Any change clears both counters, so failures must be consecutive to end the
                    // sync.
                    failCount = 0;
                    total = 0;
                } else {

                    // Stall rule: an unchanged poll counts as a failure at once unless the client
                    // state is 3. With state 3, only every sixth unchanged poll does: polls 1 to 5
                    // add nothing, and the 6th adds one and resets total. So state 3 allows 36
                    // unchanged polls before the sync fails, while other states allow 6.
                    if (state.getClientState() == 3) {
                        total++;
                    }

                    if (total > 5 || state.getClientState() != 3) {
                        total = 0;
                        failCount++;
                    }
                }
            } catch (SyncException e) {
                Log.i(TAG, e.getReason());
                failCount++;
            }

            loopCount++;
            // A nonzero failCount suppresses the progress advance during the one-second wait.
            waitAndNotify(failCount != 0);

        } while (!state.isFinished() && failCount <= 5);

        homeDevice.getDeviceId();
        
        // More than five failures ends in failure (event 4, result 1). Otherwise the data
        // finished, and success statistics are recorded with the completed item count and the
        // elapsed time.
        if (failCount > 5) {
            callback.onEvent(4, homeDevice, true, null);
            UMengBackupReaper.getInstance().failBackup(AppConstant.getApplicationContext(), 0, null, 0);
            LpsReaper.getInstance().failBackup(0, null, 0);
            return 1;
        } else {
            long time = System.currentTimeMillis() - startTime;
            UMengBackupReaper.getInstance().succeedBackup(AppConstant.getApplicationContext(), state.getCompletedItems(), time);
            LpsReaper.getInstance().succeedBackup(state.getCompletedItems(),time);
            // After at least one full pass the result is partial completion (event 3, result 3);
            // event 5 with result 4 is left for an exit with no such pass.
            if (loopCount > 0) {
                callback.onEvent(3, homeDevice, null, null);
                return 3;
            } else {
                callback.onEvent(5, homeDevice, null, null);
                return 4;
            }
        }
    }

    /**
     * Only sets the flag, so the current wait or request finishes before the loop reacts at its
     * next check; no cancel request is sent to the server here.
     */
    public void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Takes effect only once failCount is above zero; see the pause check in runSyncLoop.
     */
    public void requestPause() {
        pauseRequested = true;
    }

    @Override
    public void run() {
        // The loop's result code (1, 3, 4 or 5) is forwarded as the first parameter of event 9.
        int state = runSyncLoop();
        callback.onEvent(9, homeDevice, state, null);
    }
}
