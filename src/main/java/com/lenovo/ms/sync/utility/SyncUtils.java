/*
 * Static helpers for the sync code: device and account identity from the lsf libraries, album art
 * lookup in the media store, JPEG-to-Base64 encoding, extension-based MIME checks and the active
 * network type.
 */
package com.lenovo.ms.sync.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.ByteArrayOutputStream;

public final class SyncUtils {

	public enum NetworkType {
		NOTHING, MOBILE, WIFI
	}
	
	public static String getDeviceId(Context context) {
		return PsDeviceInfo.getDeviceId(context);
	}

	/**
	 * Reads the album_art column for the album row with this id. Returns null when there is no
	 * row, otherwise the first row's value, and closes the cursor in both cases.
	 */
	public static String getAlbumArt(Context context, int album_id) {
		String ret = null;
		String[] projection = new String[] { "album_art" };
		Cursor cur = context.getContentResolver().query(
				Uri.parse("content://media/external/audio/albums" + "/"
						+ Integer.toString(album_id)), projection, null, null,
				null);
		if (cur.getCount() > 0 && cur.getColumnCount() > 0) {
			cur.moveToNext();
			ret = cur.getString(0);
		}
		cur.close();
		return ret;
	}

	/**
	 * Compresses to JPEG at quality 80. Base64.DEFAULT output includes line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		String testImageBase64Code = Base64.encodeToString(out.toByteArray(),
				Base64.DEFAULT);
		return testImageBase64Code;

	}

	public static String getMimeType(String filename) {
		String postfix = "*/*";
		int dotPos = filename.lastIndexOf(".");
		if (dotPos >= 0) {
			String fileType = filename.substring(dotPos + 1,
					filename.length()).toLowerCase();
			if (!fileType.equals("")) {
				postfix = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(fileType);
			}
		}
		return postfix;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Never returns null: a null name or any exception gives an empty string.
	 */
	public static String getUserName(Context context) {
		String username = "";
		try {
			username = PsAuthenServiceL.getUserName(context);
			if (username == null) {
				username = "";
			}
		} catch (Exception e) {
		}
		return username;
	}
	
	public static boolean isOtherMediaType(String filename) {
		String mimeType = getMimeType(filename);
		if(mimeType == null || mimeType.equals(""))
			return true;
		String type = mimeType.substring(0, mimeType.indexOf("/"));
    	if (type.equals("image") || type.equals("audio") || type.equals("video")) {
    		return false;
    	}
    	return true;
	}
	
	/**
	 * Any available network that is not mobile reports WIFI, not only Wi-Fi itself. No active
	 * network, or one that is unavailable, reports NOTHING.
	 */
	public static NetworkType getNetworkType(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NetworkType.MOBILE;
			} else {
				return NetworkType.WIFI;
			}
		}
		return NetworkType.NOTHING;
	}
}
