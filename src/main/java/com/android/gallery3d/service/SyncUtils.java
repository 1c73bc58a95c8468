/*
 * Static helpers used across the sync service. They join device id and type into lookup keys,
 * broadcast sync errors, finishes and media updates as Intents, and build thumbnail cache paths
 * under external storage at ".dc/<device id without colons>/thumbnails/<type>". They also delete a
 * device's media provider rows and map exceptions to error codes. Smaller parsers handle
 * date-taken timestamps and major.minor version strings.
 */
package com.android.gallery3d.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.service.mediastore.MediaStoreUris;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;

public class SyncUtils {

	/**
	 * Id 42 gives "42_1.jpg" inside cacheFile.
	 */
	public static File thumbnailFile(File cacheFile, long id) {
		return new File(cacheFile, id + "_1.jpg");
	}
	
	/**
	 * Returns null for any null argument or a missing file. Device "aa:bb" and type "images" map
	 * to ".dc/aabb/thumbnails/images/<stamp>" under external storage.
	 */
	public static File findCachedThumbnail(String devid, String syncType,
			String stamp) {
		if (devid == null || syncType == null || stamp == null)
			return null;
		String thumbsDirStr = ".dc/" + stripColons(devid)
				+ "/thumbnails/" + syncType;
		File thumbsDir = new File(Environment.getExternalStorageDirectory(),
				thumbsDirStr);
		File thumbFile = new File(thumbsDir,String.valueOf(stamp));
		if (!thumbFile.exists())
			return null;
		return thumbFile;
	}

	/**
	 * Returns the quoted, comma separated image ids of the device's thumbnail
	 * table, or null on failure.
	 */
	public static String queryThumbnailIds(Context ctx, String deviceId) {
		Uri uri = MediaStoreUris.getUri(deviceId,
				"images", "thumbnails");
		ContentResolver cr = ctx.getContentResolver();
		String COL_ID = "image_id";

		// Each id is wrapped in double quotes and followed by a comma; the last comma is removed,
		// so ids 7 and 9 give "7","9", a form usable inside an SQL IN list. An empty table gives
		// an empty string.
		StringBuffer buffer = new StringBuffer();
		Cursor cursor = null;
		try {

			cursor = cr.query(uri, new String[] { COL_ID }, null, null, null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(COL_ID));
				buffer.append('"').append(id).append('"').append(',');
			}
			if (buffer.length() > 0)
				buffer.deleteCharAt(buffer.length() - 1);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return buffer.toString();
	}

    /**
     * A null or unrecognised type falls through to "ph", the same code as a phone.
     */
    public static String deviceTypeName(DeviceInfo.DeviceType type) {
    	return DeviceInfo.DeviceType.DEVICE_PAD.equals(type) ? "pad" :
    		DeviceInfo.DeviceType.DEVICE_PC.equals(type) ? "pc" :
    			DeviceInfo.DeviceType.DEVICE_PHONE.equals(type) ? "ph" : 
    				DeviceInfo.DeviceType.DEVICE_TV.equals(type) ? "tv" : "ph";
    }

	/**
	 * "d1" and "photo" give "d1,photo"; either part null gives null, which callers treat as an
	 * error or skip.
	 */
	public static String joinKeys(String deviceId, String type) {
		return deviceId != null && type != null ? deviceId + "," + type : null;
	}

	/**
	 * Codes sent from this service include 11 for a missing key, 12 for the worker limit or a
	 * rejected task, and those chosen in reportError.
	 */
	public static void sendSyncError(Context ctx, String deviceId,
			int errorCode, String type) {
		Intent sync_error = new Intent("com.lenovo.leos.dc.rcp.intent.action.SYNC_ERROR");
		sync_error.putExtra("deviceId", deviceId);
		sync_error.putExtra("type", type);
		sync_error.putExtra("exceptionID", errorCode);
		ctx.sendBroadcast(sync_error);
	}

	public static void sendSyncFinish(Context ctx, String deviceId, String deviceName, String type, String deviceType, boolean syncFromCloud) {
		Intent sync_error = new Intent("com.lenovo.leos.dc.rcp.intent.action.SYNC_FINISH");
		sync_error.putExtra("deviceId", deviceId);
		sync_error.putExtra("type", type);
		sync_error.putExtra("alias", deviceName);
		sync_error.putExtra("deviceType", deviceType);
		// Always marked trusted.
		sync_error.putExtra("isTrusted", true);
		sync_error.putExtra("isSyncFromCloud", syncFromCloud);

		// The registry is asked about online status only for cloud syncs; local syncs are always
		// reported online.
		boolean bOnline = syncFromCloud ? DeviceRegistry.getInstance().isDeviceOnline(deviceId) : true;
		sync_error.putExtra("isOnline", bOnline);
		ctx.sendBroadcast(sync_error);
	}
	public static void sendMediaBroadcast(Context context, boolean notifyItemChanges, 
    		String action, String mediaType, String deviceId, long albumId) {
		// Sends nothing when notifyItemChanges is false.
		if (!notifyItemChanges)
            return;

        Intent intent = new Intent();
        intent.putExtra("type", mediaType);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("albumId", albumId);

		// Only the three listed action names are mapped; for any other action the intent is sent
		// with no action set.
		if ("media_metadata_scanner_insert_started".equals(action))
            intent.setAction("com.lenovo.leos.dc.portal.intent.action.MEDIA_METADATA_SCANNER_STARTED");
        else if ("media_metadata_scanner_insert_finished".equals(action))
            intent.setAction("com.lenovo.leos.dc.portal.intent.action.MEDIA_METADATA_SCANNER_FINISHED");
        else if ("media_thumbnail_update_finished".equals(action))
            intent.setAction("com.lenovo.leos.dc.portal.intent.action.MEDIA_THUMBNAIL_UPDATE");
        context.sendBroadcast(intent);

    }

