/*
 * Watches one directory and turns each kernel file event into a sync action, either add_or_update
 * or delete. Every observer shares one map of observer to watched path with the observers it
 * creates. A created or moved-in subdirectory therefore gets its own observer, and a moved-out
 * directory has its observers stopped and removed. A move-out followed by a move-in on the same
 * observer is treated as a rename: it goes to SyncUpdater between handler messages 7 and 6. Other
 * forwarded changes under the share directory go to MediaCacheSync.onFileChanged.
 */
package com.lenovo.ms.sync.observer;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.ms.sync.database.MediaCacheSync;
import com.lenovo.ms.sync.database.SettingsDatabaseHelper;
import com.lenovo.ms.sync.cloud.SyncUpdater;
import com.lenovo.ms.sync.utility.SyncUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * 监听指定目录下的文件变化
 */
public class FileSyncObserver extends FileObserver {

    private Context context;
    private String watchPath;
    /**
     * Name from the last directory move-out seen by this observer. It stays set until a rename is
     * processed, so a later move-in can pair with it.
     */
    private String oldName;
    /**
     * Name from the latest directory move-in; it is never cleared.
     */
    private String newName;
    private Handler handler;
    /**
     * Map shared by every observer in one tree, written to from each observer's event thread.
     */
    private Map<FileSyncObserver, String> observers;

    public FileSyncObserver(Context context, Handler handler, String watchPath,
            Map<FileSyncObserver, String> observers) {
        super(watchPath);
        this.context = context;
        this.watchPath = watchPath;
        this.handler = handler;
        this.observers = observers;
        // Registering happens in the constructor, but events arrive only after startWatching is
        // called.
        this.observers.put(this, watchPath);
    }

    private String getMediaType(String filePath) {
        // Maps the part of the MIME type before the slash to a table name. For example, image/jpeg
        // becomes photo, audio/mpeg becomes music and video/mp4 becomes video; anything else, or
        // no MIME type at all, becomes file.
        String mimeType = SyncUtils.getMimeType(filePath);
        String mediaType;
        if (null != mimeType) {
            int pos = mimeType.indexOf("/");
            String typeName = pos >= 0 ? mimeType.substring(0, pos) : mimeType;
            if (typeName.equals("image")) {
                mediaType = "photo";
            } else if (typeName.equals("audio")) {
                mediaType = "music";
            } else if (typeName.equals("video")) {
                mediaType = "video";
            } else {
                mediaType = "file";
            }
        } else {
            mediaType = "file";
        }
        return mediaType;
    }

