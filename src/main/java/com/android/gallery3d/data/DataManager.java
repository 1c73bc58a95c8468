package com.android.gallery3d.data;

import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.android.gallery3d.app.GalleryServices;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Finds the media object of a path: objects made before are kept by their path, new ones are
 * made by the root set that the first segment names.
 */
public class DataManager {
    private final GalleryServices app;
    private final HashMap<String, RootSet> roots = new HashMap<String, RootSet>();
    private HandlerThread backgroundThread;
    private final WeakHashMap<ChangeNotifier, Object> notifiers = new WeakHashMap<ChangeNotifier, Object>();
    private boolean paused;

    public DataManager(GalleryServices app) {
        this.app = app;
    }

    public synchronized void initialize() {
        if (!roots.isEmpty())
            return;
        // paths are process-wide: objects another data manager made are not this one's
        MediaPath.clearObjects();
        addRoot(new LocalMusicSource(app));
        addRoot(new FileRemoteAlbumSet(app));
        addRoot(new LocalFileSet(app));
        addRoot(new ImageSource(app, "local"));
        addRoot(new ImageSource(app, "remote"));
        addRoot(new ClusterSource(app));
        addRoot(new RemoteMusicSource(app));
        addRoot(new FilterMediaSet(app));
    }

    private void addRoot(RootSet root) {
        roots.put(root.getPrefix(), root);
    }

    synchronized void track(ChangeNotifier notifier) {
        notifiers.put(notifier, null);
        if (paused)
            notifier.stop();
    }

    /** Stops watching the media store while the gallery is not shown. */
    public synchronized void pause() {
        paused = true;
        for (ChangeNotifier notifier : notifiers.keySet())
            notifier.stop();
    }

    /** Watches again; sets that may have changed meanwhile tell their listeners. */
    public synchronized void resume() {
        if (!paused)
            return;
        paused = false;
        for (ChangeNotifier notifier : notifiers.keySet().toArray(new ChangeNotifier[0]))
            notifier.start();
    }

    /** The object made before for path, or null. */
    public MediaObject getMediaObject(MediaPath path) {
        return path.getObject();
    }

    /** The set of path, made by its root set when it does not exist yet. */
    public MediaSet getMediaSet(String path) {
        return (MediaSet) getOrCreateMediaObject(MediaPath.fromString(path));
    }

    public MediaSet getMediaSet(MediaPath path) {
        return (MediaSet) getOrCreateMediaObject(path);
    }

    /** The sets of "{path1,path2,...}", or of a single path. */
    public MediaSet[] getMediaSets(String sequence) {
        String[] paths = sequence.startsWith("{") ? MediaPath.splitSequence(sequence)
                : new String[]{sequence};
        MediaSet[] sets = new MediaSet[paths.length];
        for (int i = 0; i < paths.length; i++)
            sets[i] = getMediaSet(paths[i]);
        return sets;
    }

    /** The object of path, made by its root set when it does not exist yet. */
    public synchronized MediaObject getOrCreateMediaObject(MediaPath path) {
        MediaObject object = path.getObject();
        if (object != null)
            return object;
        RootSet root = roots.get(path.getPrefix());
        if (root == null)
            throw new RuntimeException("no root set for: " + path);
        return root.getSubMediaObject(path);
    }

    /**
     * The top set of a kind: bit 1 images, bit 2 videos (both: all); 4 asks for this device only.
     * 5 gives "/local/image".
     */
    public String getTopSetPath(int typeBits) {
        switch (typeBits & 3) {
            case 1:
                return "/local/image";
            case 2:
                return "/local/video";
            default:
                return "/local/all";
        }
    }

    /**
     * The path of a media store item uri (content://media/external/images/media/5 gives
     * "/local/image/item/5"), or null for another uri.
     */
    public MediaPath findPathByUri(Uri uri) {
        List<String> segments = uri == null ? null : uri.getPathSegments();
        if (segments == null || !"media".equals(uri.getAuthority()) || segments.size() != 4
                || !"media".equals(segments.get(2)))
            return null;
        String kind = segments.get(1);
        String id = segments.get(3);
        if ("images".equals(kind))
            return MediaPath.fromString("/local/image/item/" + id);
        if ("video".equals(kind))
            return MediaPath.fromString("/local/video/item/" + id);
        if ("audio".equals(kind))
            return LocalAudioTrack.itemPath.getChild(id);
        return null;
    }

    /** The set an item path belongs to when it is opened alone ("/local/image" for a local image). */
    public MediaPath getDefaultSetOf(MediaPath item) {
        String[] segments = item.split();
        if (segments.length == 4 && "local".equals(segments[0]) && "item".equals(segments[2]))
            return MediaPath.fromString("/local/" + segments[1]);
        return null;
    }

    /** Makes deviceId ("0" for this device) the device the pages show. */
    public void setCurrentDevice(String deviceId, String alias, String deviceType,
            boolean trusted, boolean syncFromCloud, boolean online, String token,
            String serverUrl, String downloadServerUrl, String lenovoId) {
        GallerySettings.set(deviceId, alias, deviceType, trusted, syncFromCloud, online, token,
                serverUrl, downloadServerUrl, lenovoId);
    }

    /** The looper of the thread that sets are loaded on. */
    public synchronized Looper getBackgroundLooper() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("DataManager", Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
        }
        return backgroundThread.getLooper();
    }
}
