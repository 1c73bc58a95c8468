/*
 * Top-level set of local audio artists. loadArtists queries the artists uri and collapses rows
 * that share an id. It moves the unknown-artist entry and then the various-artists entry to the
 * front, sorts the rest by name and then id, and makes each entry a LocalArtistAlbumSet child. An
 * existing registered child is reused, and each child is reloaded at once. A change notifier on
 * the audio media uri only decides whether the version advances; the list is rebuilt on every
 * reload.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.ArtistIds;
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class LocalArtistSet2 extends MediaSet {
	public final static MediaPath ARTISTS_PATH = MediaPath
			.fromString("/music_local/audio/artists");
	private final int artistType;
	private final ChangeNotifier reloadHelper;
	private ArrayList<MediaSet> artists;
	private GalleryServices activity;
	/**
	 * Static and reassigned by each constructor, so all instances share whatever uri was resolved
	 * last.
	 */
	private static Uri artistsUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

	private static final String[] ARTIST_PROJECTION = { BaseColumns._ID,
			MediaStore.Audio.Artists.ARTIST, };

	/**
	 * Same check as the album set: at least three segments, with audio at index 1, yielding type
	 * 8.
	 */
	private static int checkPath(MediaPath path) {
		String segment[] = path.split();
		if (segment.length < 3)
			throw new IllegalArgumentException(path.toString());
		if (!"audio".equals(segment[1]))
			throw new IllegalArgumentException(path.toString());
		return 8;
	}

	/**
	 * Linear scan that returns the first position whose id matches, or -1 when no entry has it.
	 */
	private static int indexOfId(ArtistEntry[] entries, int targetId) {
		int n = entries.length;
		for (int i = 0; i < n; ++i) {
			if (entries[i].artistId == targetId)
				return i;
		}
		return -1;
	}

	public LocalArtistSet2(MediaPath path, GalleryServices activity) {
		super(path, nextVersionNumber());
		artists = new ArrayList<MediaSet>();
		this.activity = activity;
		artistType = checkPath(path);
		artistsUri = MediaUriHelper.resolve(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
		Uri uri = MediaUriHelper.resolve(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		// The notifier watches the audio media uri rather than the artists uri, so any track
		// change marks this set dirty.
		reloadHelper = new ChangeNotifier(this, uri, activity);
	}

	/**
	 * A child registered under the artist id is reused; otherwise type 8 builds a
	 * LocalArtistAlbumSet with the id and name, and other types throw.
	 */
	private MediaSet createChild(DataManager dm, int type, MediaPath rootPath,
			int index, String name) {
		MediaPath childPath = rootPath.getChild(index);
		MediaObject mediaObject = dm.getMediaObject(childPath);
		MediaSet childSet;

		if (mediaObject != null) {
			childSet = (MediaSet) mediaObject;
		} else {
			switch (type) {
			case 8:
				childSet = new LocalArtistAlbumSet(childPath, activity, index, name);
				break;
			default:
				throw new IllegalArgumentException(String.valueOf(type));
			}
		}

		return childSet;
	}

	private ArtistEntry[] readArtists(Cursor cursor) {
		// The HashSet deduplicates by id alone, and add keeps the first entry, so of two rows with
		// the same id the first row's name wins. The array order is arbitrary until loadArtists
		// sorts it.
		HashSet<ArtistEntry> artist = new HashSet<ArtistEntry>();
		try {
			while (cursor.moveToNext())
				artist.add(new ArtistEntry(cursor.getInt(0), cursor.getString(1)));
		} finally {
			cursor.close();
		}

		return artist.toArray(new ArtistEntry[artist.size()]);
	}

	@Override
	public MediaSet getSubMediaSet(int index) {
		return artists.get(index);
	}

	@Override
	public String getName() {
		return "LocalArtist";
	}

	@Override
	public int getSubMediaSetCount() {
		Log.i("load", "*************************mArtists.size()" + artists.size());
		return artists.size();
	}

	@Override
	public long reload() {
		if (reloadHelper.isDirty())
			dataVersion = nextVersionNumber();

		artists = loadArtists();
		return dataVersion;
	}

	protected ArrayList<MediaSet> loadArtists() {
		Uri uri = artistsUri.buildUpon().appendQueryParameter("distinct","true").build();
		Utils.warnIfOnRenderThread();
		Cursor cursor = activity.getContentResolver().query(uri,ARTIST_PROJECTION,null, null, null);
		ArrayList<MediaSet> result = null;

		if (cursor == null) {
			Log.e("LocalArtist","cannot open local database: " + uri);
			result = new ArrayList<MediaSet>();
		} else {
			ArtistEntry entries[] = readArtists(cursor);
			// index counts the entries pinned to the front, and the sort starts after them. For
			// example, with both special ids present, slot 0 holds unknown, slot 1 holds various,
			// and only 2 onward is sorted. With just various present, it lands in slot 0.
			int index = 0;
			int found;
			if ((found = indexOfId(entries,
					ArtistIds.UNKNOWN_ARTIST_ID)) != -1) {
				Utils.swap(entries, found, 0);
				++index;
			}

			if ((found = indexOfId(entries,
					ArtistIds.VARIOUS_ARTISTS_ID)) != -1) {
				Utils.swap(entries, found, index);
				++index;
			}

			// Arrays.sort over a range touches only that slice, so the pinned entries keep their
			// places.
			Arrays.sort(entries, index, entries.length,	new ArtistNameComparator(this));

			result = new ArrayList<MediaSet>();
			DataManager dataManager = activity.getDataManager();
			for (ArtistEntry item : entries)
				result.add(createChild(dataManager, artistType, path, item.artistId, item.artistName));

			int n = result.size();
			for (int i = 0; i < n; i++) {
				Log.i("reload","&&&&&&&&&&&&&&&&&&&&&&&&&&localArtistset reload called");
				 result.get(i).reload();
			}
		}

		return result;
	}

	/**
	 * Row holder whose identity is the id alone: equals and hashCode ignore the name, so the name
	 * never affects deduplication.
	 */
	static class ArtistEntry {
		public int artistId;
		public String artistName;

		public ArtistEntry(int id, String name) {
			this.artistId = id;
			this.artistName = Utils.nullToEmpty(name);
		}

		@Override
		public boolean equals(Object object) {
			boolean result = false;

			if (!(object instanceof ArtistEntry)) {
				result = false;
			} else {
				ArtistEntry e = (ArtistEntry) object;
				result = this.artistId == e.artistId;
			}

			return result;
		}

		@Override
		public int hashCode() {
			return this.artistId;
		}
	}
}
