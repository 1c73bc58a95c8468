/*
 * Holds an audio track row with the same columns and cursor handling as the local track, but
 * chooses how to load its image from the source URL. A URL starting with http yields a
 * RemoteImageFetcher, which checks the image cache, downloads on a miss and caches the decoded
 * bytes. Any other URL goes to RemoteThumbLoader for a local decode. setSourceUrl can change that
 * choice for later requests.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.FormatUtils;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.UpdateHelper;
import com.android.gallery3d.util.Utils;

import java.net.URI;
import java.net.URL;

/**
 * Represents an audio track whose image may be fetched over HTTP.
 */
public class RemoteAudioTrack extends LocalMediaItem
{
	  public static MediaPath itemPath = MediaPath.fromString("/music_remote/audio/media/item");
	  /**
	   * Column order must match the indices 0 to 7 read by loadFromCursor and updateFromCursor.
	   */
	  public static final String[] PROJECTION = {"_id",
		    "title",
		    "album",
		    "artist",
		    "composer",
		    "duration",
		    "_data",
		    "_size"
		    };
	  
	  private int mediaId;
	  private String title;
	  private String album;
	  private String artist;
	  private String composer;
	  private long   durationMs;
	  private String filePath;
	  public  int	 trackNumber;
	  
	  @Override
	  public int getTrackNumber() {
		return trackNumber;
	  }
	  
	public RemoteAudioTrack(MediaPath path, GalleryServices activity, Cursor cursor, String url) 
	{
		super(path, nextVersionNumber());
		this.activity = activity;
		this.sourceUrl = url;
		loadFromCursor(cursor);
	}
	  
	/**
	 * Looks the id up in the URI from GallerySettings; a null cursor or no matching row throws,
	 * and the cursor is closed in either outcome.
	 */
	public RemoteAudioTrack(MediaPath path, GalleryServices activity, int id) 
	{
	    super(path, nextVersionNumber());
	    this.activity = activity;
	    Cursor cursor = queryById(activity.getContentResolver(), GallerySettings.getAudioMediaUri(), PROJECTION, id);

	    if (cursor == null)
	    	throw new RuntimeException("cannot get cursor for: " + path);
	    
	    try 
	    {
	      if (cursor.moveToNext()) 
		  {
	        loadFromCursor(cursor);
	      } 
		  else 
		  {
	        throw new RuntimeException("cannot find data for: " + path);
	      }
	    } 
		finally 
		{
	      cursor.close();
	    }
	}
	  
		private Cursor queryById(ContentResolver resolver, Uri uri, String[] projection, int id) 
		{
		    return resolver.query(uri,
		        projection,
		        "_id=?",
		        new String[] {String.valueOf(id)},
		        null);
		}
			
	  private final GalleryServices activity ;
		
	/**
	 * Type 1 gives 640 and type 2 gives 200; other types throw, including from the
	 * RemoteThumbLoader constructor.
	 */
	static int thumbSize(int targetType) 
	{
		int thumbSize = -1 ;
		switch (targetType) 
		{
			case 1: 
			{
				thumbSize = 640 ;
				break;
			}
			case 2: 
			{
				thumbSize = 200;
				break;
			}
			default: 
			{
				throw new RuntimeException("should only request thumb/microthumb from cache");
			}
		}
		return thumbSize;
	}
    private String label=null;
    private boolean dirty = false;
    
	private void loadFromCursor(Cursor cursor){
		mediaId = cursor.getInt(0);
		title = cursor.getString(1);
		album = cursor.getString(2);
		artist = cursor.getString(3);
		composer = cursor.getString(4);
		durationMs = cursor.getLong(5);
		filePath = cursor.getString(6);
		fileSize = cursor.getLong(7);
	}		  
    
  public static class RemoteThumbLoader extends CachedImageRequest 
  {
	  private String path;
	    RemoteThumbLoader(GalleryServices app, MediaPath itemPath, int targetType,String path) 
	    {
	        super(app, itemPath, targetType, thumbSize(targetType));
	        this.path=path;        
	    }
     
	  /**
	   * Decodes the stored path in ARGB_8888 at the size for the target type.
	   */
	  @Override
	  public Bitmap decodeBitmap(DataCache.JobContext jc, int targetType) 
	  {
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		      return BitmapDecoder.decodeThumbnail(jc, path, options, thumbSize(targetType));
	  }
  }
  
  /**
   * This only affects later requestImage calls; jobs already created keep the URL they were given.
   */
  public void setSourceUrl(String url){
	  sourceUrl = url;
  }
  
  private class RemoteImageFetcher implements DataCache.Job<Bitmap> 
  {
        private MediaPath itemPath;
        private String url;
        private final int targetSize;
        
        public RemoteImageFetcher(MediaPath itemPath, int targetType,String url){
            this.itemPath = itemPath;
            this.targetSize = targetType;
            this.url = url;
        }
        
