package com.android.gallery3d.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.gallery3d.service.threadpool.OwnerLock;
import com.android.gallery3d.service.model.MediaItem;
import com.android.gallery3d.service.client.MediaSyncClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;

/**
 * An abstract worker that syncs a MediaStore table with the data received from
 * the server.
 */
public abstract class SyncWorker implements Runnable {
	
    /**
     * Classes that needs to be notified about sync status should implement this.
     */
    public interface StatusListener {
        /**
         * @param deviceId the synced device.
         * @param mediaType the synced media type.
         */
        public void onStatus(String deviceId, String mediaType);
    }
    
	final static String tag = SyncWorker.class.getName();
	
	/**
	 * The server using which the data needs to be synced.
	 */
	String serverUrl = null;
	String accountServerUrl = null;
	String accountId = null;
	String deviceId = null;
	String deviceName = null;
	DeviceInfo deviceInfo = null;	
	/**
	 * The Context using which the db needs to be updated.
	 */
	Context context = null; 
	
	/**
	 * Time when this sync worker was constructed.
	 */
	protected final long startTime = System.currentTimeMillis();

	/**
	 * Latest version available on the server. This needs to be updated once the
	 * sync is complete.
	 */
	protected String remoteVersion = null; 

	/**
	 * Whether the operation has been cancelled.
	 */
	protected boolean cancelled = false;
	
	/**
	 * The token used to authenticate the user.
	 */
	protected String token = null;
	
	/**
	 * The type of media to be synced.
	 */
	protected String mediaType = "unkown";
	
	protected boolean useAccountAuth = false;
	
	String storagePath = null;
	
	/**
	 * Method called when the worker needs to be constructed.
	 * 
	 * @param context The application context.
	 * @param deviceInfo The device to be synced.
	 * @param mediaType The media type to be synced.
	 * @param token The authentication token.
	 * @param serverUrl The server to be synced to.
	 */
	public SyncWorker(Context context, DeviceInfo deviceInfo, String mediaType, 
			String token, String serverUrl, String accountServerUrl, String accountId, boolean useAccountAuth) {		
		
		this.deviceInfo = deviceInfo;
		this.serverUrl = serverUrl;
		this.accountServerUrl = accountServerUrl;
		this.accountId = accountId;
		this.deviceId = deviceInfo.deviceId;
		// The device name falls back from name to alias to the device id.
		if (!TextUtils.isEmpty(deviceInfo.name)) {
			this.deviceName = deviceInfo.name;
		} else if (!TextUtils.isEmpty(deviceInfo.alias)) {
			
			this.deviceName = deviceInfo.alias;
		} else {
			this.deviceName = deviceId;
		}
		this.token = token;
		this.mediaType = mediaType;
		this.context = context;
		this.useAccountAuth = useAccountAuth;	
		storagePath = SyncUtils.deviceTypeName(this.deviceInfo.deviceType);
		listeners = new Vector<SyncListener>();
	}

	/**
	 * The lock taken while a file is downloaded.
	 */
	private OwnerLock progressTracker;
	
	/**
	 * The number of items to be requested per request.
	 */
	protected int pageSize = 300;
	
	protected int pageCount = 300;
	
	protected int maxRetries = 10;

	protected Vector<SyncListener> listeners;
		
	/**
	 * This listener is shared by every worker, and the last setListener call wins.
	 */
	protected static StatusListener listener;
	
	public static void setListener(StatusListener l) {
	    listener = l;
	}
	
