/*
 * Drives playback of local or network media on a remote device through a bound
 * MediaPlayServiceProxy service. The constructor looks up the target device and binds the control
 * service. Until onConnected arrives, play, requestPlayList and getPlayList park their work in
 * pendingCommands, and onConnected replays it. play turns a MediaRequest into MediaItems, either
 * by querying MediaStore by id or path or by wrapping http URLs, and sends them as a type-12
 * command. Replies come in through handleCommand, which reads the shared playResult, updates play
 * state and passes results to whichever listener holds each of five slots; empty slots get no-op
 * listeners. release must come last: it nulls the controller, and after that every method that
 * checks the controller throws IllegalStateException.
 */
package com.lenovo.ms.player.gadget;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.player.control.UrlUtils;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.PlayerMessage;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.media.MediaItem;
import com.lenovo.ms.player.playcontrol.IPlayStateCallback;
import com.lenovo.ms.player.playcontrol.MediaPlayCommand;
import com.lenovo.ms.player.playcontrol.MediaPlayControlObject;
import com.lenovo.ms.player.playcontrol.MediaPlayControlService;
import com.lenovo.ms.player.playcontrol.MediaPlayResult;
import com.lenovo.ms.player.playcontrol.MediaPlayServiceProxy;
import com.lenovo.ms.player.video.prefs.MiscUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从本地播放到远程播放
 */

public class RemotePlayer implements MediaPlayServiceProxy.ServiceStateListener {

    /**
     * Receives playlist and transport results. It sits in listener slot 0, and
     * dispatchToPlaybackListener maps command codes onto these methods.
     */
    public static interface PlaybackListener {

        /**
         * Mapped from both code 16 and code 20.
         */
        void onStopped();

        /**
         * Mapped from code 50; onConnected sends it the list from fetchRemotePlayList when a
         * queued getPlayList replays.
         */
        void onPlayListChanged(List<MediaItem> list);

        /**
         * Mapped from code 6; finished is the playResult finished flag at dispatch time.
         */
        void onNextResult(boolean finished);

        /**
         * Mapped from code 9 and given the list from fetchPlayList. That list is null when the
         * request did not finish or came back empty.
         */
        void onItemsLoaded(List<MediaItem> list);

        void onClearPlayListResult(boolean finished);

        void onInsertPlayListResult(boolean finished);

        void onResumeResult(boolean finished);

        void onPlayAtResult(boolean finished);

        void onStopResult(boolean finished);

        void onPauseResult(boolean finished);

    }

    /**
     * Sits in slot 4 and is reached only through notifyPlayError.
     */
    public static interface IndexListener {

        void onPlayError(int errorCode);

    }

    /**
     * Sits in slot 1. It is reached through dispatchOrFallback only for codes the playback
     * listener does not map: 7 for mute, 8 for volume and 4 for seek.
     */
    public static interface ModeListener {

        /**
         * dispatchToModeListener always passes 0, so the value never carries the seek position.
         */
        void onSeekResult(int value);

        void onMuteResult(boolean finished);

        void onVolumeResult(boolean finished);

    }

    /**
     * Sits in slot 2. notifyStatus calls it for each code-17 status report, with the state and
     * track index as they stand after refreshPlayResult.
     */
    public static interface SessionListener {

        void onSessionChanged(boolean finished, String playStatus, int trackIndex);

    }

    /**
     * Sits in slot 3. It gets every status report; position, volume, mute and duration keep their
     * old values when a report is skipped or a field arrives empty.
     */
    public static interface ProgressListener {

        void onProgressChanged(boolean finished, String playStatus, int currentIndex, int position, int volume, int mute,
                int duration);

    }

    /**
     * Connection settings. The constructor passes them to connectDevice as follows: deviceName
     * becomes the device id, sourceToken the media type, sourceId the token, and sessionName the
     * session name.
     */
    public static class PlayConfig {

        private String sessionName = null;
        private String sourceId = null;
        private String sourceToken = null;
        private String deviceName = null;

        /**
         * All four values must be non-empty; otherwise InvalidParameterException is thrown before
         * any field is set.
         */
        public PlayConfig(String deviceName, String sessionName, String sourceId, String sourceToken) {
            if (TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(sessionName) || TextUtils.isEmpty(sourceId)
                    || TextUtils.isEmpty(sourceToken)) {
                throw new InvalidParameterException();
            }

            assign(deviceName, sessionName, sourceId);
            this.sourceToken = sourceToken;
        }

        private void assign(String deviceName, String sessionName, String sourceId) {
            this.sessionName = sessionName;
            this.sourceId = sourceId;
            this.deviceName = deviceName;
        }

        public String getSessionName() {
            return sessionName;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getSourceToken() {
            return sourceToken;
        }

        public String getDeviceName() {
            return deviceName;
        }

    }

    /**
     * Describes what to play: either ready MediaItems, or uris that resolveItems turns into items,
     * plus a start position and a token.
     */
    public static class MediaRequest {

        private String source = null;
        private List<MediaItem> items = null;
        /**
         * Stays -1 until setPosition is called. resumeIfNeeded seeks only for positive values, so
         * -1 or 0 never cause a seek.
         */
        private long position = -1;
        /**
         * A non-empty token makes loadLocalItems skip MediaStore and return no local items. The
         * token is also sent as the command token by startPlayList.
         */
        private String token = null;
        private String path = null;
        private List<String> ids = null;
        private List<Uri> uris = null;
        private ConcurrentHashMap<Uri, Uri> uriMap = null;

        /**
         * @param source  媒体来源
         */
        public MediaRequest(String source, String path, String token) {
            // source and path must be non-empty, while token may be null or empty; uris starts out
            // null.
            init(source, path, token, null);
        }

        public ConcurrentHashMap<Uri, Uri> getUriMap() {
            return uriMap;
        }

        public void setPosition(long position) {
            this.position = position;
        }