        // Yields null when the address cannot be parsed.
        private URL toUrl(int size)
        {
        	// Any parse failure is logged and yields null, which is then passed on to
        	// Downloader.download.
        	URL url = null ;
        	try
        	{
        		url = new URI(this.url).toURL();
        	}
        	catch (Exception e) 
        	{
        		Log.w("***", "cannot parse url " + this.url + ": " + e);
			} 
        	return url ;
        }
        
        @Override
        public Bitmap run(DataCache.JobContext jc){
            Bitmap bitmap = null ;
            // The cache lookup comes first and is keyed by item path and targetSize, the same key
            // putImageData uses below.
            ImageCacheService cache = activity.getImageCacheService();
            ImageCacheService.ImageData item =
                    cache.getImageData(itemPath, targetSize);
            if (jc.isCancelled()) return null;
            if (item != null) 
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Cached bytes start at item.offset, so only the bytes after it are decoded.
                bitmap = BitmapDecoder.decode(
                        jc, item.data, item.offset, item.data.length - item.offset, options);
            } else if(jc.setMode(DataCache.MODE_NETWORK)){
                byte[] data = Downloader.download(activity.getAppContext(), jc, toUrl(targetSize));
                // Decoding happens only after switching back to CPU mode; if that switch fails,
                // the downloaded bytes are dropped.
                if(jc.setMode(DataCache.MODE_CPU)){
                    if(data == null){
                        Log.w("***", "download failed " + url);
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapDecoder.decode(jc, data, options);
                        // Bytes are cached only when they decoded to a bitmap and the job was not
                        // cancelled; a cancelled job returns null even when a bitmap was decoded.
                        if(bitmap != null && !jc.isCancelled()){
                            cache.putImageData(itemPath, targetSize, data);
                        } else {
                            bitmap = null;
                        }
                    }
                }
            }
            return bitmap;
        }
    }
   
    
  @Override
    public DataCache.Job<Bitmap> requestImage(int targetType)
    {   
    	// startsWith("http") also matches https; a null URL or any other prefix, such as a file
    	// path, uses the local thumbnail loader.
    	if (sourceUrl != null && sourceUrl.startsWith("http")){
    		return new RemoteImageFetcher(path, targetType, sourceUrl);
    	}
    	return new RemoteThumbLoader(activity, path, targetType,sourceUrl);
    }
    
  @Override
  public DataCache.Job<BitmapRegionDecoder> requestLargeImage() 
  {
    return null;
  }

  @Override
  protected boolean updateFromCursor(Cursor cursor) 
  {
    UpdateHelper update = new UpdateHelper();
    // Reads every column again through one helper and returns the helper's isUpdated result.
    mediaId = update.update(mediaId, cursor.getInt(0));
    title = update.update(title, cursor.getString(1));
    album = update.update(album, cursor.getString(2));
    artist = update.update(artist, cursor.getString(3));
    composer = update.update(composer, cursor.getString(4));
    durationMs = update.update(durationMs, cursor.getLong(5));
    filePath = update.update(filePath, cursor.getString(6));
    fileSize = update.update(fileSize, cursor.getLong(7));
    return update.isUpdated();
  }

  @Override
  public String getName()
  {
	return title;
  }

  @Override
  public MediaDetails getDetails() 
  {
    MediaDetails details = super.getDetails();
    // 1: title
    details.addDetail(1, title);

    long duration = durationMs;
    // Milliseconds become whole seconds, so 185400 gives 185; zero or negative durations add
    // nothing.
    if (duration > 0) {
      duration = duration / 1000L;
      // 8: duration
      details.addDetail(8,
          Utils.formatDuration(activity.getAppContext(), (int)duration));
    }
    return details;
  }

    @Override
    public int getSupportedOperations() {
	    // Base mask plus one flag for a supported mime type and one when the location is nonzero.
	    int operation = 0x62f;

	    if (FormatUtils.isSupported(mimeType)) {
	      operation |= 0x40;
	    }

	    if (Utils.eitherNonZero(latitude, longitude)) {
	      operation |= 0x10;
	    }

	    return operation;
    }
  
  @Override
  public Uri getContentUri() 
  {
    Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    return baseUri.buildUpon().appendPath(String.valueOf(mediaId)).build();
  }
  
  @Override
  public String getFilePath()
  {
	  return filePath;
  }

  @Override
  public Uri getLocalFileUri()
  {
	  // Parses filePath as a URI string instead of wrapping it as a file, so a value that already
	  // has a scheme keeps it.
	  return Uri.parse(filePath);
  }
  
  @Override
  public int getMediaType() 
  {
    return 8;
  }
  
	private String sourceUrl;
	public  String getSourceUrl(){
		return sourceUrl;
	}
}
