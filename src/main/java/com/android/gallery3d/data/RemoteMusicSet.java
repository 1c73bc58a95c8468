package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.service.mediastore.MediaStoreUris;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Songs of a remote device in the sync engine's store (&lt;deviceId&gt;/audio/media). With grouping
 * columns left, its sub sets are the groups of the first one (albums by album_id, artists by
 * artist; the child path segment is "_" + the encoded value); without, its items are the songs,
 * by title, as RemoteAudioTracks carrying their album art url.
 */
public class RemoteMusicSet extends MediaSet {
    private final GalleryServices app;
    private final String deviceId;
    private final Uri songsUri;
    private final String[] groupBy;
    private final String selection;
    private final String[] args;
    private final ChangeNotifier notifier;
    private String name;
    private ArrayList<MediaSet> groups = new ArrayList<MediaSet>();
    private int cachedCount = -1;

    RemoteMusicSet(MediaPath path, GalleryServices app, String deviceId, String[] groupBy,
            String selection, String[] args, String name) {
        super(path, nextVersionNumber());
        this.app = app;
        this.deviceId = deviceId;
        this.groupBy = groupBy;
        this.selection = selection;
        this.args = args;
        this.name = name;
        songsUri = MediaStoreUris.buildUri(deviceId, "audio", "media");
        notifier = new ChangeNotifier(this, songsUri, app);
    }

    /** The column shown as the name of a group of column. */
    private static String nameColumn(String column) {
        return "album_id".equals(column) ? "album" : column;
    }

    static String segmentOf(String value) {
        return "_" + Uri.encode(value);
    }

    static String valueOf(String segment) {
        return Uri.decode(segment.substring(1));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized long getDataVersion() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            cachedCount = -1;
            if (groupBy.length > 0)
                groups = loadGroups();
        }
        return dataVersion;
    }

    @Override
    public long reload() {
        return getDataVersion();
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return groups.size();
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        return groups.get(index);
    }

    private ArrayList<MediaSet> loadGroups() {
        ArrayList<MediaSet> result = new ArrayList<MediaSet>();
        String column = groupBy[0];
        String nameColumn = nameColumn(column);
        Cursor cursor = app.getContentResolver().query(songsUri,
                new String[]{"CAST(IFNULL(" + column + ",'') AS TEXT)", nameColumn}, selection, args, nameColumn);
        if (cursor == null)
            return result;
        LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
        try {
            while (cursor.moveToNext()) {
                if (!names.containsKey(cursor.getString(0)))
                    names.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        DataManager dataManager = app.getDataManager();
        String[] rest = Arrays.copyOfRange(groupBy, 1, groupBy.length);
        String childSelection = (selection == null ? "" : selection + " AND ")
                + "CAST(IFNULL(" + column + ",'') AS TEXT) = ?";
        for (Map.Entry<String, String> entry : names.entrySet()) {
            MediaPath childPath = path.getChild(segmentOf(entry.getKey()));
            MediaSet group = (MediaSet) dataManager.getMediaObject(childPath);
            if (group == null) {
                String[] childArgs = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
                childArgs[childArgs.length - 1] = entry.getKey();
                group = new RemoteMusicSet(childPath, app, deviceId, rest, childSelection,
                        childArgs, entry.getValue());
            }
            result.add(group);
        }
        return result;
    }

    @Override
    public synchronized int getMediaItemCount() {
        if (groupBy.length > 0)
            return 0;
        if (cachedCount == -1) {
            Cursor cursor = app.getContentResolver().query(songsUri, new String[]{"count(*)"},
                    selection, args, null);
            if (cursor == null)
                return 0;
            try {
                cachedCount = cursor.moveToNext() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
            }
        }
        return cachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        if (groupBy.length > 0)
            return list;
        HashMap<Long, String> art = loadAlbumArt();
        String[] projection = Arrays.copyOf(RemoteAudioTrack.PROJECTION,
                RemoteAudioTrack.PROJECTION.length + 1);
        projection[projection.length - 1] = "album_id";
        Cursor cursor = app.getContentResolver().query(songsUri, projection, selection, args,
                "title, _id");
        if (cursor == null)
            return list;
        DataManager dataManager = app.getDataManager();
        try {
            if (start > 0 && !cursor.moveToPosition(start - 1))
                return list;
            while (list.size() < count && cursor.moveToNext()) {
                MediaPath itemPath = RemoteAudioTrack.itemPath.getChild(cursor.getInt(0));
                LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(itemPath);
                if (item == null)
                    item = new RemoteAudioTrack(itemPath, app, cursor,
                            art.get(cursor.getLong(projection.length - 1)));
                else
                    item.refreshFromCursor(cursor);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The album art urls the sync engine stored, by album_id. */
    private HashMap<Long, String> loadAlbumArt() {
        HashMap<Long, String> art = new HashMap<Long, String>();
        Cursor cursor = app.getContentResolver().query(
                MediaStoreUris.buildUri(deviceId, "audio", "albumart"),
                new String[]{"album_id", "_data"}, null, null, null);
        if (cursor == null)
            return art;
        try {
            while (cursor.moveToNext())
                art.put(cursor.getLong(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
        return art;
    }
}