        /**
         * 设置要播放的媒体内容
         */
        public void setUris(List<Uri> uris) {
            if (uris == null || uris.size() <= 0) {
                throw new InvalidParameterException();
            }

            // resolveItems reads this list only when play finds no items set.
            this.uris = uris;
        }

        public void setUriMap(ConcurrentHashMap<Uri, Uri> uriMap) {
            this.uriMap = uriMap;
        }

        public List<String> getIds() {
            return ids;
        }

        /**
         * Once items are set, play sends them as given and never resolves uris.
         */
        public void setItems(List<MediaItem> items) {
            if (items == null || items.size() <= 0) {
                throw new InvalidParameterException();
            }


            this.items = items;
        }

        /**
         * The only caller passes null for uris, so a new request starts with no uri list.
         */
        private void init(String source, String path, String token, List<Uri> uris) {
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(path)) {
                throw new InvalidParameterException();
            }

            this.source = source;
            this.path = path;
            this.token = token;
            this.uris = uris;
        }

        public String getSource() {
            return source;
        }

        public List<Uri> getUris() {
            return this.uris;
        }

        public List<MediaItem> getItems() {
            return this.items;
        }

        public long getPosition() {
            return position;
        }

        public String getToken() {
            return this.token;
        }

    }

    /**
     * getListener returns a new instance of this for slot 0 when nothing is registered, so
     * dispatch code never checks for null.
     */
    public static class NullPlaybackListener implements PlaybackListener {

        @Override
        public void onStopped() {
        }

        @Override
        public void onPlayListChanged(List<MediaItem> list) {
        }

        @Override
        public void onNextResult(boolean finished) {
        }

        @Override
        public void onItemsLoaded(List<MediaItem> list) {
        }

        @Override
        public void onClearPlayListResult(boolean finished) {
        }

        @Override
        public void onInsertPlayListResult(boolean finished) {
        }

        @Override
        public void onResumeResult(boolean finished) {
        }

        @Override
        public void onPlayAtResult(boolean finished) {
        }

        @Override
        public void onStopResult(boolean finished) {
        }

        @Override
        public void onPauseResult(boolean finished) {
        }

    }

    /**
     * Returned for slot 1 when no ModeListener is registered.
     */
    public static class NullModeListener implements ModeListener {

        @Override
        public void onSeekResult(int value) {
        }

        @Override
        public void onMuteResult(boolean finished) {
        }

        @Override
        public void onVolumeResult(boolean finished) {
        }
    }

    /**
     * Returned for slot 3 when no ProgressListener is registered.
     */
    public static class NullProgressListener implements ProgressListener {

        @Override
        public void onProgressChanged(boolean finished, String playStatus, int currentIndex, int position, int volume,
                int mute,
                int duration) {
        }
    }

    /**
     * Returned for slot 2 when no SessionListener is registered.
     */
    public static class NullSessionListener implements SessionListener {

        @Override
        public void onSessionChanged(boolean finished, String playStatus, int trackIndex) {
        }

    }

    /**
     * Returned for slot 4 when no IndexListener is registered.
     */
    public static class NullIndexListener implements IndexListener {

        @Override
        public void onPlayError(int errorCode) {
        }

    }

    /**
     * Resolves a MediaRequest into items on a background thread, then sends them as a new playlist
     * starting at track 0.
     */
    private class ResolveTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            try {
                // Only the first parameter is read. Any exception is logged and leaves
                // pendingPosition unchanged, including the one startPlayList throws when the
                // resolved list is empty.
                Object request = params[0];

                if (!(request instanceof MediaRequest)) {
                    throw new InvalidParameterException();
                }

                // playList is written from the background thread; getPlayList returns it from then
                // on.
                playList = resolveItems(context, request);
                startPlayList(0, playListVersion, playList, ((MediaRequest) request).getToken());
                // Set only after the command is sent; resumeIfNeeded consumes it when a later
                // status report shows "playing".
                pendingPosition = ((MediaRequest) request).getPosition();
            } catch (Exception e) {
                Log.e("MagicShow", e.getMessage(), e);
            }

