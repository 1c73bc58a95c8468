/*
 * Builds the artist sets for local audio from the artists content URI. Rows are deduplicated by
 * artist id, the unknown-artist and various-artists entries are placed first, and the rest are
 * sorted by name. Each key becomes a child set through createChild, which reuses any object the
 * DataManager already holds for that path. The ChangeNotifier only decides whether the version
 * number advances, while the query itself runs on every reload.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.ArtistIds;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class LocalArtistSet extends MediaSet 
{  
  public static final MediaPath artistsPath = MediaPath.fromString("/music_local/audio/artists");
  private static Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
  /**
   * Column order matters, because readArtists reads the id from index 0 and the name from index 1.
   */
  private static final String[] projection = {
    MediaStore.Audio.Media._ID,
    MediaStore.Audio.Media.ARTIST
  };
  
  private GalleryServices activity;
  private final ChangeNotifier changeTracker;
  private final int mediaType;
  private ArrayList<MediaSet> artists = new ArrayList<MediaSet>();

  public LocalArtistSet(MediaPath path, GalleryServices activity) 
  {
    super(path, nextVersionNumber());
    this.activity = activity;
    mediaType = parseMediaType(path) ;
    artistsUri = GallerySettings.getArtistsUri();
    changeTracker = new ChangeNotifier(this, GallerySettings.getAudioMediaUri(), activity) ;
  }

  private static int parseMediaType(MediaPath path) 
  {
    String[] segment = path.split();
    if (segment.length < 3)
    	throw new IllegalArgumentException(path.toString());
	// The path needs at least three segments, and the second must be "audio"; the returned value
	// selects the ArtistTrackSet branch in createChild.
	if ("audio".equals(segment[1]))
		return 8;
	throw new IllegalArgumentException(path.toString());
  }

  /**
   * Identity is the id alone, so two rows with the same id but different names count as one key;
   * the name is never compared and is stored as empty instead of null.
   */
  static class ArtistKey 
  {
    public int artistId;
    public String name;

    public ArtistKey(int id, String name) 
	{
      artistId = id;
      this.name = Utils.nullToEmpty(name);
    }

    @Override
    public boolean equals(Object object) 
	{
      if (!(object instanceof ArtistKey)) return false;
      ArtistKey other = (ArtistKey) object;
      return this.artistId == other.artistId;
    }

    @Override
    public int hashCode() 
	{
      return artistId;
    }
  }

  private static int indexOfId(ArtistKey[] data, int id) 
  {
    for (int i = 0, n = data.length; i < n; ++i) 
	{
      if (data[i].artistId == id) return i;
    }
    return -1;
  }
  
  private MediaSet createChild(DataManager dataManager, int mediaType, MediaPath base, int id, String name) 
  {
    MediaPath childPath = base.getChildPath(id);
    MediaObject object = dataManager.getMediaObject(childPath);
	// A child the DataManager already knows is returned as is, so repeated reloads keep the same
	// set objects.
	if(object != null)
		return (MediaSet)object ;
	switch (mediaType) 
	{
      case 8: 
	  {
        object = new ArtistTrackSet(childPath, activity, id, name);
        break;
      }
	  default: 
	  {
        throw new IllegalArgumentException(String.valueOf(mediaType));
      }
    }
    return (MediaSet) object;
  }
  
  private ArtistKey[] readArtists(Cursor cursor) 
  {
    // HashSet.add keeps the existing element, so a duplicate id keeps the name of the first row
    // read; the cursor is closed even if reading throws.
    HashSet<ArtistKey> set = new HashSet<ArtistKey>();
    try 
	{
      while (cursor.moveToNext()) 
	  {
        set.add(new ArtistKey(cursor.getInt(0), cursor.getString(1)));
	 }
    } 
	finally 
	{
      cursor.close();
    }

    return set.toArray(new ArtistKey[set.size()]);
  }

  @Override
  public MediaSet getItem(int index)
  {
    return artists.get(index);
  }

  @Override
  public String getName() 
  {
    return "LocalArtist";
  }

  @Override
  public int getItemCount()
  {
    return artists.size();
  }

  @Override
  public long reload() 
  {
    // Only the version bump depends on the tracker; the artist list is queried again every time.
    if (changeTracker.isDirty()) dataVersion = nextVersionNumber();
    artists = queryArtists();
    return dataVersion;
  }

  // The returned array will not contain NULL.
  protected ArrayList<MediaSet> queryArtists() 
  {
    Uri uri = artistsUri.buildUpon()
    		.appendQueryParameter("distinct", "true").build()
    		;
    Utils.warnIfOnRenderThread();
    Cursor cursor = activity.getContentResolver()
    		.query(uri, projection, null, null, null);
    
    if (cursor == null) 
	{
      Logger2.warn("LocalArtist", "cannot open local database: " + uri);
      return new ArrayList<MediaSet>();
    } 
	else
	{
      ArtistKey[] data = readArtists(cursor);
      int offset = 0;
      int index = indexOfId(data, ArtistIds.UNKNOWN_ARTIST_ID);
      if (index != -1) 
	  {
        // Example: ids [A, Unknown, B, Various] become [Unknown, A, B, Various] with offset 1,
        // then [Unknown, Various, B, A] with offset 2, so only B and A are sorted by name.
        Utils.swap(data, index, offset++);//move to first position
      }
      index = indexOfId(data, ArtistIds.VARIOUS_ARTISTS_ID);
      if (index != -1) 
	  {
        Utils.swap(data, index, offset++);//move to next free position at the front
      }
      Arrays.sort(data, offset, data.length, new ArtistNameComparator(this));

      ArrayList<MediaSet> result = new ArrayList<MediaSet>();
      DataManager dataManager = activity.getDataManager();
      for (ArtistKey k : data) 
	  {
        result.add(createChild(dataManager, mediaType, path, k.artistId, k.name));
      }      
      for(int i=0,n = result.size();i<n;i++)
		result.get(i).reload();
      return result;
    }
  }

}
