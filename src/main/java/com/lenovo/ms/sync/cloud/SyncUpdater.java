package com.lenovo.ms.sync.cloud;

import android.content.Context;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.sync.utility.SyncConstants;
import com.lenovo.ms.sync.utility.SyncException;
import com.lenovo.ms.sync.utility.SyncItem;
import com.lenovo.ms.sync.utility.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static entry points for uploads. Each one looks up a server URL, fetches a token and the device
 * id, then hands one request to CloudMetadataClient. The upload methods are static synchronized,
 * so only one of them runs at a time. Errors are logged and swallowed, and callers get no result.
 */
public class SyncUpdater {
    
    /**
     * Describes a file on disk as a SyncItem. Both the absolute path and the file path receive the
     * absolute path.
     */
    public static SyncItem createFileInfo(File file, String operation) {
        SyncItem info = new SyncItem();
        info.setOp(operation);
        info.setAbsolutePath(file.getAbsolutePath());
        info.setFilename(file.getName());
        info.setFileSize(file.length());
        Date changeTime = new Date(file.lastModified());
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe and
        // this method is not synchronized. The quoted 'T' and 'Z' are literal characters, not
        // pattern letters.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        info.setModified(sdf.format(changeTime));
        info.setFilePath(file.getAbsolutePath());
        return info;
    }