            return null;
        }
    }

    private final String hint = null;
    /**
     * Cached playlist, set by ResolveTask and by code-9 replies; getPlayList serves it before
     * asking the service.
     */
    private List<MediaItem> playList = null;
    Context context = null;
    /**
     * Track index from the last applied status report; -1 until one is applied.
     */
    private int currentIndex = -1;
    /**
     * Version of the remote playlist. It starts empty so the equals call in refreshPlayResult
     * never runs on null, and startPlayList sends it as the playlist id.
     */
    private String playListVersion = "";
    /**
     * release removes messages 0 and 1 from this handler.
     */
    final Handler handler = new PlayToMessageHandler(this);
    // 远程播放是否存在
    private boolean hasRemoteSession = false;
    // 连接是否完成
    private boolean connected = false;
    /**
     * Holds config.getSourceId() after connectDevice. It is the token in thumbnail URLs and the
     * player id in the bind object.
     */
    private String token = null;
    private MediaPlayServiceProxy controller = null;
    /**
     * File type of the current playlist. It is set by a non-empty connect type, by startPlayList
     * and by fetchPlayList.
     */
    private String mediaType = null;
    /**
     * Mute flag, taken from the progress field of the last applied result.
     */
    private int mute = 0;
    /**
     * Starts from the service's static status. showNotificationIfPlaying and resumeIfNeeded
     * compare it with "playing".
     */
    private String playState = MediaPlayControlService.getPlayStatus();
    private int duration = 0;
    /**
     * Registered with the service in onConnected and cancelled in onDisconnected and
     * releaseService.
     */
    final private IPlayStateCallback connectionCallback = new PlayControlCallback(this);
    private String pendingVersion = "";
    /**
     * Last applied position, volume and duration follow; each is parsed from text in
     * applyPlayResult.
     */
    private int position = 0;
    private int volume = 0;
    /**
     * Position to seek to once the remote reports "playing"; it is cleared after a single seek.
     */
    private long pendingPosition = 0;
    String deviceId;
    /**
     * This device's own service URL from the resolver. It is the host prefix of thumbnail URLs and
     * the session key of each playlist command.
     */
    private String sessionKey = null;
    /**
     * Null when connectDevice could not find the device. startPlayList and resumeIfNeeded read its
     * owner id.
     */
    private MagicDevice device;
    private ServiceManager resolver = null;

    /**
     * Last reply from the service. handleCommand and its helpers read it without a null check, so
     * it must be set before handleCommand runs.
     */
    MediaPlayResult playResult;
    /**
     * Remote devices whose owner id compares at or below this version get the client-side seek in
     * resumeIfNeeded.
     */
    private final String protocolVersion = "2.4";
    // 新加入的listener将会替换掉之前的listener
    private final ConcurrentHashMap<Integer, Object> listeners;
    /**
     * Work queued before connection, keyed by command code: 12 holds the latest MediaRequest,
     * while 9 and 50 hold the marker 1. A repeated call overwrites the entry, so each code replays
     * at most once.
     */
    private final ConcurrentHashMap<Integer, Object> pendingCommands;

    /**
     * Throws for a null context or config; hint is not stored. The proxy gets this object as its
     * listener before connectDevice binds, so the listener is in place when binding starts. If
     * connectDevice fails, nothing is bound and no error reaches the caller.
     */
    public RemotePlayer(Context context, PlayConfig config, String hint) {
        if (context == null || config == null) {
            throw new InvalidParameterException();
        }

        this.context = context;
        listeners = new ConcurrentHashMap<Integer, Object>();
        pendingCommands = new ConcurrentHashMap<Integer, Object>(2);

        resolver = new ServiceManager(context, 2);
        controller = new MediaPlayServiceProxy(this.context);
        controller.addListener(this);
        connectDevice(config.getDeviceName(), config.getSourceToken(), config.getSourceId(), config.getSessionName());
    }

    /**
     * Selects rows whose _data is in the list. An empty list returns null, so loadLocalItems skips
     * this query; the list is already SQL-escaped by buildIdList.
     */
    private Cursor queryByPath(Context context, Uri uri, String idList) {
        if (TextUtils.isEmpty(idList)) {
            return null;
        }

        return context.getContentResolver().query(uri, null, "_data" + " IN (" + idList + ")", null, null); //$NON-NLS-1$
    }

    /**
     * Same as queryByPath, but matches the _id column.
     */
    private Cursor queryById(Context context, Uri uri, String idList) {
        if (TextUtils.isEmpty(idList)) {
            return null;
        }

        return context.getContentResolver().query(uri, null, "_id" + " IN (" + idList + ")", null, null); //$NON-NLS-1$
    }

    // 构建媒体文件对应的缩略图url，
    private static String buildThumbnailUrl(MediaItem item, String token, String host) {
        String url;
        // Returns an empty string when the item, token or host is missing.
        if (item == null
                || TextUtils.isEmpty(token) || TextUtils.isEmpty(host)) {
            url = "";
        } else {
            // Music thumbnails are keyed by album id, other types by item id. For example, photo
            // id 42 with host H and token T gives H + "photo/thumbnail?id=42&type=0&token=T", with
            // the id URL-encoded.
            String id = "music".equals(item.getFileType()) ? ""
                    + item.getAlbumId() : item.getId();
            StringBuffer buffer = new StringBuffer();
            buffer.append(host)
                    .append(item.getFileType())
                    .append("/thumbnail")
                    .append("?id=").append(UrlUtils.encodeUrl(id))
                    .append("&type=").append(0)
                    .append("&token=").append(token);
            url = buffer.toString();
        }

        return url;
    }

    /**
     * Builds a SQL IN list and gives each new key its position in the request, continuing from
     * map.size(). For example, ids ["5","-1","5","9"] give map {5:0, 9:1} and return '5','9';
     * paths ["/a"] passed next then get index 2. A null or empty list returns null.
     */
    private String buildIdList(List<String> items, ConcurrentHashMap<String, Integer> map) {
        if (items != null && items.size() > 0) {
            StringBuilder builder = new StringBuilder();
            int size = map.size();

            for (String item : items) {
                // "-1" entries and keys already in the map are skipped, so duplicates keep their
                // first index.
                if ("-1".equals(item) || map.containsKey(item)) {
                    continue;
                }

                map.put(item, size++);
                builder.append(DatabaseUtils.sqlEscapeString(item)).append(',');
            }

            int length = builder.length();

            // A non-empty list whose every entry was skipped throws here.
            if (length <= 0) {
                throw new InvalidParameterException();
            }

            // Drops the trailing comma.
            builder.deleteCharAt(length - 1);

            return builder.toString();
        }

        return null;
    }

    private String resolveFilePath(ConcurrentHashMap<Uri, Uri> uriMap, String id, String source) {
        String path = null;

        if (uriMap != null && !TextUtils.isEmpty(source) && !TextUtils.isEmpty(id)) {
            String contentId = getContentUriForType(source).toString() + "/" + id; //$NON-NLS-1$
            Uri oriUri = Uri.parse(contentId);
            Uri uri = uriMap.get(oriUri);

            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return null;
            }

            path = uri.toString();
            String prefix = "file://";

            if (!path.startsWith(prefix)) {
                throw new InvalidParameterException("Set file:// uri"); //$NON-NLS-1$
            }

            path = path.substring(prefix.length());

            if (TextUtils.isEmpty(path)) {
                path = null;
            }

            return path;
        }

        return path;
    }

    /**
     * Queries MediaStore for the requested ids and paths, builds one MediaItem per row, and
     * returns them in request order using the indexes buildIdList stored in map.
     */
    private List<MediaItem> loadLocalItems(
            Context context, Object oriRequest,
            String idList, String pathList, ConcurrentHashMap<String, Integer> map) {

        if (oriRequest == null
                || context == null
                || !(oriRequest instanceof MediaRequest)
                || map == null) {
            throw new InvalidParameterException();
        }

        List<MediaItem> items;
        MediaRequest request = (MediaRequest) oriRequest;
        String token = request.getToken();

        // With a token, no local lookup happens and an empty list is returned.
        if (!TextUtils.isEmpty(token)) {
            items = new ArrayList<MediaItem>(0);
        } else {
            String source = request.getSource();
            long position = request.getPosition();
            List<Cursor> cursors = new ArrayList<Cursor>();
            String deviceName = getCurrentDeviceId();
            Uri uri = getContentUriForType(source);
            Uri pathUri = uri;
            // Both queries run on the same content URI. MergeCursor yields the id rows first and
            // then the path rows, and request order is restored through map.
            Cursor idCursor = queryById(context, uri, idList);

            if (idCursor != null) {
                cursors.add(idCursor);
            }

            Cursor pathCursor = queryByPath(context, pathUri, pathList);

            if (pathCursor != null) {
                cursors.add(pathCursor);
            }

            int count = cursors.size();

            if (count <= 0) {
                items = new ArrayList<MediaItem>(0);
            } else {
                Cursor cursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
                // Sized by map so each requested key has a slot. Keys with no matching row stay
                // null and are dropped below.
                final MediaItem[] tempItems = new MediaItem[map.size()];
                ConcurrentHashMap<Uri, Uri> uriMap = request.getUriMap();

                try {
                    while (cursor.moveToNext()) {
                        MediaItem item = new MediaItem();

                        item.setDeviceName(deviceName);
                        item.setFileType(source);

                        String id = cursor.getString(cursor.getColumnIndex("_id"));

                        fillCommonFields(item, cursor, token);

                        // Video rows get artist, duration in seconds, album and the request
                        // position.
                        if ("video".equals(source)) {
                            fillMusicFields(item, cursor, position);
                        }

                        // Music rows also get album_id, but only when the token is empty.
                        if ("music".equals(source)
                                || "audio".equals(source)) {
                            fillVideoFields(item, cursor, position, token);
                        }

                        if ("photo".equals(source)) {
                            fillPhotoFields(item, cursor, token);
                            String cachePath = resolveFilePath(uriMap, id, source);

                            if (!TextUtils.isEmpty(cachePath)) {
                                item.setCachedCompressedUri(cachePath);
                            }
                        }

                        // map is keyed by the request string. For rows from the id query this is
                        // the _id value, and for rows from the path query it is the _data value.
                        Integer index = map.get(id);

                        // Rows from the path query do not match by _id, so their _data value is
                        // looked up instead.
                        if (index == null) {
                            index = map.get(cursor.getString(cursor.getColumnIndex("_data")));
                        }

                        // A row that matches neither key leaves index null; the unboxing throws,
                        // the catch ends the loop, and the items filled so far are kept.
                        tempItems[index] = item;
                    }
                } catch (Exception e) {
                    Log.e("MagicShow", e.getMessage(), e);
                } finally {
                    // Closing in finally releases both underlying cursors even when the loop stops
                    // early.
                    cursor.close();
                }

                items = new ArrayList<MediaItem>();

                for (MediaItem item : tempItems) {
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Turns each URL into an item carrying the device name, the source type, the URL as absolute
     * URL and the request position, without any MediaStore lookup.
     */
    private List<MediaItem> loadUrlItems(Context context, Object oriRequest, List<String> urls) {
        if (oriRequest == null
                || context == null
                || !(oriRequest instanceof MediaRequest)
                || urls == null
                || urls.size() <= 0) {
            throw new InvalidParameterException();
        }

        MediaRequest request = (MediaRequest) oriRequest;
        String source = request.getSource();
        request.getToken();
        long position = request.getPosition();

        if (TextUtils.isEmpty(source)) {
            throw new InvalidParameterException();
        }

        List<MediaItem> items = new ArrayList<MediaItem>();
        String deviceName = getCurrentDeviceId();

        for (String url : urls) {
            MediaItem item = new MediaItem();

            item.setDeviceName(deviceName);
            item.setFileType(source);
            item.setAbsoluteURL(url);
            item.setPlayPosition(position);
            items.add(item);
        }

        if (items.size() <= 0) {
            return new ArrayList<MediaItem>(0);
        }

        return items;
    }

    /**
     * The duration column is divided by 1000 with integer division; for example 215500 becomes
     * 215.
     */
    private void fillMusicFields(MediaItem item, Cursor cursor, long position) {
        String artist = cursor.getString(cursor
                .getColumnIndex("artist"));
        int duration = cursor
                .getInt(cursor.getColumnIndex("duration"));
        String name = cursor.getString(cursor.getColumnIndex("album"));

        item.setArtist(artist);
        item.setDuration(duration / 1000);
        item.setAlbumName(name);
        item.setPlayPosition(position);
    }

    /**
     * Fills the same fields as fillMusicFields, adding album_id when the token is empty.
     */
    private void fillVideoFields(
            MediaItem item, Cursor cursor,
            long position, String token) {
        String artist = cursor.getString(cursor
                .getColumnIndex("artist"));
        int duration = cursor
                .getInt(cursor.getColumnIndex("duration"));
        String name = cursor.getString(cursor.getColumnIndex("album"));

        item.setArtist(artist);
        item.setDuration(duration / 1000);
        item.setAlbumName(name);

        if (MiscUtils.isNullOrEmpty(token)) {
            item.setAlbumId(cursor.getInt(cursor.getColumnIndex("album_id")));
        }

        item.setPlayPosition(position);
    }

    /**
     * The id comes from _id when the token is empty and from item_id otherwise. The thumbnail uses
     * this.token and sessionKey, not the request token.
     */
    private void fillCommonFields(MediaItem item, Cursor cursor, String token) {
        if (MiscUtils.isNullOrEmpty(token)) {
            item.setId(cursor.getString(cursor.getColumnIndex("_id")));
        } else {
            item.setId(cursor.getString(cursor.getColumnIndex("item_id")));
        }

        item.setFileSize(cursor.getLong(cursor
                .getColumnIndex("_size")));

        String filename = cursor
                .getString(cursor
                        .getColumnIndex("_display_name"));

        item.setFilename(filename);

        String title = cursor.getString(cursor
                .getColumnIndex("title"));

        item.setTitle(title);

        String absPath = cursor.getString(cursor
                .getColumnIndex("_data"));

        item.setAbsoluteURL(absPath);

        String type = cursor.getString(cursor
                .getColumnIndex("mime_type"));

        item.setMimetype(type);

        String modified = cursor.getString(cursor
                .getColumnIndex("date_modified"));

        item.setModified(modified);
        // Runs last because it needs the file type set by the caller and the id set above.
        item.setThumbnailUrl(buildThumbnailUrl(item, this.token, sessionKey));
    }

    private void applyPlayResult(MediaPlayResult result) {
        if (result == null) {
            throw new InvalidParameterException();
        }

        // The fields of the result are reused (see PlayControl.parseStatus). Status holds the
        // current index, message the position, play URL the duration, artist the volume, and
        // progress the mute flag. A non-numeric value in any of them throws NumberFormatException.
        String durationStr = result.getPlayUrl();
        String positionStr = result.getMessage();
        String volumeStr = result.getArtist();
        String currentIndexStr = result.getStatus();
        mute = result.getProgress();

        if (!MiscUtils.isNullOrEmpty(currentIndexStr)) {
            currentIndex = Integer.valueOf(currentIndexStr);
        }

        if (!MiscUtils.isNullOrEmpty(positionStr)) {
            position = Integer.valueOf(positionStr);
        }

        if (!MiscUtils.isNullOrEmpty(durationStr)) {
            duration = Integer.parseInt(durationStr);
        }

        if (!MiscUtils.isNullOrEmpty(volumeStr)) {
            volume = Integer.parseInt(volumeStr);
        }

        // State is copied as is, so resumeIfNeeded sees the freshly reported state.
        playState = result.getState();

        resumeIfNeeded();
    }

    /**
     * Tells the session listener first and then the progress listener, both with the same finished
     * flag and current fields.
     */
    private void notifyStatus(boolean finished) {
        SessionListener sessionListener = (SessionListener) getListener(2);

        sessionListener.onSessionChanged(finished, playState, currentIndex);

        ProgressListener progressListener = (ProgressListener) getListener(3);

        progressListener.onProgressChanged(finished, playState, currentIndex, position, volume, mute, duration);
    }

    /**
     * Returns false for codes it does not map, so dispatchOrFallback then tries the mode listener.
     * Code 11 is mapped by neither listener and goes nowhere.
     */
    private boolean dispatchToPlaybackListener(int command, Object data, boolean finished) {
        PlaybackListener listener = (PlaybackListener) getListener(0);

        switch (command) {
            case 9:
                // The unchecked cast lets a null list through to the listener.
                listener.onItemsLoaded((ArrayList<MediaItem>) data);
                break;

            case 10:
                listener.onClearPlayListResult(finished);
                break;

            case 12:
                listener.onInsertPlayListResult(finished);
                break;

            case 0:
                listener.onPlayAtResult(finished);
                break;

            case 1:
                listener.onStopResult(finished);
                break;

            case 2:
                listener.onPauseResult(finished);
                break;

            case 6:
                listener.onNextResult(finished);
                break;
            case 3:
                listener.onResumeResult(finished);
                break;
            case 16:
                listener.onStopped();
                break;
            case 50:
                listener.onPlayListChanged((ArrayList<MediaItem>) data);
                break;
            case 20:
                listener.onStopped();
                break;
            default:
                return false;
        }

        return true;
    }

    private boolean dispatchToModeListener(int command, Object data, boolean finished) {
        ModeListener listener = (ModeListener) getListener(1);

        switch (command) {
            case 7:
                listener.onMuteResult(finished);
                break;

            case 8:
                listener.onVolumeResult(finished);
                break;

            case 4:
                listener.onSeekResult(0);
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Sends the playlist as command 12 with the start track, the version as playlist id, the given
     * token, sessionKey and the device owner id. An empty list or negative track throws before
     * anything is sent.
     */
    private boolean startPlayList(int trackNumber, String name, List<MediaItem> items, String source) {
        if (trackNumber < 0 || items == null || items.size() <= 0) {
            throw new InvalidParameterException();
        }

        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setMediaItems(items);
        // The whole list is labelled with the first item's type.
        mediaType = items.get(0).getFileType();
        command.setMediaId(mediaType);
        command.setPosition(trackNumber);
        command.setPlaylistId(name);
        command.setToken(source);
        command.setCommandType(12);
        command.setSessionKey(sessionKey);
        // device is non-null here because connectDevice binds only after finding it.
        command.setOwnerId(device.getOwnerId());

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }

        // Always returns true; a failed send is only logged.
        return true;
    }

    /**
     * Tries the playback listener first and the mode listener only for codes it leaves unmapped.
     */
    private void dispatchOrFallback(int command, Object data, boolean finished) {
        if (!dispatchToPlaybackListener(command, data, finished)) {
            dispatchToModeListener(command, data, finished);
        }
    }

    /**
     * Photo rows get the bucket name as album and the orientation as text.
     */
    private void fillPhotoFields(MediaItem item, Cursor cursor, String token) {
        String album = cursor.getString(cursor
                .getColumnIndex("bucket_display_name"));

        item.setAlbumName(album);

        String orientation = cursor.getString(cursor
                .getColumnIndex("orientation"));

        item.setOrientation(orientation);
    }

    /**
     * Maps "video", "music" and "photo" to their external MediaStore URIs; any other source,
     * including "audio", throws.
     */
    private Uri getContentUriForType(String source) {
        Uri uri;

        if ("video".equals(source)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("music".equals(source)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            if (!"photo".equals(source)) {
                throw new InvalidParameterException();
            }

            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        return uri;
    }

    /**
     * Finds the device, resolves the player package name and this device's service URL, then binds
     * the control service. Empty deviceId, token or sessionName throws; a missing device or
     * package returns false.
     */
    private boolean connectDevice(String deviceId, String type, String token, String sessionName) {
        if (TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(sessionName)) {
            throw new InvalidParameterException();
        }

        this.deviceId = deviceId;
        this.token = token;
        this.device = DeviceRegistry.getInstance().getDevice(this.deviceId, DeviceType.UNKNOWN);

        // When it returns false here, nothing is bound and connected stays false, so play and
        // requestPlayList keep queuing.
        if (this.device == null) {
            onConnectFailed();

            return false;
        }

        PlayerMessage message = new PlayerMessage(2, 2, deviceId);
        String packageName = resolver.getDeviceName(message);

        if (packageName == null) {
            onConnectFailed();

            return false;
        }

        // Stored before binding because startPlayList and thumbnail URLs need it once connected.
        sessionKey = resolver.getSelfServiceUrl(
                DeviceRegistry.getInstance().getCurrentDevice(), 1);

        // A non-empty type overrides mediaType before any play list sets it.
        if (!TextUtils.isEmpty(type)) {
            // Only a non-empty type replaces mediaType; otherwise the earlier value stays.
            mediaType = type;
        }

        // bindControlService returns true whenever it gets this far, so hasRemoteSession marks
        // that a bind was requested.
        hasRemoteSession = bindControlService(packageName, type, sessionName, this.token, this.deviceId);

        return true;
    }

    private void onConnectFailed() {
    }

    private void onStopPending() {
    }

    /**
     * Builds the bind intent for this app's player control service and carries the connection
     * details in a MediaPlayControlObject extra. The proxy later reports the result through
     * onConnected.
     */
    private boolean bindControlService(
            String packageName, String type,
            String sessionName, String token,
            String deviceId) {

        if (TextUtils.isEmpty(packageName)
                || TextUtils.isEmpty(sessionName)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(deviceId)) {
            throw new InvalidParameterException();
        }

        checkNotNull(controller);

        Intent intent = new Intent("com.lenovo.ms.player.intent.action.BIND_PLAYER_CONTROL_SERVICE");
        // The intent is limited to this app's own package.
        intent.setPackage(context.getPackageName());
        MediaPlayControlObject mobject = new MediaPlayControlObject(); // 远程控制对像

        // Field mapping: packageName goes in as action, deviceId as source URL, sessionName as
        // player package, token as player id, and a non-empty type as device token.
        mobject.setAction(packageName);
        mobject.setSourceUrl(deviceId);
        mobject.setPlayerPackage(sessionName);
        mobject.setPlayerId(token);

        if (!TextUtils.isEmpty(type)) {
            mobject.setDeviceToken(type);
        }

        intent.putExtra("mediaControllerObject", mobject);
        controller.bindService(context, intent, Context.BIND_AUTO_CREATE);

        return true;
    }

    /**
     * Sorts request ids and uris into MediaStore ids, file paths and http URLs, loads each group,
     * and returns local items before URL items. When nothing resolves, it returns an empty list.
     */
    public List<MediaItem> resolveItems(Context context, Object oriRequest) {
        if (oriRequest == null
                || context == null
                || !(oriRequest instanceof MediaRequest)) {
            throw new InvalidParameterException();
        }

        MediaRequest request = (MediaRequest) oriRequest;
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<String, Integer>();
        List<String> ids = new ArrayList<String>();
        List<String> pathes = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        List<String> oriIds = request.getIds();

        if (oriIds != null) {
            for (String id : oriIds) {
                ids.add(id);
            }
        }

        List<Uri> oriUris = request.getUris();

        if (oriUris != null) {
            for (Uri uri : oriUris) {
                String str = uri.toString();

                if (TextUtils.isEmpty(str)) {
                    continue;
                }

                String prefix = "content://";

                if (str.startsWith(prefix)) {
                    ids.add(String.valueOf(ContentUris.parseId(uri)));

                    continue;
                }

                prefix = "http://";

                if (str.startsWith(prefix)) {
                    urls.add(str);

                    continue;
                }

                prefix = "file://";

                if (str.startsWith(prefix)) {
                    pathes.add(str.substring(prefix.length()));
                }
            }
        }

        // 处理按ID读取的媒体内容
        String idList = buildIdList(ids, map);
        // Paths are indexed after ids because map keeps growing, which keeps local items in
        // request order.
        String pathList = buildIdList(pathes, map);
        List<MediaItem> items1;

        if (idList == null && pathList == null) {
            items1 = null;
        } else {
            items1 = loadLocalItems(context, oriRequest, idList, pathList, map);
        }

        // 处理网络发过来的url
        List<MediaItem> items2;

        if (urls != null && urls.size() > 0) {
            items2 = loadUrlItems(context, oriRequest, urls);
        } else {
            items2 = null;
        }

        List<MediaItem> items;

        // Local items come first, then URL items.
        if (items1 != null && items2 != null) {
            items1.addAll(items2);

            items = items1;
        } else if (items1 == null) {
            if (items2 != null) {
                items = items2;
            } else {
                items = new ArrayList<MediaItem>(0);
            }
        } else {
            items = items1;
        }

        return items;
    }

    /**
     * Unbinds without cancelling connectionCallback, unlike releaseService.
     */
    public void unbindService() {
        try {
            controller.unbindService(context, true, true);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * A negative value throws. The volume is sent as text in the lyrics field with code 8, without
     * checking connected.
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            throw new InvalidParameterException();
        }

        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setLyrics(String.valueOf(volume));
        command.setCommandType(8);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Marks the connection and replays queued work in a fixed order: play, then the playlist
     * request, then the playlist-changed notice.
     */
    @Override
    public void onConnected(ComponentName name) {
        connected = true;

        try {
            // The callback is registered before the replay, so replies to the replayed commands
            // have somewhere to go.
            controller.sendRequest(connectionCallback);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }

        if (pendingCommands.containsKey(12)) {
            Object request = pendingCommands.get(12);

            // connected is already true, so play sends the request now instead of queuing it
            // again.
            play((MediaRequest) request);
            pendingCommands.remove(12);
        }

        if (pendingCommands.containsKey(9)) {
            pendingCommands.remove(9);
            requestPlayList();
        }

        if (pendingCommands.containsKey(50)) {
            pendingCommands.remove(50);
            // Code 50 goes straight to the listener with a synchronous fetch, not through
            // handleCommand.
            dispatchOrFallback(50, fetchRemotePlayList(), true);
        }
    }

    /**
     * After this, play, requestPlayList and getPlayList queue again, while the other commands
     * still send.
     */
    @Override
    public void onDisconnected(ComponentName name) {
        connected = false;

        try {
            controller.cancelRequest(connectionCallback);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * When connected, the service's answer comes back as code 9 in handleCommand; before that,
     * onConnected replays the request.
     */
    public void requestPlayList() {
        if (!connected) {
            pendingCommands.put(9, 1);
        } else {
            checkNotNull(controller);

            MediaPlayCommand command = new MediaPlayCommand();

            command.setCommandType(9);

            try {
                controller.sendCommand(command);
            } catch (RemoteException e) {
                Log.e("MagicShow", e.getMessage(), e);
            }
        }
    }

    /**
     * Shows the toast only when the clear request did not finish.
     */
    private void showClearFailedToast() {
        if (!playResult.getFinished()) {
            Toast.makeText(
                    context,
                    LocalPlayerResProxy.get_play_to_remote_failed_to_clear_reomte_play_list(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancels the callback before unbinding. Each step's failure is logged on its own, so a failed
     * cancel does not stop the unbind.
     */
    private void releaseService(boolean finished) {
        checkNotNull(controller);

        try {
            controller.cancelRequest(connectionCallback);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }

        try {
            controller.unbindService(context, finished, true);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Pause is code 2; it is sent without checking connected.
     */
    public void pause() {
        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setCommandType(2);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Stop is code 1; it is sent without checking connected.
     */
    public void stop() {
        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setCommandType(1);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Removes pending handler messages and listeners, detaches from the proxy and unbinds if a
     * session was requested. It then releases and nulls the controller, so a second release, or
     * any method that checks the controller, throws IllegalStateException.
     */
    public void release() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        clearListeners();
        checkNotNull(controller);
        controller.removeListener(this);

        if (hasRemoteSession) {
            releaseService(false);
        }

        hasRemoteSession = false;
        controller.release();
        controller = null;

        if (resolver != null) {
            resolver.release();
        }
    }

    /**
     * Before connection, the request is queued and only the last one is kept. Once connected,
     * requests without items are resolved on a ResolveTask; requests with items are sent at once
     * from track 0.
     */
    public void play(MediaRequest request) {
        if (request == null) {
            throw new InvalidParameterException();
        }

        if (!connected) {
            pendingCommands.put(12, request);
        } else if (request.getItems() == null) {
            new ResolveTask().execute(request);
        } else {
            // Here the position is stored before sending, whereas ResolveTask stores it after
            // sending.
            pendingPosition = request.getPosition();
            startPlayList(0, playListVersion, request.getItems(), request.getToken());
        }
    }

    /**
     * Resume is code 3; it is sent without checking connected.
     */
    public void resume() {
        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setCommandType(3);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Next is code 6; it is sent without checking connected.
     */
    public void next() {
        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setCommandType(6);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Asks the service for its notification only while the last reported state is "playing", and
     * returns whether it asked.
     */
    public boolean showNotificationIfPlaying() {
        if (!"playing".equals(playState)) {
            return false;
        }

        checkNotNull(controller);

        try {
            controller.showNotification();
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }

        return true;
    }

    /**
     * Negative indexes are ignored silently, while setVolume throws on negative values.
     */
    public void playAt(int index) {
        if (index < 0) {
            return;
        }

        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        // The index travels as text in the media name field.
        command.setMediaName(String.valueOf(index));
        command.setCommandType(0);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Returns the current device's name, falls back to its id when the name is null, and returns
     * null when there is no current device.
     */
    private String getCurrentDeviceId() {
        String deviceName;
        MagicDevice currentDevice = DeviceRegistry.getInstance().getCurrentDevice();

        if (currentDevice != null) {
            deviceName = currentDevice.getName();

            if (deviceName == null) {
                deviceName = currentDevice.getDeviceId();
            }
        } else {
            deviceName = null;
        }

        return deviceName;
    }

    /**
     * A null position is ignored. Otherwise the text goes unchanged in the media path field as
     * code 4.
     */
    public void seekTo(String position) {
        if (position == null) {
            return;
        }

        checkNotNull(controller);

        MediaPlayCommand command = new MediaPlayCommand();

        command.setMediaPath(position);
        command.setCommandType(4);

        try {
            controller.sendCommand(command);
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);
        }
    }

    /**
     * Returns null when the request did not finish or the list is empty. Otherwise it also records
     * the play-list version and the first item's type.
     */
    private List<MediaItem> fetchPlayList() {
        List<MediaItem> items;

        if (!playResult.getFinished()) {
            items = null;
        } else {
            playListVersion = playResult.getTitle();
            items = playResult.getMediaItems();

            if (items != null && items.size() > 0) {
                mediaType = items.get(0).getFileType();
            } else {
                items = null;
            }
        }

        return items;
    }

    /**
     * Status fields are applied only when the reported title (the play-list version) matches
     * playListVersion. The first report for a new version just records it, so values are applied
     * from the second matching report onward.
     */
    private void refreshPlayResult() {
        if (playResult.getFinished()) {
            String version = playResult.getTitle();

            if (!playListVersion.equals(version)) {
                playListVersion = version;

                return;
            }

            applyPlayResult(playResult);
        }
    }

    /**
     * Seeks only when the device owner id compares at or below protocolVersion, a positive
     * position is pending and the state is "playing". For example, owner id "2.3", pending 30000
     * and "playing" send seekTo("30000") and reset the pending position to 0.
     */
    private void resumeIfNeeded() {
        if (device != null) {
            String deviceVsn = device.getOwnerId();

            if (MiscUtils.compareVersions(deviceVsn, protocolVersion) <= 0) {
                if (pendingPosition > 0 && "playing".equals(playState)) {
                    // The position is sent as a seek command with the number as its text.
                    seekTo(String.valueOf(pendingPosition));
                    pendingPosition = 0;
                }
            }
        }
    }

    /**
     * Handles a service reply with the given code, reading playResult for the finished flag. Codes
     * not listed here, such as 1, 6, 7 and 8, fall to default and reach no listener from this
     * method.
     */
    final void handleCommand(int command) {
        boolean finished = playResult.getFinished();

        switch (command) {
            case 0:
                // onStopPending does nothing, so code 0 only dispatches onPlayAtResult.
                onStopPending();
                dispatchOrFallback(command, null, finished);
                break;

            case 2:
                dispatchOrFallback(command, null, finished);
                break;

            case 3:
                dispatchOrFallback(command, null, finished);
                break;

            case 4:
                dispatchOrFallback(command, null, finished);
                break;

            case 11:
                dispatchOrFallback(command, null, finished);
                break;

            case 10:
                showClearFailedToast();
                dispatchOrFallback(command, null, finished);
                break;

            case 9:
                // The fetched list replaces the cache, so an unfinished or empty reply leaves
                // playList null and the next getPlayList asks the service.
                playList = fetchPlayList();
                dispatchOrFallback(command, playList, finished);
                break;

            case 12:
                // Records the version of the playlist just inserted before telling the listener.
                fetchRemoteFiles();
                dispatchOrFallback(command, null, finished);
                break;

            case 17:
                // Status reports update fields only when versions match; listeners are notified
                // either way.
                refreshPlayResult();
                notifyStatus(finished);
                break;

            case 20:
                dispatchOrFallback(command, null, finished);
                break;

            default:
                break;
        }
    }

    /**
     * The play-list version is remembered as pendingVersion. A failed fetch only shows a toast.
     */
    private void fetchRemoteFiles() {
        if (playResult.getFinished()) {
            playListVersion = playResult.getTitle();
            pendingVersion = playListVersion;
        } else {
            Toast.makeText(context, LocalPlayerResProxy.play_to_remote_failed_to_get_reomte_files_list(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slots: 0 playback, 1 mode, 2 session, 3 progress, 4 index. A missing slot yields a new no-op
     * listener, and any other number throws.
     */
    private Object getListener(int type) {
        Object result;

        switch (type) {
            case 0:
                result = listeners.containsKey(type) ? listeners.get(type) : new NullPlaybackListener();
                break;
            case 1:
                result = listeners.containsKey(type) ? listeners.get(type) : new NullModeListener();
                break;
            case 3:
                result = listeners.containsKey(type) ? listeners.get(type) : new NullProgressListener();
                break;
            case 4:
                result = listeners.containsKey(type) ? listeners.get(type) : new NullIndexListener();
                break;
            case 2:
                result = listeners.containsKey(type) ? listeners.get(type) : new NullSessionListener();
                break;
            default:
                throw new InvalidParameterException();
        }

        return result;
    }

    /**
     * Called from outside this class with a remote error code; it goes to slot 4 or is dropped by
     * the no-op default.
     */
    final void notifyPlayError(int errorCode) {
        IndexListener listener = (IndexListener) getListener(4);

        listener.onPlayError(errorCode);
    }

    /**
     * Used on the controller, which is null only after release.
     */
    private void checkNotNull(Object ref) {
        if (ref == null) {
            throw new IllegalStateException();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Asks the proxy synchronously for its current result. It returns null when there is no result
     * or the call fails.
     */
    private List<MediaItem> fetchRemotePlayList() {
        List<MediaItem> items;

        checkNotNull(controller);

        try {
            MediaPlayResult result = controller.getPlayResult();

            if (result != null) {
                items = result.getMediaItems();
            } else {
                items = null;
            }
        } catch (RemoteException e) {
            Log.e("MagicShow", e.getMessage(), e);

            items = null;
        }

        return items;
    }

    /**
     * Returns the cached list first. When disconnected, it queues code 50 and returns null, and
     * the list later arrives through onPlayListChanged; when connected, it fetches synchronously.
     */
    public List<MediaItem> getPlayList() {
        List<MediaItem> items;

        if (playList != null) {
            items = playList;
        } else {
            if (!connected) {
                pendingCommands.put(50, 1);
                items = null;
            } else {
                items = fetchRemotePlayList();
            }
        }

        return items;
    }

    /**
     * One object may implement several interfaces and then fills each matching slot. An object
     * that implements none of them is accepted and ignored.
     */
    public void registerListener(Object listener) {
        if (listener == null) {
            throw new InvalidParameterException();
        }

        if (listener instanceof PlaybackListener) {
            listeners.put(0, listener);
        }

        if (listener instanceof SessionListener) {
            listeners.put(2, listener);
        }

        if (listener instanceof ProgressListener) {
            listeners.put(3, listener);
        }

        if (listener instanceof ModeListener) {
            listeners.put(1, listener);
        }

        if (listener instanceof IndexListener) {
            listeners.put(4, listener);
        }
    }

}