	public final int STATUS_SYNC_NEEDED = 0;
	public final int STATUS_SYNCED = 1;
	public final int STATUS_FAILED = 2;
	/**
     * Utility method that checks whether a sync is needed and if so it records the updated version.
     * 
     * @return STATUS_SYNC_NEEDED if a sync has to run, STATUS_SYNCED if the data is
     *         already up to date, STATUS_FAILED on error.
     */
    int checkSyncNeeded() {
        // fetchAndStoreVersion runs before any comparison. The sync is skipped only when version,
        // token and URL all match, and in that case sendSyncFinish is sent from here. Every
        // exception maps to STATUS_FAILED.
        boolean isNeedTo = true;
		try {
			VersionStore versionStore = new VersionStore(context);
			boolean isVersionMatch = false;
			boolean isTokenMatch = false;
			boolean isUrlMatch = false;

			Log.e("***", "isNeedToSync mDeviceId=" + deviceId +
					"   mServerUrl=" + serverUrl + 
					"   mMediaType=" + mediaType);

			String version = versionStore.fetchAndStoreVersion(mediaType,
					serverUrl, token, "/", useAccountAuth);	

			Log.e("***", "mMediaType=" + mediaType +
					"   remoteVersion=" + version);

			isVersionMatch = versionStore.isVersionMatch(context,
					deviceInfo, version, mediaType);
			isTokenMatch = 	versionStore.isTokenMatch(context, deviceInfo,
                          token, mediaType);
			isUrlMatch = versionStore.isUrlMatch(context, deviceInfo, mediaType);

			Log.e("***", "mMediaType=" + mediaType +
					"   isVersionMatch=" + isVersionMatch +
					"   isTokenMatch=" + isTokenMatch +
					"   isUrlMatch=" + isUrlMatch);
			
			if (isVersionMatch && isTokenMatch && isUrlMatch) {
				isNeedTo = false;
				SyncUtils.sendSyncFinish(context, deviceId, deviceName, mediaType, storagePath, useAccountAuth);
			} else {
				// The new version is kept so that reportSyncState can persist it after a completed
				// run.
				remoteVersion = version;
				isNeedTo = true;
			}
		} catch (ClientProtocolException e) {
			Log.e("***",e.toString(), e);
			return STATUS_FAILED;
		} catch (SyncException e) {
			Log.e("***", e.toString(), e);
			return STATUS_FAILED;
		} catch (IOException e) {
			Log.e("***", e.toString(), e);
			return STATUS_FAILED;
		} catch (SQLiteException e) {
			Log.e("***", e.toString(), e);
			return STATUS_FAILED;
		} catch (Exception e) {
			Log.e("***", e.toString(), e);
			return STATUS_FAILED;
		}
		
        return isNeedTo ? STATUS_SYNC_NEEDED : STATUS_SYNCED;
    }
	
	/**
	 * Utility method to create a thumbnail entry for a media table
	 * 
	 * @param imageId the id of the parent image
	 * @param data the url of the thumbnail.
	 */
	protected ContentValues createThumbnailValues(int imageId, String data) {
		ContentValues values = new ContentValues();
		values.put("_data", data);
		values.put("kind", 1);
		values.put("width", 96);
		values.put("height", 96);
		return values;
	}

	/**
	 * Creates a image item value from the provided details.
	 * @param item the media item.
	 * @param serverUrl the server URL.
	 * @param mediaType the media type.
	 * @param deviceId the device id.
	 * @param token the authentication token.
	 * @return the values to be inserted.
	 */
	protected ContentValues createItemValues(MediaItem item, 
			final String serverUrl, final String mediaType, 
					 final String deviceId, final String token) {		
		ContentValues values = new ContentValues();
		
		values.put("item_id", item.getId());
		values.put("_data", 
				this.buildContentUrl(serverUrl, mediaType, 
						item.getFileName(), item.getId(), 
						item.getSize(), deviceId, token));
			values.put("title", item.getTitle());
		// The modified date is converted from milliseconds to seconds, e.g. 1500000000000 becomes
		// 1500000000. PhotoSyncWorker stores datetaken in milliseconds.
		values.put("date_modified", SyncUtils.parseDateTaken(item
				.getDateModified()) / 1000);
		values.put("date_added", item.getDateAdded());
		values.put("_size", item.getSize());
		values.put("mime_type", item.getMimeType());
		values.put("_display_name", item.getFileName());
		
		String id = item.getId();
		int length = id.length();
		boolean isFullyNumberId = true;

		// An empty id passes this all-digits test.
		for (int i = 0; i < length; i++) {
			if (Character.isDigit(id.charAt(i))) {
			} else {
				isFullyNumberId = false;
				break;
			}
		}

		// A path-like id takes its parent folder as its bucket. For "a/b/c.jpg", the bucket_id is
		// "a/b".hashCode() and the name is "b". A non-numeric id without a slash gets no bucket.
		if (!isFullyNumberId && id.contains("/")) {
			String uri = id.substring(0, id.lastIndexOf("/"));
			String name = uri.substring(uri.lastIndexOf("/") + 1);
			int planDirId = uri.hashCode();

			values.put("bucket_id", planDirId);
			values.put("bucket_display_name", name);

		} else if (isFullyNumberId) {

			Random rand = new Random(100);
			values.put("bucket_id", rand.nextInt());
			values.put("bucket_display_name", rand.nextInt());
		}
		
		return values;
	}

