/*
 * Represents one local audio track copied from a media store row. The row comes either from a
 * cursor the caller has already positioned or from a query by id, and updateFromCursor later reads
 * the same columns again. Thumbnails come from LocalThumbLoader, which decodes the file at the
 * source URL at a size fixed by the target type. Without a source URL no image job is made.
 * getDetails, getContentUri and getLocalFileUri derive their output from the copied fields.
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
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.UpdateHelper;
import com.android.gallery3d.util.Utils;

import java.io.File;

public class LocalAudioTrack extends LocalMediaItem
{
	  static final MediaPath itemPath = MediaPath.fromString("/music_local/audio/media/item");
	  /**
	   * loadFromCursor and updateFromCursor read columns by position, so this order must match
	   * their indices 0 to 7.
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
	  
	/**
	 * The cursor must already point at a row; it is read here but neither moved nor closed.
	 */
	public LocalAudioTrack(MediaPath path, GalleryServices activity, Cursor cursor, String url) 
	{
		super(path, nextVersionNumber());
		this.activity = activity;
		this.sourceUrl = url;
		loadFromCursor(cursor);
	}
	  
	/**
	 * Queries the external audio table by id and throws if the cursor is null or empty; the cursor
	 * is closed in every case. sourceUrl stays null, so requestImage returns null for tracks built
	 * this way.
	 */
	public LocalAudioTrack(MediaPath path, GalleryServices activity, int id) 
	{
	    super(path, nextVersionNumber());
	    this.activity = activity;
	    Cursor cursor = queryById(activity.getContentResolver(), MediaUriHelper.resolve(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), PROJECTION, id);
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
	 * Maps target type 1 to 640 and type 2 to 200; any other type throws, which also makes the
	 * LocalThumbLoader constructor fail.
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
    
	private void loadFromCursor(Cursor cursor)
	{
		mediaId = cursor.getInt(0);
		title = cursor.getString(1);
		album = cursor.getString(2);
		artist = cursor.getString(3);
		composer = cursor.getString(4);
		durationMs = cursor.getLong(5);
		filePath = cursor.getString(6);
		fileSize = cursor.getLong(7);
	}		  
    
  public static class LocalThumbLoader extends CachedImageRequest 
  {
	  private String path;
	    LocalThumbLoader(GalleryServices app, MediaPath itemPath, int targetType,String path) 
	    {
	        super(app, itemPath, targetType, thumbSize(targetType));
	        this.path=path;        
	    }
     
	  @Override
	  public Bitmap decodeBitmap(DataCache.JobContext jc, int targetType) 
	  {
			  BitmapFactory.Options options = new BitmapFactory.Options();
			  options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		      // Decodes in ARGB_8888 from the path given at construction, at the size for the
		      // requested target type.
		      return BitmapDecoder.decodeThumbnail(jc, path, options, thumbSize(targetType));
	      }
    }
  
  @Override
    public DataCache.Job<Bitmap> requestImage(int targetType)
    {
	    if(sourceUrl==null) return null;
	    return new LocalThumbLoader(activity, path, targetType,sourceUrl);
    }
    
  @Override
  public DataCache.Job<BitmapRegionDecoder> requestLargeImage() 
  {
	Log.d("***", "MusicLocalTrack  requestLargeImage");
    return null;
  }

  /**
   * Every column passes through the same helper in PROJECTION order, and the helper's isUpdated
   * result is returned.
   */
  @Override
  protected boolean updateFromCursor(Cursor cursor) 
  {
    UpdateHelper update = new UpdateHelper();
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

    // Duration is shown in whole seconds: 185400 ms becomes 185 before formatting, and zero or
    // negative durations add no entry.
    long duration = durationMs;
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
	    // Starts from a fixed base mask, adds one flag when the mime type is supported and another
	    // when latitude or longitude is nonzero.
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
    // Appends the media id as a path segment, so id 42 gives the external audio URI followed by
    // /42.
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
	  File file = new File(filePath);
	  return Uri.fromFile(file);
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
  
  private boolean dirty = false;
}
