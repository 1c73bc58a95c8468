/*
 * Synchronizes a device's video list from a server into a local content provider. run first asks
 * checkSyncNeeded whether anything changed and broadcasts a begin, end or failed action. When a
 * sync is needed, it pages through the server with MediaSyncClient, clears the device's old media
 * rows once on the first page, and hands each page to insertVideos. insertVideos builds
 * ContentValues and a thumbnail URL per item through buildThumbnailUrl. The inherited cancelled
 * flag is checked between pages and between items, and listener.onStatus is called at the end of
 * both branches of run.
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

public class VideoSyncWorker extends SyncWorker {

	public VideoSyncWorker(Context context, DeviceInfo deviceInfo, String token, String serverUrl, String rootPath,
			String type, boolean isNeedFetchVideoThumbnail) {
		super(context, deviceInfo, "video", token, serverUrl, rootPath, type,
				isNeedFetchVideoThumbnail);
	}

	/**
	 * 插入视频媒体
	 */
	private String insertVideos(String type, MediaPage page, AlbumItem album) {
		// Returns "" when there is nothing to insert or when cancelled mid-loop; on cancel, no row
		// from this page is inserted, because bulkInsert runs only after the loop.
		if ((page == null) || (deviceId == null)) {
			return "";
		}
		List<MediaItem> itemList = page.getItems();
		int count = itemList.size();
		if (count <= 0) {
			return "";
		}

		// Account auth uses accountServerUrl; one trailing slash is trimmed so that appended paths
		// starting with "/" don't double it.
		String baseServerUrlTo = useAccountAuth ? accountServerUrl : serverUrl;
		if (baseServerUrlTo != null && baseServerUrlTo.endsWith("/")) {
			baseServerUrlTo = baseServerUrlTo.substring(0, baseServerUrlTo.length() - 1);
		}

		ContentValues[] values = new ContentValues[count];
		Uri mediaURI = MediaStoreUris.buildUri(deviceId, mediaType, "media");
		StringBuffer idBuf = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (cancelled) {
				return "";
			}
			MediaItem item = itemList.get(i);
			// Builds a quoted, comma-separated id list: ids a and b give "a","b" once the trailing
			// comma is removed below.
			idBuf.append('"').append(item.getId()).append('"').append(',');
			ContentValues cv = createItemValues(item, baseServerUrlTo, mediaType, deviceId,
					token);
			cv.put("datetaken", SyncUtils.parseDateTaken(item.getTakenTime()));
			// Duration is stored multiplied by 1000, e.g. 90 becomes 90000.
			cv.put("duration", item.getDuration() * 1000);
			cv.put("dimension", item.getDimension());
			// The description column carries the item's thumbnail URL.
			cv.put("description", buildThumbnailUrl(item.getId()));
			values[i] = cv;
		}
		// All rows of the page go in with one bulkInsert, under a URI built from deviceId and
		// mediaType.
		context.getContentResolver().bulkInsert(mediaURI, values);// 插入视频媒体库
		// count > 0 was checked above, so idBuf always ends with a comma to drop here.
		idBuf.deleteCharAt(idBuf.length() - 1);

		return idBuf.toString();
	}

	/**
	 * Builds the thumbnail GET URL. Example with plain auth, device D, token T and id "a b":
	 * base/<mediaType>/thumbnail?deviceid=D&id=a+b&type=0&width=200&height=200&token=T.
	 */
	public String buildThumbnailUrl(String id) {
		 String serverUrl = this.serverUrl;
		 
		 String baseServerUrlTo = useAccountAuth ? accountServerUrl : serverUrl;
			if (baseServerUrlTo.endsWith("/")) {
				baseServerUrlTo = baseServerUrlTo.substring(0, baseServerUrlTo.length() - 1);
				Log.d("vvv", "___VideoSyncWorker____"+baseServerUrlTo);
			}
		 
		 StringBuffer set = new StringBuffer(baseServerUrlTo);
		 set.append(String.format("/%1$s/thumbnail", mediaType));

		 List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		 params.add(new BasicNameValuePair("deviceid",
		 deviceId));
		 // Only id is URL-encoded; deviceid and the token are appended as they are.
		 params.add(new BasicNameValuePair("id",
		 URLEncoder.encode(id)));
		 params.add(new BasicNameValuePair("type",
		 Integer.toString(0)));
		 params.add(new BasicNameValuePair("width", Integer
		 .toString(200)));
		 params.add(new BasicNameValuePair("height", Integer
		 .toString(200)));
		 
		 // Account auth sends the token as lpsust together with accountId instead of a token
		 // parameter.
		 if (useAccountAuth) {
			params.add(new BasicNameValuePair("lpsust", token));
			params.add(new BasicNameValuePair("lenovoId", accountId));
		} else {
			params.add(new BasicNameValuePair("token", token));
		}

		 // Pairs are joined as in ServiceHttpClient.executeGet: "&" goes between pairs but not
		 // after the last one.
		 if (params != null && params.size() > 0) {
		 set.append("?");
		 for (BasicNameValuePair param : params) {
		 set.append(param.getName());
		 set.append("=");
		 set.append(param.getValue());
		 if (params.indexOf(param) != (params.size() - 1)) {
		 set.append("&");
		 }
		 }
		 }

		return set.toString();
	}

	@Override
	public void run() {
		sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_BEGIN");
		// Already current sends the END broadcast, and any other value means the check failed.
		int needSync = checkSyncNeeded();
		boolean isNeedTo;
		if (needSync == STATUS_SYNC_NEEDED) {// serverUrl同步请求成功
			isNeedTo = true;
		} else if (needSync == STATUS_SYNCED) {
			isNeedTo = false;
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_END");
		} else { // serverUrl同步请求失败
			isNeedTo = false;
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_FAILED");
		}
		Log.e("***", "VideoSyncWorker  isNeedTo =  " + isNeedTo);
		if (!isNeedTo) {
			listener.onStatus(deviceId, mediaType);
		} else {
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_BEGIN");

			MediaPage page = null;
			int total = -1;
			// Old media rows for this device are deleted only once, on the first page that
			// arrives, so a run that gets no page leaves the existing rows intact.
			boolean oldRowsDeleted = false;
			boolean finished = false;
			String rootPath = "/";
			int offset = 0;
			MediaSyncClient mediaSyncClient = new MediaSyncClient(context, serverUrl, token, useAccountAuth);
			try {
				do {
					// offset moves and total counts down by the items actually received, and an
					// empty page ends the loop. Example: total 250 and 100 received items
					// leave 150 after the first page.
					page = mediaSyncClient.fetchPage(mediaType, deviceId, rootPath, String.valueOf(offset), String.valueOf(pageSize));
					if (page != null) {
						if (!oldRowsDeleted) {
							SyncUtils.deleteMediaFor(context, deviceId, mediaType);// 删除MediaTable中的数据
							oldRowsDeleted = true;
						}
						// total is taken from the first page only; counts on later pages are
						// ignored.
						if (total < 0) {
							total = page.getTotalItemsCount();
						}

						// Each page is inserted as soon as it arrives, so rows appear page by page
						// rather than all at the end.
						insertVideos("media", page, null);

						sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_END");
						// finished limits the sync-finish notice to one per run: it is sent after
						// the first page unless cancelled, otherwise after the loop.
						if (!finished && !cancelled) {
							SyncUtils.sendSyncFinish(context, deviceId, deviceName, mediaType, storagePath, useAccountAuth);
							finished = true;
						}
					} else {
						break;
					}

					offset += page.getItems().size();
					total -= page.getItems().size();
					// An empty page ends paging even if total is still positive, so an
					// inconsistent total cannot keep the loop running.
					if (page.getItems().isEmpty()) {
						break;
					}

					// The next request uses the size after the inherited increasePageSize has
					// enlarged pageSize.
					increasePageSize();

				} while (total > 0 && !cancelled);

				// A cancelled run skips both reportSyncState and the final finish notice.
				if (!cancelled) {
					reportSyncState();
					if (!finished) {
						SyncUtils.sendSyncFinish(context, deviceId,
								deviceName, mediaType, storagePath, useAccountAuth);
					}
				}
			} catch (Exception e) {
				// Any exception, from the network or the database, is reported once and ends
				// paging; onStatus and the END broadcast below still run.
				SyncUtils.reportError(e, context, deviceId, mediaType);
			}

			// Reached after success, cancel and failure alike, so the listener hears once from
			// this branch.
			listener.onStatus(deviceId, mediaType);
			sendActionBroadcast(context, "com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_END");
		}
	}

}