	/**
	 * Builds the URL of the content of a media item.
	 * 
	 * @param serverUrl : the server URl
	 * @param mediaType  mediaType
	 * @param fileName the file name of the item.
	 * @param itemId the id of the item.
	 * @param size the size of the item.
	 * @param deviceId the device id.
	 * @param token the authentication token.
	 * @return the content URL.
	 */
	protected String buildContentUrl(final String serverUrl,
									final String mediaType, 
									final String fileName, 
									final String itemId,
									final long size, 
									final String deviceId, 
									final String token) {				
		StringBuilder builder = new StringBuilder();
		String paramToken = useAccountAuth ? "lpsust" : "token";
		String id = UrlUtils.urlEncode(itemId);
		
		// Photos from devices reporting version 2.0 or later are served as a 1920x1200 thumbnail
		// rather than the original file. GIF files always fall through to the content URL.
		if ("photo".equals(mediaType)) {
			DeviceInfo device = DeviceRegistry.getInstance().getDeviceInfo(deviceId, 100); 
			String version = device == null ? null : device.version;
			if (SyncUtils.compareVersion(version, "2.0") >= 0) {
				String extension = UrlUtils.getFileExtension(fileName);	
				if (!".gif".equalsIgnoreCase(extension)) {
					return useAccountAuth ? builder.append(serverUrl)
					.append('/')
					.append(mediaType)
					.append("/thumbnail/.jpg")
					.append('?')
					.append("id").append('=').append(id)
					.append('&').append("deviceid").append('=')
					.append(deviceId)
					.append('&').append("lenovoId").append('=')
					.append(accountId)
					.append('&').append(paramToken).append('=')
					.append(token)
					.append("&width=1920&height=1200").toString()
					:
			        builder.append(serverUrl)
					.append('/')
					.append(mediaType)
					.append("/thumbnail/.jpg")
					.append('?')
					.append("id").append('=').append(id)
					.append('&').append("deviceid").append('=')
					.append(deviceId)
					.append('&').append(paramToken).append('=')
					.append(token)
					.append("&width=1920&height=1200").toString();
				}
			}
		}
		
		// In the content URL the file name and id are URL-encoded and the size is sent as
		// filesize. Account mode adds the account id and sends the token under "lpsust".
		return useAccountAuth ? builder.append(serverUrl)
					.append('/')
					.append(mediaType)
					.append("/content/")
					.append(UrlUtils.urlEncode(fileName))
					.append('?')
					.append("id").append('=').append(id)
					.append('&').append("deviceid").append('=')
					.append(deviceId)
					.append('&').append("lenovoId").append('=')
					.append(accountId)
					.append('&').append("filesize").append('=')
					.append(String.valueOf(size))
					.append('&').append(paramToken).append('=')
					.append(token).toString()
					:
		        builder.append(serverUrl)
					.append('/')
					.append(mediaType)
					.append("/content/")
					.append(UrlUtils.urlEncode(fileName))
					.append('?')
					.append("id").append('=').append(id)
					.append('&').append("deviceid").append('=')
					.append(deviceId)
					.append('&').append("filesize").append('=')
					.append(String.valueOf(size))
					.append('&').append(paramToken).append('=')
					.append(token).toString();
				
			
	}
	
	public void sendActionBroadcast(Context context, String action) {
		// A null context or action makes this a no-op.
		if (context == null || action == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	/**
	 * Sets the lock that is held while a file is being downloaded.
	 * 
	 * @param lock The progress tracker.
	 */
	public void setProgressTracker(OwnerLock lock) {
		this.progressTracker = lock;
	}

	public void onComplete() {
	}

	/**
     * Adds a listener that gets notified of completion events.
     * 
     * @param listener Listener to be notified during completion events.
     */
	public void addListener(SyncListener listener) {
		listeners.addElement(listener);
	}
	
	/**
	 * Sets whether the sync operation needs to be cancelled.
	 * 
	 * @param cancelled Whether the sync operation needs to be cancelled.
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	/**
     * Checks whether the provided context corresponds to a Tablet or a Phone.
     * A screen diagonal of at least 6 inches counts as a Tablet; the result is cached.
     * @param context The context to be checked.
     * @return boolean which is true if it is a Tablet.
     */
    private boolean deviceChecked = false;
    private boolean isTablet = false;
    /**
     * The result is cached after the first call, including the fallback on failure, so later calls
     * ignore their context. The diagonal is sqrt((w/dpi)^2 + (h/dpi)^2). For example, 1200x1920 at
     * 240 dpi gives 5 x 8 inches, about 9.4 inches, which counts as a tablet.
     */
    public boolean isTablet(Context context) {

    	if(deviceChecked){
    		return isTablet;
    	}
    	
    	deviceChecked = true;
    	try
        {
            DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();  
            // On vendor devices densityDpi is used for both axes instead of xdpi and ydpi.
            boolean isVendorDevice = (Build.MANUFACTURER!=null && Build.MANUFACTURER.equalsIgnoreCase("lenovo"));
            
            float x = displayMetrics.widthPixels;  
            float y = displayMetrics.heightPixels;  
            float dx = x / (isVendorDevice ? displayMetrics.densityDpi : displayMetrics.xdpi); 
            float dy = y / (isVendorDevice ? displayMetrics.densityDpi : displayMetrics.ydpi); 
            double physicsLength = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));  
			if(physicsLength >= 6.0) {
				Log.e("***", "Current Device is Pad!");
				isTablet = true;
				return true;
			} else {
				Log.e("***", "Current Device is Phone!");
				isTablet = false;
				return false;
			}
			
        } catch (Exception e) {
            Log.e("***", "Current Device is Phone!");
            isTablet = false;
            return false;
        }
    }