    /**
     * upload a rename operation to cloud server
     * 
     * @param context
     * @param category
     *            the category of data
     * @param json
     *            cached request body, or null to build a new one
     * @param oldname
     *            the def name of this data
     * @param newname
     *            the def new name of this data
     */
    public static synchronized void updateRenameData(Context context, final String category, String json, String oldname, String newname,
            String url, String datestamp, String hash) {
        long start = System.currentTimeMillis();
        String serverUrl = null;
        try {
            // If the lookup throws, serverUrl stays null and the client is still built with it.
            // Building the request URL then throws inside the client, and the request is queued as
            // failed.
            serverUrl = PsServerInfo.queryServerUrl(context,
                    SyncConstants.fileServiceCode);
        } catch (RuntimeException e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } 
        Log.i("MediaSyncService", "updateRenameData," + category);
        CloudMetadataClient cloudMetadataClient = new CloudMetadataClient(context, serverUrl);

        try {
            String token = PsAuthenServiceL.getStData(context,
                    SyncConstants.serverHost,false);
            String deviceId = SyncUtils.getDeviceId(context);
            // The category is passed as the bakhash argument, so it becomes the path segment in
            // v1/metadata/<category>/rename.
            cloudMetadataClient
                    .uploadRename(json, category, oldname, token, deviceId, newname, url, datestamp, hash);
        } catch (SyncException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        Log.d("MediaSyncService", "updateRenameData takes " + (end - start));

    }

    /**
     * upload thumbnails to cloud server
     * 
     * @param context
     * @param category
     *            the category of data
     * @param bakhash
     *            the key used in the request path
     * @param cloudActions
     *            the actions to upload
     * @param json
     *            cached request body, or null to build a new one
     */
    public static synchronized void updateThumb(Context context,
            final String category, String bakhash, final List<SyncItem> cloudActions, String json) {
        long start = System.currentTimeMillis();
        String serverUrl = null;
        try {
            // Thumbnails use the record service code. Rename, file data and metadata use the file
            // service code.
            serverUrl = PsServerInfo.queryServerUrl(context,SyncConstants.recordServiceCode);
        } catch (RuntimeException e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } 
        CloudMetadataClient cloudMetadataClient = new CloudMetadataClient(
                context, serverUrl);
        // A null list uploads nothing and logs no timing, although the client has already been
        // created.
        if (cloudActions == null) {
            Log.i("MediaSyncService", "updateThumb cloudActions is null");
        } else {
            Log.i("MediaSyncService", "updateThumb " + category
                    + "," + bakhash + ",count is " + cloudActions.size());

            try {
                String token =  PsAuthenServiceL.getStData(context,
                        SyncConstants.serverHost, false);
                String deviceId = SyncUtils.getDeviceId(context);
                // updateThumbnail takes deviceId before token, which is the reverse of the order
                // in the other client calls.
                cloudMetadataClient.updateThumbnail(json, bakhash, deviceId,
                        token, cloudActions);
            } catch (SyncException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long end = System.currentTimeMillis();
            Log.d("MediaSyncService", "updateThumb takes " + (end - start));

        }
    }
    
    /**
     * upload metadata to cloud server
     * 
     * @param context
     * @param category
     *            the category of data
     * @param bakhash
     *            the key used in the request path
     * @param cloudActions
     *            the actions to upload
     * @param json
     *            cached request body, or null to build a new one
     * @param reset
     *            the reset flag of the request
     */
    public static synchronized void updateMetadata(Context context,
            final String category, String bakhash, final List<SyncItem> cloudActions, String json,String reset) {
        long start = System.currentTimeMillis();
        String serverUrl = null;
        try {
            serverUrl = PsServerInfo.queryServerUrl(context,
            		SyncConstants.fileServiceCode);
        } catch (RuntimeException e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } 
        Log.d("MediaSyncService", "#############serverUrl is "+serverUrl);
        CloudMetadataClient cloudMetadataClient = new CloudMetadataClient(
                context, serverUrl);
        if (cloudActions == null) {
            Log.i("MediaSyncService", "updateMetadata cloudActions is null");
        } else {
            Log.i("MediaSyncService", "updateMetadata " + category
                    + "," + bakhash + ",count is " + cloudActions.size());
            try {
            	String token = PsAuthenServiceL.getStData(context,
            			SyncConstants.serverHost,false);
                String deviceId = SyncUtils.getDeviceId(context);
                Log.d("MediaSyncService", "deviceId "+ deviceId);
                // The order here is reset, then token, then deviceId. It matches the client's
                // parameter order (source, token, deviceId).
                cloudMetadataClient.updateMetadata(json,bakhash,reset,
                		token,deviceId,cloudActions);
            } catch (Exception e) {
            	Log.i("MediaSyncService", "updateMetadata exception......");
                e.printStackTrace();
            }

            long end = System.currentTimeMillis();
            Log.d("MediaSyncService", "updateMetaData takes " + (end - start));

        }
    }

    /**
     * update file data to cloud server
     * 
     * @param context
     * @param category
     *            the category of data
     * @param cloudActions
     *            the actions to upload
     * @param json
     *            cached request body, or null to build a new one
     * @param reset
     *            the reset flag of the request
     */
    public static synchronized void updateFileData(Context context,
            final String category, List<SyncItem> cloudActions, String json, String reset) {
        long start = System.currentTimeMillis();
        String serverUrl = null;
        try {
            serverUrl = PsServerInfo.queryServerUrl(context,
                    SyncConstants.fileServiceCode);
        } catch (RuntimeException e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } 
        CloudMetadataClient cloudMetadataClient = new CloudMetadataClient(
                context, serverUrl);
        if (cloudActions == null) {
            Log.i("MediaSyncService", "updateFileData cloudActions is null");
        } else {
            Log.i("MediaSyncService", "updateFileData " + category
                    + ",count is " + cloudActions.size());

            try {
                String token = PsAuthenServiceL.getStData(context,
                        SyncConstants.serverHost,false);
                String deviceId = SyncUtils.getDeviceId(context);
                // The literal "file" is used as bakhash, so the path is always v1/metadata/file.
                // The category appears only in the log.
                cloudMetadataClient.updateFileData(json, "file", reset, token, deviceId,cloudActions);
            } catch (SyncException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long end = System.currentTimeMillis();
            Log.d("MediaSyncService", "updateFileData takes " + (end - start));

        }
    }
}
