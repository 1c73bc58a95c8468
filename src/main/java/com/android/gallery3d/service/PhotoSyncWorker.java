/*
 * Mirrors one device's photo albums from a sync server into that device's MediaStore images table.
 * run first asks checkSyncNeeded whether the stored version, token and URL still match. If they do
 * not, it pages through the album list in steps of pageCount, then through each album's items in
 * steps of pageSize. Each item page is written by insertItems, which adds album bucket columns,
 * orientation and a thumbnail URL from buildThumbnailUrl. The shared cancelled flag is checked
 * between pages and between items, and the static status listener is told at the end of run
 * whether or not a sync ran.
 */
package com.android.gallery3d.service;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.service.model.AlbumItem;
import com.android.gallery3d.service.model.MediaItem;
import com.android.gallery3d.service.model.MediaPage;
import com.android.gallery3d.service.client.MediaSyncClient;
import com.android.gallery3d.service.mediastore.MediaStoreUris;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PhotoSyncWorker extends SyncWorker {

	/**
	 * Constructs the worker with the provided device and server details.
	 * 
	 * @param context the current context.
	 * @param deviceInfo the device information.
	 * @param token the token to authenticate media content requests.
	 * @param serverUrl the server to request the media content from.
	 */
	public PhotoSyncWorker(Context context, DeviceInfo deviceInfo, String token,
			String serverUrl,String accountServerUrl, String accountId, boolean useAccountAuth) {	
		super(context, deviceInfo, "photo", token, serverUrl, accountServerUrl, accountId, useAccountAuth);	
		// Item pages for photos ask for 500 entries, not the base default of 300; album-list pages
		// still use pageCount.
		pageSize = 500;
	}
	
	public String buildThumbnailUrl(String id) {
	
		String thumbnailUrl = serverUrl;
		StringBuffer sb;
		List<BasicNameValuePair> queryParams;
		
		String url = useAccountAuth ? accountServerUrl : serverUrl;
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			Log.d("vvv", "___PhotoSyncWorker____" + url);
		}
		
		sb = new StringBuffer(url);
		sb.append(String.format("/%1$s/thumbnail", mediaType));
		
		int width, height;
		
		// isTablet caches its first answer, so thumbnails are 300x300 on tablets and 200x200 on
		// phones for the life of this worker.
		if (isTablet(context)) {
			width = height  = 300;
		} else {
			width = height  = 200;
		}
		
		
		queryParams = new ArrayList<BasicNameValuePair>();
		queryParams.add(new BasicNameValuePair("deviceid", deviceId));
		// Only the item id is URL-encoded; the device id and token are appended as they are.
		queryParams.add(new BasicNameValuePair("id", URLEncoder.encode(id)));
		queryParams.add(new BasicNameValuePair("type", Integer.toString(0)));
		queryParams.add(new BasicNameValuePair("width", Integer.toString(width)));
		queryParams.add(new BasicNameValuePair("height", Integer.toString(height)));
		
		if (useAccountAuth) {
			queryParams.add(new BasicNameValuePair("lpsust", token));
			queryParams.add(new BasicNameValuePair("lenovoId", accountId));
		} else {
			queryParams.add(new BasicNameValuePair("token", token));
		}
		
		if (queryParams != null && queryParams.size() > 0){
			sb.append("?");
			for (BasicNameValuePair pair : queryParams){
				sb.append(pair.getName());
				sb.append("=");
				sb.append(pair.getValue());
				// An ampersand follows each pair except the last, so six pairs produce five
				// separators.
				if (queryParams.indexOf(pair) != queryParams.size() - 1){
					sb.append("&");
				}
			}
		}
		
		thumbnailUrl = sb.toString();
		
		return thumbnailUrl;
		
	}
	
	protected String insertItems(String albumType, final MediaPage page, AlbumItem albumItem){
		
		// A missing page or device id yields an empty id list and inserts nothing.
		if (page == null || deviceId == null) {
			return "";
		}
		
		List<MediaItem> items = page.getItems();
		final int size = items.size();
		ContentValues[] values;
		StringBuffer strBuff = new StringBuffer();
		Uri uri;
		MediaItem item;
		String url = useAccountAuth ? accountServerUrl : serverUrl;
		if(url != null && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		
		if (size > 0) {
			uri = MediaStoreUris.buildUri(deviceId, "images", "media");
			values = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				// Cancelling mid-page returns before bulkInsert, so no row from this page is
				// written.
				if (cancelled) {
					return "";
				}
			    item = items.get(i);
			    // Builds a list such as "a","b", whose trailing comma is removed after the loop.
			    strBuff.append('\"').append(item.getId()).append('\"').append(',');
			    ContentValues cv = createItemValues(item, url, 
		    			               mediaType, deviceId, token);
			    
			        long dateTakenMillis = SyncUtils.parseDateTaken(item
			                .getTakenTime());
				
					cv.put("datetaken", dateTakenMillis);
					cv.put("dimension", item.getDimension());
					// Replaces any bucket set by createItemValues, so every item of an album
					// shares one bucket derived from the album id's hash.
					cv.put("bucket_id", albumItem.getId().hashCode());
					cv.put("bucket_display_name", albumItem.getName());
					
					String orientation = item.getOrientation();
					// Orientation is stored only for a quarter, half or three-quarter turn; any
					// other value leaves the column unset.
					if(orientation != null && 
							(orientation.equals("90") || orientation.equals("180") || orientation.equals("270"))) {
						cv.put("orientation" ,item.getOrientation());
					}
					
					String description = buildThumbnailUrl(item.getId());
					cv.put("description", description);

			    values[i] = cv;
			}
			// One bulk insert per fetched page.
			context.getContentResolver().bulkInsert(uri, values);
			strBuff.deleteCharAt(strBuff.length() - 1);
			return strBuff.toString();
		}
		return "";
	}

	/**
	 * STATUS_SYNC_NEEDED means a sync must run. On the other two statuses the listener is notified
	 * and the method returns. The static listener must be set before run is called.
	 */
	@Override
	public void run() {
		
		sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_BEGIN");
		
		boolean isNeedTo = false;
		int syncStatus = checkSyncNeeded();
		if (syncStatus == STATUS_SYNC_NEEDED) {
			isNeedTo = true;
		} else if (syncStatus == STATUS_SYNCED) {
			isNeedTo = false;
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_END");
		} else {
			isNeedTo = false;
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_FAILED");
		}
		
		Log.e("***", "PhotoSyncWorker  isNeedTo =  " + isNeedTo);
		
		if (!isNeedTo) {
			listener.onStatus(deviceId, mediaType);
			return;
		}
		
		sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_PHOTO_BEGIN");
		
		Log.e("***", "enter photo sync");
		MediaPage page = null;
		MediaSyncClient client = new MediaSyncClient(context, this.serverUrl,
				token, useAccountAuth);
		
		try {
			Log.e("***", "begin Photo");				
			// totalItemCount and albumItemCount start at -1 so they are taken from the first page
			// fetched.
			int	pageOffset = 0, totalItemCount = -1, albumPageOffset = 0, albumItemCount;
			int albumCount;
			boolean shouldDeleteExisting = true;
			boolean finishPending = true;
			do {
				
				page = client.fetchPage(mediaType, deviceId, "/album/", String.valueOf(pageOffset), String.valueOf(pageCount));
				if (page == null) {
					break;
				}
				
				// Old rows are removed only after the first album page arrives, so a failed first
				// fetch keeps the previous data.
				if (shouldDeleteExisting) {
					SyncUtils.deleteMediaFor(context, deviceId, "images");
					shouldDeleteExisting = false;
				}
				
				if (totalItemCount < 0) {
					totalItemCount = page.getTotalCount();
				}
				
				List<AlbumItem> albumList = page.getAlbums();
				String albumId;
				
				albumCount = page.getContainerCount();
				Log.e("***","getContainerCount=" + albumCount);
				for(AlbumItem albumItem:albumList){
					albumId = albumItem.getId();
					albumPageOffset = 0;
					albumItemCount = -1;
					
					// Albums reporting no items are skipped without a fetch.
					if(albumItem.getItemCount()<=0){
						Log.e("***","end album");
						continue;
					}
					
					do{
						
						String urlEncodedAlbumId = URLEncoder.encode(albumId);
						MediaPage albumPage = client.fetchPage(mediaType, deviceId, urlEncodedAlbumId, String.valueOf(albumPageOffset), String.valueOf(pageSize));
						if (albumPage == null) {
							break;
						}
						
						if(albumItemCount<0){
							albumItemCount = albumPage.getTotalCount();
						}
						
						insertItems("album", albumPage, albumItem);
						
						sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_PHOTO_END");
						
						// The finish notice goes out after the first inserted page so consumers
						// can start early; finishPending keeps it from repeating and lets the
						// later call cover a sync that inserted nothing.
						if (finishPending && !cancelled) {
							finishPending = false;
							SyncUtils.sendSyncFinish(context, deviceId, deviceName, mediaType, storagePath, useAccountAuth);
						}
						
						// The offset grows by the items received while the count shrinks by
						// pageSize. With 1200 items: 1200, 700, 200, then -300 ends the loop after
						// three fetches.
						albumPageOffset += albumPage.getItems().size();
						albumItemCount -= pageSize;
						
					}while(albumItemCount>0 && !cancelled);
					
					Log.e("***","end album");
				}
				
				pageOffset += page.getAlbums().size();
				// Albums are paged the same way, with the offset counting albums and the remainder
				// shrinking by pageCount.
				totalItemCount -= pageCount;
			} while (totalItemCount > 0  && !cancelled);
			
			// The new version is stored only for an uncancelled run, so a cancelled sync still
			// differs from the stored version and runs again next time.
			if (!cancelled) {
				reportSyncState();
				if (finishPending) {
					finishPending = false;
					SyncUtils.sendSyncFinish(context, deviceId, deviceName, mediaType, storagePath, useAccountAuth);
				}
			}
			Log.e("***", "end Photo");
		} catch (Exception e) {
			// Errors are reported, then control falls through so the listener is still notified.
			SyncUtils.reportError(e, context, deviceId, mediaType);
		}
		
		listener.onStatus(deviceId, mediaType);
		Log.e("***", "end photo sync");
		sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_PHOTO_END");
		
	}
    
	/**
     * Projection for querying the MediaStore table.
     */
   static final String[] projection = {
       "_id",
       "item_id"
    };

}
