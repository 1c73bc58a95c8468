package com.android.gallery3d.data;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.data.remote.model.RemoteEntry;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of this device ("/file_local/files" + its absolute path): its sub-folders first, then
 * its files, each by name; hidden entries are left out. Items are built like a remote device's.
 */
public class LocalFile extends MediaSet {
    private static final MediaPath ITEM_ROOT = MediaPath.fromString("/file_local/files/item");
    private final GalleryServices app;
    private final File folder;
    private File[] children = new File[0];

    public LocalFile(GalleryServices app, MediaPath path) {
        super(path, nextVersionNumber());
        this.app = app;
        folder = new File(path.toString().substring("/file_local/files".length()));
    }

    @Override
    public String getName() {
        return folder.getName();
    }

    /** The path of the folder above, or null at the storage root. */
    public String getParentName() {
        File parent = folder.getParentFile();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (parent == null || folder.getAbsolutePath().equals(root))
            return null;
        return parent.getAbsolutePath();
    }

    @Override
    public long reload() {
        File[] files = folder.listFiles();
        ArrayList<File> visible = new ArrayList<File>();
        if (files != null)
            for (File file : files)
                if (!file.getName().startsWith("."))
                    visible.add(file);
        File[] sorted = visible.toArray(new File[visible.size()]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        children = sorted;
        dataVersion = nextVersionNumber();
        return dataVersion;
    }

    @Override
    public int getMediaItemCount() {
        return children.length;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        DataManager dataManager = app.getDataManager();
        for (int i = start; i < Math.min(children.length, start + count); i++) {
            RemoteEntry entry = entryOf(children[i]);
            // One segment per item, so that the item's path string finds the same item again.
            MediaPath itemPath = ITEM_ROOT.getChild(URLEncoder.encode(entry.getId()));
            RemoteFileItem item = (RemoteFileItem) dataManager.getMediaObject(itemPath);
            if (item == null) {
                item = new RemoteFileItem(app, itemPath, entry);
            } else {
                item.update(null);
                item.setEntry(entry);
            }
            items.add(item);
        }
        return items;
    }

    private RemoteEntry entryOf(File file) {
        String parent = folder.getAbsolutePath();
        String name = file.getName();
        if (file.isDirectory())
            return new RemoteEntry(file.getAbsolutePath(), parent, name, name, 0, 0, name,
                    RemoteEntry.Kind.dir);
        String extension = MimeTypeMap.getFileExtensionFromUrl(name.replace(' ', '_')).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return new RemoteEntry(file.getAbsolutePath(), parent, name, name,
                String.valueOf(file.lastModified()), file.length(), mimeType, RemoteEntry.Kind.file);
    }
}
