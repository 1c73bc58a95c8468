/*
 * Media set listing the albums of one audio artist. reload asks a change notifier on the albums
 * content uri, and only when it is dirty does it query that uri. Each returned id becomes a child
 * set through the data manager: an already registered object is reused, otherwise a new LocalAlbum
 * is tagged with this artist's name. Every child is then reloaded. getSubMediaSet and
 * getSubMediaSetCount read the list from the last successful reload, which is empty before the
 * first.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

public class LocalArtistAlbumSet extends MediaSet {
	private static final Uri ARTIST_URI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	private ArrayList<MediaSet> children;
	private Uri albumsUri = null;
	private GalleryServices activity;
	private final ChangeNotifier reloadHelper;
	private final int artistType;
	private final int mediaType;
	private final String artistName;
	private final String[] projection;

	/**
	 * Accepts paths with at least three segments whose segment at index 1 is audio, and returns
	 * type code 8, the only type createChild builds.
	 */
	private static int checkPath(MediaPath path) {
		String segment[] = path.split();
		if (segment.length < 3)
			throw new IllegalArgumentException(path.toString());
		if (!"audio".equals(segment[1]))
			throw new IllegalArgumentException(path.toString());
		return 8;
	}

	public LocalArtistAlbumSet(MediaPath path, GalleryServices activity, int mediaType) {
		this(path, activity, mediaType, ArtistNameResolver.resolve(activity
				.getContentResolver(), mediaType));
	}

	public LocalArtistAlbumSet(MediaPath path, GalleryServices activity, int mediaType, String artistName) {
		super(path, nextVersionNumber());
		children = new ArrayList<MediaSet>();
		this.activity = activity;
		artistType = checkPath(path);
		this.mediaType = mediaType;
		this.artistName = artistName;
		albumsUri = MediaStore.Audio.Artists.Albums.getContentUri("external",	this.mediaType);
		albumsUri = MediaUriHelper.resolve(albumsUri);
		this.projection = LocalAlbum.PROJECTION;
		reloadHelper = new ChangeNotifier(this, albumsUri, activity);
	}

	/**
	 * The registered object for the child path is tried first, so one id keeps a single set across
	 * reloads; only type 8 can build a new LocalAlbum, and any other type throws.
	 */
	private MediaSet createChild(DataManager dataManager, int type, MediaPath rootPath,	int index) {
		MediaPath childPath = rootPath.getChild(index);
		MediaObject mediaObject = dataManager.getMediaObject(childPath);
		MediaSet childSet;

		if (mediaObject != null) {
			childSet = (MediaSet) mediaObject;
		} else {
			switch (type) {
			case 8:
				childSet = new LocalAlbum(childPath, activity, index, getMediaType());
				((LocalAlbum) childSet).setArtist(getArtistName());
				break;
			default:
				throw new IllegalArgumentException(String.valueOf(type));
			}
		}
		return childSet;
	}

	/**
	 * The array is sized from getCount before iterating, and the cursor is closed in finally even
	 * if a read throws, so callers must not use the cursor afterwards.
	 */
	private int[] readIds(Cursor cursor) {
		int[] ids = new int[cursor.getCount()];
		int i = 0;
		try {
			while (cursor.moveToNext()) {
				ids[i++] = cursor.getInt(0); // _id must be in the first column
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	@Override
	public MediaSet getSubMediaSet(int index) {
		return children.get(index);
	}

	@Override
	public String getName() {
		return artistName;
	}

	@Override
	public int getSubMediaSetCount() {
		return children.size();
	}

	@Override
	public long reload() {
		Log.i("jdoe", "LocalArtist reload() called");
		// When the notifier is not dirty, the old version and children are kept, so repeated calls
		// run no query.
		if (reloadHelper.isDirty()) {
			dataVersion = nextVersionNumber();
			children = loadAlbums();
		}

		return dataVersion;
	}

	public int getMediaType() {
		return mediaType;
	}

	protected ArrayList<MediaSet> loadAlbums() {
		Uri uri = albumsUri.buildUpon().appendQueryParameter("distinct", "true").build();
		Utils.warnIfOnRenderThread();
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		ArrayList<MediaSet> subSets = null;

		// A missing cursor gives an empty list rather than null, so getSubMediaSetCount returns 0.
		if (cursor == null) {
			Log.e("AritistAlbumSet",	"cannot open local database: " + uri);
			subSets = new ArrayList<MediaSet>();
		} else {
			int[] ids = readIds(cursor);
			subSets = new ArrayList<MediaSet>();
			DataManager dataManager = activity.getDataManager();
			for (int id : ids)
				subSets.add(createChild(dataManager, artistType, path, id));

			// Each child is reloaded before the list is returned, so its contents are loaded by
			// the time reload assigns the list.
			int n = subSets.size();
			for (int i = 0; i < n; i++) {
				subSets.get(i).reload();
			    Log.i("reload","&&&&&&&&&&&&&&&&&&&&&&&&&&localArtist reload called");
			}
		}

		return subSets;
	}

	public String getArtistName() {
		return artistName;
	}
}