	/**
	 * Downloads the specified file if is missing.
	 * 
	 * @param file the file to be downloaded
	 * @param mediaId the id of the media (the name of the folder where the content will be present)
	 * @param serverUrl the server where the content is hosted.
	 * @param size the size of the file to be downloaded.
	 * @param name the name of the file to be downloaded.
	 * @param mediaType type of the media.
	 * @return Whether the file was downloaded successfully or not.
	 */
	boolean downloadIfMissing(File file, final String mediaId, 
			String serverUrl, final long size, final String name, int type, String token, String mediaType, boolean useAccountAuth) {
		
		boolean isDownloadSuccess = true;
		// An existing file counts as success without any request.
		if (!file.exists()) {
			isDownloadSuccess = downloadFile(serverUrl, mediaType, mediaId, name, type, null, file, useAccountAuth);		
		}
		return isDownloadSuccess;
	}
	
	/**
	 * Copies the contents from one stream to the other.
	 * 
	 * @param in the input stream from which to read the data.
	 * @param out the output stream to wright the data into.
	 * @return Whether the copying was successful or not.
	 */
	boolean copyStream(InputStream in, OutputStream out) {
		boolean success = true;
		if(in != null && out != null) {
			byte[] buf = new byte[2048];
			int len;
			try {
				// The copy stops when read returns 0 or -1, or on cancel.
				while((len = in.read(buf))>0 && !cancelled) { 
					out.write(buf, 0, len); 
				}
				if (cancelled) {
					success = false;
				}
			} catch (Exception e) {
				success = false;
				Log.e("DCPortalLog", e.toString(), e);
			}
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Downloads and writes the content requested.
	 * 
	 * @param serverUrl the server where the content is hosted.
	 * @param file the file to write the content into.
	 * @return Whether the download was successful or not 
	 */
	boolean downloadFile(final String serverUrl, final String mediaType,
			final String id, final String name, final int type, final String token,
			final File file, boolean useAccountAuth) {
		boolean ret = false;
		InputStream in = null;
		OutputStream out = null;
		MediaSyncClient syncClient = new MediaSyncClient(context, serverUrl,
                this.token, useAccountAuth);
		try {
			in = syncClient.openStream(mediaType, id, name, Integer.toString(type));
			if (this.progressTracker != null) {
				this.progressTracker.lock();
			}
			// Existence is checked again under the lock, so a file written meanwhile by another
			// lock holder is kept and reported as success.
			if (file.exists()) {
			    Log.i("AlbumName", "file is exist");
			    ret = true;    
			} else {
			    out = new BufferedOutputStream(new FileOutputStream(file));
				ret = copyStream(in, out);
			}
		} catch (Exception e) {
			Log.e("DCPortalLog", e.toString(), e);
		} finally {
			if (this.progressTracker != null) {
				// The lock is released only if this thread holds it, so a failure before lock()
				// never unlocks another owner's lock.
				if (this.progressTracker.isLockedByCurrent()) {
					this.progressTracker.unlock();
				}
			}
			try{
				if (in != null) {
					in.close();
				}
			}catch(IOException e){
				Log.e("DCPortalLog", e.toString(), e);
			}
			try{
				if (out != null) {
					out.close();
				}
			}catch(IOException e){
				Log.e("DCPortalLog", e.toString(), e);
			}
			if (!ret && out != null) {
				file.delete();
			}
		}
		return ret;
	}

	/**
	 * Stores the remote version for this device and media type.
	 */
	void reportSyncState() {
		// The stored sync time is the worker's construction time, not the time the sync finished.
		new VersionStore(context).storeVersion(deviceId,
				mediaType,
				remoteVersion, 
				token, 
				serverUrl,
				Long.toString(startTime));
	}

	/**
	 * This does nothing here. Subclasses supply the sync.
	 */
	@Override
	public void run() {
	}

	/**
	 * Removes the listener from the listener list.
	 * 
	 * @param listener The listener to be removed.
	 */
	public void removeListener(SyncListener listener) {
		listeners.removeElement(listener);
	}
	
	public void increasePageSize() {
		// Doubling stops once the size exceeds 500: 300 goes to 600 and stops there, while 500
		// goes to 1000. The size never goes past 1000.
		if (pageSize <= 500) {
			pageSize *= 2;
		}
	}
}