    public static void reportError(Exception e, Context ctx, String deviceId, String type) {
    	// ClientProtocolException is tested before IOException because it is a subclass of it;
    	// reversing the order would send 15 instead of 13.
    	if (e instanceof ClientProtocolException) {
            Log.e("DCPortalLog", e.getMessage(), e);
            sendSyncError(ctx, deviceId, 13, type);
        } else if (e instanceof SyncException) {
            Log.e("DCPortalLog", e.getMessage(), e);
            // A SyncException built with error code 500 is passed through as 500; every other
            // SyncException becomes 14.
            if (((SyncException) e).getErrorCode() == 500) {
        		sendSyncError(ctx, deviceId, 500, type);
        	} else
            sendSyncError(ctx, deviceId, 14, type);
		} else if (e instanceof IOException) {
			Log.e("DCPortalLog", e.getMessage(), e);
	        sendSyncError(ctx, deviceId, 15, type);
        } else {
        	Log.e("DCPortalLog", e.getMessage(), e);
            sendSyncError(ctx, deviceId, 1, type);
        }
	}

    /**
     * Returns false only for null arguments. "audio" clears media, playlists, genres and albumart;
     * "video" and "images" clear media and thumbnails. Any other type deletes nothing but still
     * returns true.
     */
    public static boolean deleteMediaFor(Context ctx, String deviceId,
            String type) {
        if (ctx == null || deviceId == null || type == null)
            return false;
        if ("audio".equals(type)) {
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "media"),
                    null, null);
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "playlists"),
                    null, null);
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "genres"),
                    null, null);
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "albumart"),
                    null, null);
            // Provider rows are deleted first, then DeleteTask is started on its own thread.
            deleteAsync(deviceId, type);

        } else if ("video".equals(type) || "images".equals(type)) {
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "media"),
                    null, null);
            ctx.getContentResolver().delete(
                    MediaStoreUris.getUri(deviceId, type, "thumbnails"), null,
                    null);
            deleteAsync(deviceId, type);
        }
        return true;
    }

	public static boolean isBlank(String s) {
		// The literal text "null" counts as blank, as well as null and "".
		return TextUtils.isEmpty(s) || "null".equals(s);
	}

	/**
	 * Returns 0 for blank input or when parsing fails.
	 */
	public static long parseDateTaken(String dateTakenString) {
		long dateTaken = 0L;
		if (!isBlank(dateTakenString)) {
			try {
				// A trailing "Z" becomes "UTC" and switches the formatter to UTC; otherwise the
				// device's default zone is used. The pattern has no zone field, and parse ignores
				// trailing text after the millisecond part.
				dateTakenString = dateTakenString.replace("Z", "UTC");
				SimpleDateFormat input = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
				if (dateTakenString.endsWith("UTC"))
					input.setTimeZone(TimeZone.getTimeZone("UTC"));
				input.parse(dateTakenString.toString());
				// Reads the millisecond value from the formatter's calendar, which parse has just
				// filled.
				dateTaken = input.getCalendar().getTimeInMillis();
			} catch (ParseException e) {
				Log.e("DateTaken", e.toString());
			}
		}
		return dateTaken;
	}
    /**
     * Same location as findCachedThumbnail, returned as an absolute path string without checking
     * that the file exists.
     */
    public static String thumbnailPath(String deviceId, String syncType,
            String stamp) {
        if (deviceId == null || syncType == null || stamp == null)
            return null;
        String thumbsDirStr = "/.dc/" + stripColons(deviceId)
                + "/thumbnails/" + syncType + "/" + stamp;
        thumbsDirStr = Environment.getExternalStorageDirectory()
                + thumbsDirStr;
        return thumbsDirStr;
    }

	public static void deleteAsync(String devid, String type) {
		if (devid == null || type == null)
			return;
		// Each call starts a new unpooled thread.
		Thread thread = new Thread(new DeleteTask(devid, type));
		thread.start();

	}

    /**
     * "aa:bb:cc" becomes "aabbcc"; the colon has no special meaning in the replaceAll pattern. A
     * null id throws, so callers check for null first.
     */
    static String stripColons(String deviceId) {
        return (deviceId.indexOf(":") >= 0) ? deviceId.replaceAll(":", "") : deviceId;
    }

    /**
     * Compares only major and minor numbers: "2.10" against "2.9" gives 1, "3" against "3.0" gives
     * 0, and "1.2.5" against "1.2" gives 0. Null, empty or lower versions give -1, and a
     * non-numeric part throws NumberFormatException.
     */
    public static int compareVersion(String curVer, String targVer) {
        if (curVer == null || curVer.length() <= 0 || targVer == null
                || targVer.length() <= 0)
            return -1;
        String[] curVers = curVer.split("\\.");
        String[] targVers = targVer.split("\\.");
        String curMajor = curVers[0];
        String curMinor = curVers.length > 1 ? curVers[1] : "0";
        String targMajor = targVers[0];
        String targMinor = targVers.length > 1 ? targVers[1] : "0";
        if (Integer.valueOf(curMajor) > Integer.valueOf(targMajor))
            return 1;
        else if (Integer.valueOf(curMajor).intValue() == Integer.valueOf(targMajor).intValue()) {
            if (Integer.valueOf(curMinor) > Integer.valueOf(targMinor))
                return 1;
            else if (Integer.valueOf(curMinor).intValue() == Integer.valueOf(targMinor).intValue())
                return 0;
        }
        return -1;
    }
	
}
