/*
 * Copies a remote device's music collection into a device-scoped media store, using content URIs
 * built by MediaStoreUris. run asks checkSyncNeeded whether to proceed, then pages through album
 * pages from MediaSyncClient and, for each album with songs, through that album's song pages. Each
 * song page is bulk-inserted by insertSongs, whose quoted id list is then used by linkGenres to
 * attach genres and, on an album's first page, by findAlbumId so insertAlbumArt can store a
 * thumbnail URL for the local album. Broadcasts announce begin, end and failure, and
 * listener.onStatus is called both when the sync is skipped and after paging ends.
 */
package com.android.gallery3d.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.service.client.MediaSyncClient;
import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.service.model.AlbumItem;
import com.android.gallery3d.service.model.MediaItem;
import com.android.gallery3d.service.model.MediaPage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MusicSyncWorker extends SyncWorker{
	
	
	public MusicSyncWorker(Context context, DeviceInfo deviceInfo, String serverUrl, String accountId, String token, String accountServerUrl,
			boolean useAccountAuth){
		super(context, deviceInfo, "music", token, serverUrl, accountServerUrl, accountId, useAccountAuth);
	}

	static final String[] ALBUM_ITEM_COLUMNS = new String[] {"album_id","item_id"};	
	/**
	 * Returns the album id of the first row matching the quoted id list, but only when the number
	 * of matching rows equals the number of items in the page; for example, a 12-song page with 11
	 * matching rows gives null. It also returns null for empty ids, an empty deviceId, an empty
	 * page or any query exception, which is printed and not rethrown.
	 */
	private String findAlbumId(String ids, MediaPage metaJsonObject){
		String albumId = null;
		if(TextUtils.isEmpty(ids) || TextUtils.isEmpty(deviceId)){
			return albumId;
		}
		int itemCount = metaJsonObject.getItems().size();
		if(itemCount <=0){
			return albumId;
		}		
		
		Cursor cursor = null;
		Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "media");
		try{
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns._ID, AudioColumns.ALBUM_ID}, "item_id IN (" + ids + ")",
					null, null);
			
			if (cursor.moveToFirst()) {				
				int count = cursor.getCount();
				if(count >0 && count == itemCount){
					albumId = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
					return albumId;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return albumId;
	}
	
	/**
	 * Builds one row per page item and stores them with a single bulkInsert, returning the ids as
	 * a comma-joined quoted list for an item_id IN (...) selection. Returns an empty string for a
	 * null page, a null deviceId or an empty page. It also returns an empty string when cancelled
	 * mid-loop, and then nothing from this page is stored, because the insert comes after the
	 * loop.
	 */
	private String insertSongs(String devId, MediaPage audioInfo, AlbumItem album, String albumId) {
		List<MediaItem> items = null;
		int idx = 0;
		
		if (audioInfo == null || deviceId == null) {
			return "";
		}
		
		items = audioInfo.getItems();
		int cnt = items.size();
		if(cnt <= 0){
			return "";
		}
		
		// The base URL follows the auth mode, with one trailing slash trimmed, so "base/" becomes
		// "base".
		String link = this.useAccountAuth?this.accountServerUrl:this.serverUrl;
		if(link != null && link.endsWith("/")){
			link = link.substring(0, link.length()-1);
		}
		
		Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "media");
		ContentValues[] valuesArray = new ContentValues[cnt];		
		StringBuffer ids = new StringBuffer();		
		for (idx = 0; idx < cnt; idx++) {
			if (cancelled) {
				return "";
			}			
			MediaItem m = items.get(idx);
			// quoted id list for the "item_id IN (...)" selection; embedded quotes are doubled
			ids.append('"').append(String.valueOf(m.getId()).replace("\"", "\"\"")).append('"').append(',');
			ContentValues values = this.createItemValues(m, link, this.mediaType, deviceId, this.token);
			if (!SyncUtils.isBlank(m.getArtist())) {
				values.put(AudioColumns.ARTIST, m.getArtist());
			}
			if(!SyncUtils.isBlank(m.getAlbum())){
				values.put(AudioColumns.ALBUM, m.getAlbum());
			}
			if(!SyncUtils.isBlank(albumId)){
				values.put("remote_album_id", albumId);
			}
			// Duration is scaled by 1000 before storing, so 215 becomes 215000.
			values.put(AudioColumns.DURATION, m.getDuration() * 1000);
			values.put(AudioColumns.IS_MUSIC, true);
			valuesArray[idx] = values;			
		}
		ContentResolver resolver = context.getContentResolver();
		resolver.bulkInsert(uri, valuesArray);	
		
		if(cnt > 0){
			// Drops the final comma, turning "a","b", into "a","b".
			ids.deleteCharAt(ids.length()-1);
		}
		
		return ids.toString();	
	}
	
	/**
	 * Inserts one album-art row that maps the local album id to the thumbnail URL of the remote
	 * album, held in the _data column.
	 */
	private void insertAlbumArt(String localAlbumId, String remoteAlbumId, MediaPage data){
		String link = this.buildThumbnailUrl(remoteAlbumId);
		Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "albumart");
		ContentValues values = new ContentValues();
		values.put("album_id", localAlbumId);
		values.put("_data", link);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(uri, values);
	}
	
	/**
	 * Links one stored song row, by its local id, to its genre, and creates the genre row the
	 * first time a name is seen. The cache limits each genre name to one insert per run. Returns
	 * false without writing when the item has no genre.
	 */
	private boolean linkGenre(MediaItem music, Map<String, Long> cacheGenres, long id){
		if(music == null || TextUtils.isEmpty(music.getGenre())){
			return false;
		}
		long genreId = 0;
		String genre = music.getGenre();
		if(cacheGenres.containsKey(genre)){
			genreId = cacheGenres.get(genre);				
		}else{
			Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "genres");
			ContentValues values = new ContentValues();
			values.put(Audio.Genres.NAME, genre);
			ContentResolver resolver = context.getContentResolver();
			Uri genreUri = resolver.insert(uri, values);
			genreId = ContentUris.parseId(genreUri);
			cacheGenres.put(genre,genreId);
		}
		
		Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "media", id + "", "genres");
		ContentValues values = new ContentValues();
		values.put(Audio.Genres.Members.GENRE_ID, genreId);
		values.put(Audio.Genres.Members.AUDIO_ID, id);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(uri, values);
		
		
		return true;
	}
	
	/**
	 * Re-queries the rows just inserted and pairs them with page items by position, so it relies
	 * on the query returning rows in page order. It only proceeds when the row count equals the
	 * item count. After linking every row it sends a thumbnail-update-finished broadcast and
	 * returns true; otherwise, or on a printed exception, it returns false.
	 */
	private boolean linkGenres(String ids, MediaPage metaJsonObject, Map<String, Long> cacheGenres) {
		if(TextUtils.isEmpty(ids) || TextUtils.isEmpty(deviceId)){
			return false;
		}
		
		List<MediaItem> items = metaJsonObject.getItems();
		int itemCount = items.size();
		if(itemCount <=0){
			return false;
		}		
		
		Cursor cursor = null;
		Uri uri = MediaStoreUris.buildUri(deviceId, "audio", "media");
		try{
			cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns._ID, AudioColumns.ALBUM_ID}, "item_id IN (" + ids + ")",
					null, null);
			
			if (cursor.moveToFirst()) {				
				int count = cursor.getCount();
				if(count >0 && count == itemCount){
					int idx = 0;
					do {
						MediaItem music = items.get(idx++);	
						long id = cursor.getLong(0);			
						linkGenre(music, cacheGenres, id);
					} while (cursor.moveToNext());
					
					SyncUtils.sendMediaBroadcast(context, true, 
							"media_thumbnail_update_finished", 
							mediaType, deviceId, -1L);	
					
					return true;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return false;		
	}
	
	
	
	/**
	 * Builds a query string with the device id, the URL-encoded id, type 0, a 200 by 200 size and
	 * the credentials for the auth mode; the other values are appended unencoded. For example,
	 * base "base/", media type music and id "a b" give
	 * "base/music/thumbnail?deviceid=...&id=a+b&type=0&width=200&height=200&token=...".
	 */
	public String buildThumbnailUrl(String id) {
		String link = this.serverUrl;
		link = this.useAccountAuth?this.accountServerUrl:this.serverUrl;
		if(link.endsWith("/")){
			link = link.substring(0, link.length()-1);
			Log.d("vvv", "___MusicSyncWorker____"+link);
		}		
		StringBuffer buffer = new StringBuffer(link);
		buffer.append(String.format("/%1$s/thumbnail", this.mediaType));	
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("deviceid", deviceId));
		params.add(new BasicNameValuePair("id", URLEncoder.encode(id)));
		params.add(new BasicNameValuePair("type", Integer.toString(0)));
		params.add(new BasicNameValuePair("width", Integer.toString(200)));
		params.add(new BasicNameValuePair("height", Integer.toString(200)));
		if(this.useAccountAuth){
			params.add(new BasicNameValuePair("lpsust", this.token));
			params.add(new BasicNameValuePair("lenovoId", this.accountId));
		}else{
			params.add(new BasicNameValuePair("token", this.token));
		}		
		
		if(params != null && params.size() > 0){
			buffer.append("?");
			for(BasicNameValuePair pair : params){
				buffer.append(pair.getName());
				buffer.append("=");
				buffer.append(pair.getValue());
				if(params.indexOf(pair) != params.size()-1){
					buffer.append("&");
				}
			}
		}
		
		return buffer.toString();
	}	
	
	
	
	@Override
	public void run(){
		this.sendActionBroadcast(context,
				"com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_BEGIN");

		boolean isNeedTo = false;
		int code = this.checkSyncNeeded();
		// Only STATUS_SYNC_NEEDED continues. STATUS_SYNCED sends the end broadcast and any other
		// code sends the failed broadcast; both then report status and return.
		if(code == STATUS_SYNC_NEEDED){
			isNeedTo = true;
		}else{
			if(code == STATUS_SYNCED){
				this.sendActionBroadcast(context,
						"com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_END");
				isNeedTo = false;
			}else{
				this.sendActionBroadcast(context,
						"com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_FAILED");
				isNeedTo = false;
			}
			
		}
		Log.e("***", "MusicSyncWorker  isNeedTo =  "+isNeedTo);
		if(!isNeedTo){
			listener.onStatus(this.deviceId, this.mediaType);					
			return;
		}
		this.sendActionBroadcast(context,
				"com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_BEGIN");	

		MediaSyncClient client = new MediaSyncClient(context, this.serverUrl, this.token, this.useAccountAuth);
		MediaPage metaObject = null;		
		try {
			Map<String, Long> cacheGenres = new HashMap<String, Long>();
			int offset = 0;
			// Both totals start at -1 so that the first page's total is captured; each is then
			// counted down by its page size after every page.
			int total = -1;
			int songTotal = -1;
			boolean okToSendBroadcast = false;
			boolean clearOldData = true;
			do{
				String url = "/collection/";
				metaObject = client.fetchPage(this.mediaType, this.deviceId, url,String.valueOf(offset),String.valueOf(this.pageCount));
				if(metaObject == null){
					break;
				}
				// Existing audio rows for the device are deleted only once a first page has
				// arrived, so a failed first fetch leaves the old data in place.
				if(clearOldData){
					SyncUtils.deleteMediaFor(context, this.deviceId, "audio");
					clearOldData = false;
				}
				if(total < 0){
					total = metaObject.getTotal();
				}				
				List<AlbumItem> albums = metaObject.getAlbums();
				int threshold = 10;
				int index = 0;
				for(AlbumItem album : albums){
					String albumId = album.getId();
					if(album.getCount() > 0){
						songTotal = -1;
						int songOffset = 0;
						boolean isFirst = true;
						do{
							// Song pages are fetched by the URL-encoded album id, paged by
							// pageSize, and songOffset advances by the number of items actually
							// returned.
							MediaPage songPage = client.fetchPage(this.mediaType, this.deviceId, URLEncoder.encode(album.getId()),String.valueOf(songOffset),String.valueOf(this.pageSize));
							if(songPage == null){
								break;
							}
							if(songTotal < 0){
								songTotal = songPage.getTotal();
							}
							String ids = this.insertSongs("media", songPage, album, albumId);
							if(index % threshold == 0){
								threshold *= 2;
							}
							// The sync-finish broadcast goes out once, right after the first song
							// page is stored; if no song page is ever stored, it is sent after the
							// loop instead.
							if(!okToSendBroadcast && !cancelled){
								SyncUtils.sendSyncFinish(context, this.deviceId, deviceName, mediaType, storagePath, useAccountAuth);
								okToSendBroadcast = true;
							}
							
							this.linkGenres(ids, songPage, cacheGenres);
							int size = songPage.getItems().size();
							songOffset += size;
							index += songOffset;
							// Song paging ends once songTotal is used up: a total of 30 with
							// pageSize 20 leaves 10 after one page and -10 after the second.
							songTotal -= this.pageSize;								
							
							if(isFirst){
								String localAlbumId = this.findAlbumId(ids, songPage);
								isFirst = false;
								// In a do-while, continue jumps to the loop condition, so later
								// pages of the album are still fetched.
								if(localAlbumId == null){
									// no album art yet: skip the end broadcast for this page
									continue;
								}
								this.insertAlbumArt(localAlbumId, albumId, songPage);
							}
							this.sendActionBroadcast(context,
									"com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_END");	
							onComplete();
						}while(songTotal > 0 && !cancelled);
						
					}
				}
				
				
				// For example, an album total of 45 with pageCount 20 counts down 45, 25, 5,
				// giving three album-page fetches.
				offset += metaObject.getAlbums().size();	
				total -= this.pageCount;					
			}while(total > 0 && !cancelled);
			// A cancelled run skips reporting the sync state and the fallback sync-finish
			// broadcast.
			if(!cancelled){		
				this.reportSyncState();
				if(!okToSendBroadcast){
					SyncUtils.sendSyncFinish(context, this.deviceId, deviceName, mediaType, storagePath, useAccountAuth);
				}
			}
			Log.i("AlbumName", "end Music");
								
		} catch (Exception exception) {			
			SyncUtils.reportError(exception, context, this.deviceId, this.mediaType);
		}			
		listener.onStatus(this.deviceId, this.mediaType);	
		this.sendActionBroadcast(context,
				"com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_END");
	}
}