    @Override
    public void onEvent(int evt, String path) {

        String action = "";
        SettingsDatabaseHelper helper = SettingsDatabaseHelper.getInstance(context);
        // The share path is read on every event, so a changed share directory applies from the
        // next event on.
        String shareDir = helper.querySharePath();

        switch (evt) {
            case FileObserver.MODIFY:// 修改文件内容update
                Log.i("MediaSyncService", "MODIFY update:"
                        + watchPath + File.separator + path);
                action = "add_or_update";
                break;
            case FileObserver.CLOSE_WRITE:// 文件写入后关闭add
                Log.i("MediaSyncService", "CLOSE_WRITE add:"
                        + watchPath + File.separator + path);
                action = "add_or_update";
                break;
            case FileObserver.MOVED_FROM:// 从本地移到另外一个路径delete

                Log.i("MediaSyncService", "MOVED_FROM delete:"
                        + watchPath + File.separator + path);
                action = "delete";
                break;
            case FileObserver.MOVED_TO:// 从另外一个路径移到当前目录update
                Log.i("MediaSyncService", "MOVED_TO update:"
                        + watchPath + File.separator + path);
                action = "add_or_update";
                break;
            case FileObserver.CREATE:// create 类型add
                Log.i("MediaSyncService", "CREATE add:" + watchPath
                        + File.separator + path);
                action = "add_or_update";
                break;

            case FileObserver.DELETE:// delete 类型delete
                Log.i("MediaSyncService", "DELETE delete:" + watchPath
                        + File.separator + path);
                action = "delete";
                break;
            case 1073741888:// 目录移出，记录旧名称
                Log.i("MediaSyncService", "1073741888 delete:" + watchPath
                        + File.separator + path);
                action = "delete";
                oldName = path;
                String movedPath = watchPath + File.separator + path;
                // Stops every observer of the moved directory or anything beneath it. The trailing
                // separator excludes siblings: moving "a" out of /x/share removes /x/share/a and
                // /x/share/a/b but not /x/share/ab. Iterator.remove keeps the loop valid while
                // entries are deleted.
                Iterator<Map.Entry<FileSyncObserver, String>> it = observers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<FileSyncObserver, String> entry = it.next();
                    String observed = entry.getValue();
                    if (movedPath.equals(observed)
                            || (observed != null && observed.startsWith(movedPath + File.separator))) {
                        entry.getKey().stopWatching();
                        it.remove();
                    }
                }
                break;
            case 1073741952:// 目录移入时监听，记录新名称
                Log.i("MediaSyncService", "1073741952 add:" + watchPath
                        + File.separator + path);
                // FileObserver is not recursive, so only the moved-in directory itself gets an
                // observer; folders already inside it are not watched.
                FileSyncObserver observer = new FileSyncObserver(context, handler, watchPath
                        + File.separator + path, observers);
                observer.startWatching();
                observers.put(observer, watchPath + File.separator + path);
                action = "add_or_update";
                newName = path;

                break;
            case 1073742080:// 新建文件夹
                Log.i("MediaSyncService", "1073742080 add:" + watchPath
                        + File.separator + path);
                // 开启新目录监听
                FileSyncObserver dirObserver = new FileSyncObserver(context, handler, watchPath
                        + File.separator + path, observers);
                dirObserver.startWatching();
                observers.put(dirObserver, watchPath + File.separator + path);
                action = "add_or_update";
                break;
        }

        // Only these values are forwarded: FileObserver's DELETE, CLOSE_WRITE, MOVED_FROM and
        // MOVED_TO, plus the two directory values. MODIFY, CREATE and 1073741888 set an action
        // above but stop here.
        if (evt == 512 || evt == 8 || evt == 64 || evt == 128 || evt == 1073741952
                || evt == 1073742080) {
            if ("add_or_update".equals(action) || "delete".equals(action)) {
                Log.d("MediaSyncService", "DCShareObserver..................");
                // 目录重命名单独处理
                if ((evt & 1073741952) == 1073741952 && oldName != null) {
                    File file = new File(watchPath + File.separator + path);

                    long timeOrig = System.currentTimeMillis();

                    String mediaType;
                    String sizeKind;
                    // A directory is sent as type file with size kind dir; anything else is typed
                    // by its file name.
                    if (file.isDirectory()) {
                        mediaType = "file";
                        sizeKind = "dir";
                    } else {
                        mediaType = getMediaType(file.getName());
                        sizeKind = "file";
                    }

                    try {
                        // The finally block clears oldName and sends message 6 even when the
                        // update throws, so message 7 is always followed by 6.
                        helper.updateUploadStatus(true);
                        Message msg = handler.obtainMessage(7);
                        handler.sendMessage(msg);
                        SyncUpdater.updateRenameData(context, mediaType, null, "0", sizeKind,
                                (watchPath + File.separator), oldName, newName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        oldName = null;
                        handler.sendEmptyMessage(6);
                    }

                    long timeSpan = System.currentTimeMillis() - timeOrig;
                    Log.i("MediaSyncService", "rename finish " + timeSpan);

                } else {
                    boolean isOtherMedia = SyncUtils.isOtherMediaType(path);
                    // 只处理共享目录下的文件
                    if (null != watchPath && watchPath.indexOf(shareDir) == 0 && isOtherMedia) {
                        if (evt == 1073742080) {
                            // A new folder is passed with a trailing separator on its path.
                            MediaCacheSync.onFileChanged(context, action, new File(watchPath
                                    + File.separator + path + File.separator), handler);
                        } else {
                            MediaCacheSync.onFileChanged(context, action, new File(
                                    watchPath + File.separator + path), handler);
                        }
                    }
                }
            }
        }
    }
}
