/*
 * Serves a device's music, photos, videos and files to HTTP callers. Public methods take a type
 * ("music", "photo", "video" or "file") and dispatch to a per-type helper. Media helpers query
 * Android's MediaStore through a ContentResolver, mostly as one count query plus one paged query,
 * and copy rows into BrowseEntity, SearchEntity or DetailEntity objects. File helpers walk
 * java.io.File trees under external storage. Content and thumbnail calls write straight to an
 * HttpServletResponse, and writeFileRange serves whole files or one byte range. Container ids
 * built while browsing, such as "/artist/12/" or "/date/yyyy-MM/", are the strings later browse
 * and thumbnail calls accept back.
 */
package com.lenovo.ms.contentlibrary;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.mortbay.jetty.EofException;

import com.lenovo.ms.webserver.utility.MimeUtils;
import com.lenovo.ms.webserver.utility.MimeUtils.MimeInfo;

/**
 * Every member is static. The only shared field is the fileComparator constant. The private
 * request classes below carry parsed arguments from a public entry point to the helper it picks,
 * and some helpers change those fields as they work.
 */
public class ContentLibraryApi {
    /**
     * Parsed browse arguments. For music and photo, browse splits rawPath "/category/rest" into
     * category and path. Video and file helpers read rawPath directly.
     */
    private static class BrowseRequest {
        String type;
        String category;
        String path;
        Integer start;
        Integer count;
        /**
         * The path exactly as the caller passed it. browseVideos trims a trailing slash from it in
         * place, and browseFiles uses it as the directory to list.
         */
        String rawPath;
    }

    /**
     * Search arguments. collectFiles changes start while a file search runs, using it as a
     * countdown of matches still to skip, so one instance serves a single search.
     */
    private static class SearchRequest {
        String type;
        String keyword;
        String extra;
        Integer start;
        Integer count;
    }

    private static class DetailRequest {
        String type;
        String id;
    }

    /**
     * Parsed thumbnail arguments. id, width and height stay null when their text does not parse.
     * collection and artist are set when a music id carries a "/collection/" or "/artist/" prefix,
     * and they pick which album-art lookup writeThumbnailImage runs.
     */
    private static class ThumbnailRequest {
        String type;
        Long id;
        Integer width;
        Integer height;
        boolean collection;
        boolean artist;
    }
    
    /**
     * id is a MediaStore row id for music, video and photo, and a filesystem path for "file".
     */
    private static class ContentRequest {
        String type;
        String id;
    }
    
    /**
     * Result of loadScaledImage. bitmap holds a downsampled decode, or path names the original
     * file to send unchanged. When both are null, nothing usable was found.
     */
    private static class ScaledImage {
        String path;
        Bitmap bitmap;
    }
    
    /**
     * Returns the local-time instant of midnight at the start of the given month. month is
     * zero-based as in Calendar. Calendar is lenient by default, so month 12 rolls into January of
     * the next year. Callers use that to get a month's last millisecond as monthStartMillis(y, m +
     * 1) - 1.
     */
    public static long monthStartMillis(int year, int month)
    {
        // The Calendar starts at the current time. That is why each field from day down to
        // millisecond is set below: any field left unset would carry the current value into the
        // result.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, c.getMinimum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));
        return c.getTimeInMillis();
    }

    /**
     * Validates and splits the browse arguments, then hands them to the per-type helper. Missing
     * arguments give result 100 with "Invalid Argument". An unknown type passes both checks and
     * returns null. Otherwise the helper's entity is returned, which browseFiles may also leave
     * null.
     */
    public static BrowseEntity browse(ContentResolver resolver, String type, String path, int start, int count) {
        long s = System.currentTimeMillis();
        // read request params
        BrowseRequest r = new BrowseRequest();
        r.type = type;
        r.rawPath = path;
        try {
            r.start = start;
            r.count = count;
            // Only music and photo paths carry a category segment. Video and file paths are used
            // whole by their helpers.
            if (r.type.equals("music") || r.type.equals("photo")) {
                // rawPath begins with "/", so split puts an empty string at index 0 and the
                // category at index 1. "/artist/12/" gives "artist". A path of "/" has no index 1
                // and throws. The catch leaves category null, and the check below then rejects the
                // request.
                String temp[] = r.rawPath.split("/");
                r.category = temp[1];
                // Removes the first "/category" and keeps the leading slash of the rest, so
                // "/artist/12/" becomes "/12/". Pattern.quote stops characters in the category
                // from acting as regex syntax.
                r.path = r.rawPath.replaceFirst(Pattern.quote("/" + r.category), "");
                // Trims one trailing slash, so "/12/" becomes "/12". A bare "/music" leaves an
                // empty path, which the helpers treat as the category root.
                if (r.path.endsWith("/")) {
                    r.path = r.path.substring(0, r.path.length() - 1);
                }
            }
        } catch (Exception ex) {
        }

        // Music and photo need a category, and video and file need a non-empty raw path. Both
        // groups also need start and count.
        if (r.type.equals("music") || r.type.equals("photo")) {
            if (TextUtils.isEmpty(r.category) || r.start == null || r.count == null) {
                BrowseEntity e = new BrowseEntity();
                e.result = 100;
                e.error = "Invalid Argument";
                return e;
            }
        } else if (r.type.equals("video") || r.type.equals("file")) {
            if (TextUtils.isEmpty(r.rawPath) || r.start == null || r.count == null) {
                BrowseEntity e = new BrowseEntity();
                e.result = 100;
                e.error = "Invalid Argument";
                return e;
            }
        }
        Log.d("ContentLibraryApi", "doBrowse parse end " + (System.currentTimeMillis() - s));

        // Stays null when the type matches none of the four helpers.
        BrowseEntity e = null;
        if (r.type.equals("music")) {
            e = browseMusic(resolver, r);
        }else if (r.type.equals("photo")) {
            e = browsePhotos(resolver, r);
        }else if (r.type.equals("video")) {
            e = browseVideos(resolver, r);
        }else if (r.type.equals("file")) {
            e = browseFiles(resolver, r);
        }
        return e;
    }
    
    /**
     * Returns null when type or id is empty. Otherwise it returns an entity with id set. A helper
     * sets result 0 and the other fields only when it finds the record, so an unknown id or an
     * unknown type yields an entity carrying just the id.
     */
    public static DetailEntity getDetail(ContentResolver resolver, String type, String id) throws IOException {
        Log.d("ContentLibraryApi", "doDetail(type=" + type + ")");

        DetailRequest r = new DetailRequest();
        r.type = type;
        r.id = id;

        DetailEntity e = null;
        // For "file", id is a filesystem path, and fillFileDetail accepts it only inside external
        // storage.
        if (!TextUtils.isEmpty(r.type) && !TextUtils.isEmpty(r.id)) {
            Log.d("ContentLibraryApi", "id: " + r.id);

            e = new DetailEntity();
            e.id = r.id;
            if (r.type.equals("music")) {
            	fillAudioDetail(resolver, r, e);
                // Music is the only detail type whose text fields go through the encoding repair
                // step, as music browse and search items do.
                MediaEntityHelper.repairDetailEncoding(e);
            }else if (r.type.equals("video")) {
            	fillVideoDetail(resolver, r, e);
            }else if (r.type.equals("photo")) {
            	fillPhotoDetail(resolver, r, e);
            }else if (r.type.equals("file")) {
                fillFileDetail(r, e);
            }
        }
        return e;
    }
    
    /**
     * Needs non-empty keyword and extra. A type outside the four known ones also gets result 100.
     * Each helper returns one page of item matches plus a total. File search's total is the number
     * of files collected for the page.
     */
    public static SearchEntity search(ContentResolver resolver, String type, String keyword, String extra, int start, int count) throws IOException {
        Log.d("ContentLibraryApi", "doSearch(type=" + type + ")");

        SearchRequest r = new SearchRequest();
        r.type = type;
        r.keyword = keyword;
        r.extra = extra;
        try {
            r.start = start;
            r.count = count;

        } catch (Exception ex) {

        }

        SearchEntity e = null;
        if (TextUtils.isEmpty(r.keyword) || TextUtils.isEmpty(r.extra) || r.start == null || r.count == null) {
            e = new SearchEntity();
            e.result = 100;
            e.error = "Invalid Argument";
            return e;
        }

        Log.d("ContentLibraryApi", "keyword: " + r.keyword);
        Log.d("ContentLibraryApi", "type: " + r.type);
        Log.d("ContentLibraryApi", "start: " + r.start);
        Log.d("ContentLibraryApi", "count: " + r.count);

        if (r.type.equals("music")) {
        	e = searchMusic(resolver, r);
        }else if (r.type.equals("photo")) {
        	e = searchPhotos(resolver, r);
        }else if (r.type.equals("video")) {
        	e = searchVideos(resolver, r);
        }else if (r.type.equals("file")) {
            e = searchFiles(resolver, r);
        }else {
            e = new SearchEntity();
            e.result = 100;
            e.error = "Invalid Argument";
        }
        return e;
    }
    
    /**
     * Parses id, width and height from query parameters and writes an image or an error status.
     * For photos, a non-numeric id is taken as an album or date container path and replaced by the
     * id of one image in it. For music, a container prefix is stripped and recorded as a flag. A
     * failed parse leaves its fields null, so writeThumbnailImage finds nothing and the answer is
     * 404.
     */
    public static void writeThumbnail(ContentResolver resolver, HttpServletRequest req, HttpServletResponse resp, String type) throws IOException {
        Log.d("ContentLibraryApi", "doThumbnail(type=" + type + ")");
        ThumbnailRequest r = new ThumbnailRequest();
        r.type = type;
        String strId = req.getParameter("id");
        String strWidth = req.getParameter("width");
        String strHeight = req.getParameter("height");
        try {
            if (r.type.equals("photo")) {
            	// A container id such as "/album/sdcard/DCIM/" becomes the _id of one image in
            	// that folder. A null result makes parseLong below throw, so id, width and height
            	// all stay null.
            	if (!TextUtils.isDigitsOnly(strId)) strId = resolveImageId(resolver, strId);
            } else if (r.type.equals("music")) {
            	// "/collection/7/" becomes "7/" with the collection flag, and "/artist/3/" becomes
            	// "3/" with the artist flag. The trailing slash is trimmed next. A plain track id
            	// passes through unchanged.
            	if (strId.startsWith("/collection/")) {
            	    strId = strId.replaceFirst("/collection/", "");
            	    r.collection = true;
            	} 
            	if (strId.startsWith("/artist/")) {
            	    strId = strId.replaceFirst("/artist/", "");
            	    r.artist = true;
            	}
            	if (strId.endsWith("/")) {
            	    strId = strId.substring(0, strId.length() - 1);
            	}
            }
            // Parsed in order id, width, height. A failure on one field leaves it and every later
            // field null, because the catch skips the rest.
            r.id = Long.parseLong(strId);
            r.width = Integer.parseInt(strWidth);
            r.height = Integer.parseInt(strHeight);
        } catch (Exception ex) {
            // Ignore
        }

        // 400 is reserved for an empty type. Every failure after that point, including unparsable
        // ids, ends as 404 from a false return.
        if (TextUtils.isEmpty(r.type)) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
        } else if (!writeThumbnailImage(resolver, resp, r)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
    
    /**
     * Wraps getVersion's number as a string with result 0. This call reports no failure case,
     * because getVersion falls back to the current time.
     */
    public static VersionEntity getVersionEntity(ContentResolver resolver, String type) {
    	Log.w("ContentLibraryApi", "doVersion and type " + type);
        VersionEntity e = new VersionEntity();
        e.result = 0;
        e.version = String.valueOf(getVersion(resolver, type));
        return e;
    }
    
    /**
     * Streams the file behind an id of the given type through writeFileRange. range is the raw
     * HTTP Range header value, and justResp sends headers without a body. Media types look up the
     * path by MediaStore id, while "file" treats id as a path inside external storage.
     */
    public static void writeContent(ContentResolver resolver, HttpServletResponse resp, String type, String id, String range, boolean justResp) {
        Log.d("ContentLibraryApi", "doContent(type=" + type + ")");
        
        boolean hasConent = false;

        ContentRequest r = new ContentRequest();
        r.type = type;
        r.id = id;


        // An empty type or id, or an unknown type, leaves hasConent false and ends in 404.
        if (!TextUtils.isEmpty(r.type) && !TextUtils.isEmpty(r.id)) {
            if (r.type.equals("music")) {
                hasConent = writeAudioContent(resolver, resp, range, r, justResp);
            }else if (r.type.equals("video")) {
                hasConent = writeVideoContent(resolver, resp, range, r, justResp);
            }else if (r.type.equals("photo")) {
                hasConent = writePhotoContent(resolver, resp, range, r, justResp);
            }else if (r.type.equals("file")) {
                hasConent = writeFileContent(resolver, resp, range, r, justResp);
            }
        }
        // Uses setStatus rather than sendError, so no error page body is generated.
        if (!hasConent) {
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
    
////////////////////////////////////Music/////////////////////////////////////////
    
    private static BrowseEntity browseMusic(ContentResolver resolver, BrowseRequest r) {
        // Browses one music category. "all" lists every track. "artist", "collection" and "genre"
        // list containers at the root and the tracks of one container below it. "playlist" runs no
        // query. Each branch leaves a count query in cursorCount, and the block after the branches
        // reads it as a container total at a root and as an item total elsewhere. An unknown
        // category returns zero counts.
        boolean isAll = false;
        boolean isPlayList = false;
        boolean isArtist = false;
        boolean isAlbum = false;
        boolean isGenre = false;
        // Category names are matched exactly. Any other name leaves every flag false, so no branch
        // runs.
        if (r.category.equals("all")) {
            isAll = true;
        } else if (r.category.equals("playlist")) {
            isPlayList = true;
        } else if (r.category.equals("artist")) {
            isArtist = true;
        } else if (r.category.equals("collection")) {
            isAlbum = true;
        } else if (r.category.equals("genre")) {
            isGenre = true;
        }

        String path = "/";
        boolean isRoot = false;
        // browse leaves path as "" at a category root or like "/12" below it. Below the root the
        // leading slash is dropped, so "/12" becomes "12", the id bound into the selections that
        // follow.
        if (TextUtils.isEmpty(r.path) || r.path.equals("/")) {
            isRoot = true;
            path = r.path = "/";
        } else {
            path = r.path = r.path.replaceFirst("/", "");
        }

        Log.v("ContentLibraryApi", "doAudioBrowse path=" + path);

        // strCountSql is used as a projection, so the count query returns one row holding the
        // match count. strCountLimit is passed as the sort order and is appended after ORDER BY.
        // With start 20 and count 10 it reads " _id limit 20,10", which sorts by _id and returns
        // rows 20 to 29.
        String strCountSql = " count(*) ";
        String strCountLimit = " _id limit " + r.start + "," + r.count;

        BrowseEntity e = new BrowseEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        int containerCount = 0;
        int itemCount = 0;
        Cursor cursorCount = null;

        long s = System.currentTimeMillis();
        if (isAll) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String projection[] = new String[] { "_id", "_data", "album", "album_id", "artist", "composer", "date_added", "date_modified", "_display_name",
                    "duration", "mime_type", "_size", "title", "track" };

            // The count query has no selection, so it counts every audio row. The paged query
            // returns at most count of them, beginning at offset start.
            cursorCount = resolver.query(uri, new String[] { strCountSql }, null, null, null);
            Cursor cursor = resolver.query(uri, projection, null, null, strCountLimit);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex("_id");
                    int idData = cursor.getColumnIndex("_data");
                    int albumColumn = cursor.getColumnIndex("album");
                    int albumIdColumn = cursor.getColumnIndex("album_id");
                    int artistColumn = cursor.getColumnIndex("artist");
                    int composerColumn = cursor.getColumnIndex("composer");
                    int dateAddedColumn = cursor.getColumnIndex("date_added");
                    int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                    int displayNameColumn = cursor.getColumnIndex("_display_name");
                    int durationColumn = cursor.getColumnIndex("duration");
                    int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                    int fileSizeColumn = cursor.getColumnIndex("_size");
                    int titleColumn = cursor.getColumnIndex("title");
                    int trackColumn = cursor.getColumnIndex("track");

                    do {
                        ItemEntity item = new ItemEntity();
                        item.id = cursor.getString(idColumn);
                        item.filename = cursor.getString(displayNameColumn);
                        // When the display name is null, the last segment of _data is used
                        // instead, so "/sdcard/Music/a.mp3" gives "a.mp3". A path whose only slash
                        // is at index 0 leaves filename null.
                        if (item.filename == null) {
                            String data = cursor.getString(idData);
                            if (data != null) {
                                Log.d("ContentLibraryApi", "data: " + data);
                                int dataIndex = data.lastIndexOf("/");
                                if (dataIndex > 0) {
                                    item.filename = data.substring(dataIndex + 1);
                                    if (item.filename != null) Log.d("ContentLibraryApi", "data: " + item.filename);
                                }
                            }
                        }
                        item.filesize = cursor.getLong(fileSizeColumn);
                        // date_modified and date_added are read as seconds and multiplied by 1000
                        // for formatIsoDate.
                        item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                        item.title = cursor.getString(titleColumn);
                        item.mimetype = cursor.getString(mimeTypeColumn);
                        // Duration arrives in milliseconds and is stored in whole seconds, so
                        // 215500 becomes 215.
                        item.duration = cursor.getLong(durationColumn) / 1000;
                        item.artist = cursor.getString(artistColumn);
                        item.album = cursor.getString(albumColumn);
                        item.album_id = cursor.getString(albumIdColumn);
                        item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                        item.composer = cursor.getString(composerColumn);
                        item.track = cursor.getString(trackColumn);

                        MediaEntityHelper.repairItemEncoding(item);

                        items.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                cursor = null;
            }
            // the count of "all" is always an item count
            isRoot = false;
        } else if (isPlayList) {

        } else if (isArtist) {
            // At the artist root each row becomes one artist container with id "/artist/<id>/".
            // Below the root, the tracks whose artist_id equals the path are listed.
            if (isRoot) {
                Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                String projection[] = new String[] { "_id", "artist", "number_of_tracks" };

                cursorCount = resolver.query(uri, new String[] { strCountSql }, null, null, null);
                Cursor cursor = resolver.query(uri, projection, null, null, strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int nameColumn = cursor.getColumnIndex("artist");
                        int countColumn = cursor.getColumnIndex("number_of_tracks");
                        // One extra count query per artist on the page runs against the audio
                        // table, so an artist page costs count + 2 queries in all.
                        Uri uriArtistCount = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        do {
                            ContainerEntity container = new ContainerEntity();
                            String id = cursor.getString(idColumn);
                            container.id = "/artist/" + id + "/";
                            container.title = cursor.getString(nameColumn);
                            // number_of_tracks from the artists table is the starting value for
                            // the container's size.
                            container.sub_items_count = cursor.getInt(countColumn);
                            Cursor mCount = null;
                            int trackCount = 0;
                            try {
                                mCount = resolver.query(uriArtistCount, new String[] { strCountSql }, "artist_id='" + id + "'", null, null);
                                if (mCount != null) {
                                    if (mCount.moveToFirst()) {
                                        trackCount = mCount.getInt(0);
                                    }
                                    mCount.close();
                                    mCount = null;
                                }
                            } catch (Exception ex) {
                                if (mCount != null) {
                                    mCount.close();
                                    mCount = null;
                                }
                            }
                            // The per-artist audio count replaces number_of_tracks only when it
                            // finds at least one track. A zero result or a failed query keeps the
                            // stored number.
                            if (trackCount > 0) {
                                container.sub_items_count = trackCount;
                            }
                            MediaEntityHelper.repairContainerEncoding(container);
                            containers.add(container);

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            } else {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String projection[] = new String[] { "_id", "_data", "album", "album_id", "artist", "composer", "date_added", "date_modified", "_display_name",
                        "duration", "mime_type", "_size", "title", "track" };

                // path here is the artist id taken from the request, "12" for "/artist/12/", and
                // it is bound as an argument.
                String selection = "artist_id=?";
                String[] selectionArgs = new String[] { path };

                cursorCount = resolver.query(uri, new String[] { strCountSql }, selection, selectionArgs, null);
                Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int idData = cursor.getColumnIndex("_data");
                        int albumColumn = cursor.getColumnIndex("album");
                        int albumIdColumn = cursor.getColumnIndex("album_id");
                        int artistColumn = cursor.getColumnIndex("artist");
                        int composerColumn = cursor.getColumnIndex("composer");
                        int dateAddedColumn = cursor.getColumnIndex("date_added");
                        int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                        int displayNameColumn = cursor.getColumnIndex("_display_name");
                        int durationColumn = cursor.getColumnIndex("duration");
                        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                        int fileSizeColumn = cursor.getColumnIndex("_size");
                        int titleColumn = cursor.getColumnIndex("title");
                        int trackColumn = cursor.getColumnIndex("track");

                        do {
                            ItemEntity item = new ItemEntity();
                            item.id = cursor.getString(idColumn);
                            item.filename = cursor.getString(displayNameColumn);
                            if (item.filename == null) {
                                String data = cursor.getString(idData);
                                if (data != null) {
                                    Log.d("ContentLibraryApi", "data: " + data);
                                    int dataIndex = data.lastIndexOf("/");
                                    if (dataIndex > 0) {
                                        item.filename = data.substring(dataIndex + 1);
                                        if (item.filename != null) Log.d("ContentLibraryApi", "data: " + item.filename);
                                    }
                                }
                            }
                            item.filesize = cursor.getLong(fileSizeColumn);
                            item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                            item.title = cursor.getString(titleColumn);
                            item.mimetype = cursor.getString(mimeTypeColumn);
                            item.duration = cursor.getLong(durationColumn) / 1000;
                            item.artist = cursor.getString(artistColumn);
                            item.album = cursor.getString(albumColumn);
                            item.album_id = cursor.getString(albumIdColumn);
                            item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                            item.composer = cursor.getString(composerColumn);
                            item.track = cursor.getString(trackColumn);

                            MediaEntityHelper.repairItemEncoding(item);

                            items.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            }
        } else if (isAlbum) {
            // Album containers get ids of the form "/collection/<album id>/". That is the same
            // prefix writeThumbnail strips to fetch album art for a whole album.
            if (isRoot) {
                Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                String projection[] = new String[] { "_id", "album", "numsongs" };

                cursorCount = resolver.query(uri, new String[] { strCountSql }, null, null, null);
                Cursor cursor = resolver.query(uri, projection, null, null, strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int nameColumn = cursor.getColumnIndex("album");
                        int countColumn = cursor.getColumnIndex("numsongs");
                        do {
                            ContainerEntity container = new ContainerEntity();
                            // numsongs from the albums table is taken as the album's size with no
                            // recount.
                            container.id = "/collection/" + cursor.getString(idColumn) + "/";
                            container.title = cursor.getString(nameColumn);
                            container.sub_items_count = cursor.getInt(countColumn);

                            MediaEntityHelper.repairContainerEncoding(container);

                            containers.add(container);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            } else {
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String projection[] = new String[] { "_id", "_data", "album", "album_id", "artist", "composer", "date_added", "date_modified", "_display_name",
                        "duration", "mime_type", "_size", "title", "track" };

                // Below the album root the path is the album id, and tracks are matched on
                // album_id.
                String selection = "album_id=?";
                String[] selectionArgs = new String[] { path };

                cursorCount = resolver.query(uri, new String[] { strCountSql }, selection, selectionArgs, null);
                Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int idData = cursor.getColumnIndex("_data");
                        int albumColumn = cursor.getColumnIndex("album");
                        int albumIdColumn = cursor.getColumnIndex("album_id");
                        int artistColumn = cursor.getColumnIndex("artist");
                        int composerColumn = cursor.getColumnIndex("composer");
                        int dateAddedColumn = cursor.getColumnIndex("date_added");
                        int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                        int displayNameColumn = cursor.getColumnIndex("_display_name");
                        int durationColumn = cursor.getColumnIndex("duration");
                        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                        int fileSizeColumn = cursor.getColumnIndex("_size");
                        int titleColumn = cursor.getColumnIndex("title");
                        int trackColumn = cursor.getColumnIndex("track");

                        do {
                            ItemEntity item = new ItemEntity();
                            item.id = cursor.getString(idColumn);
                            item.filename = cursor.getString(displayNameColumn);
                            if (item.filename == null) {
                                String data = cursor.getString(idData);
                                if (data != null) {
                                    Log.d("ContentLibraryApi", "data: " + data);
                                    int dataIndex = data.lastIndexOf("/");
                                    if (dataIndex > 0) {
                                        item.filename = data.substring(dataIndex + 1);
                                        if (item.filename != null) Log.d("ContentLibraryApi", "data: " + item.filename);
                                    }
                                }
                            }
                            item.filesize = cursor.getLong(fileSizeColumn);
                            item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                            item.title = cursor.getString(titleColumn);
                            item.mimetype = cursor.getString(mimeTypeColumn);
                            item.duration = cursor.getLong(durationColumn) / 1000;
                            item.artist = cursor.getString(artistColumn);
                            item.album = cursor.getString(albumColumn);
                            item.album_id = cursor.getString(albumIdColumn);
                            item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                            item.composer = cursor.getString(composerColumn);
                            item.track = cursor.getString(trackColumn);

                            MediaEntityHelper.repairItemEncoding(item);

                            items.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            }
        } else if (isGenre) {
            // Each genre selection starts with "_id<0)". This closes the provider's parenthesis
            // around the selection on a condition no row meets, then adds UNION ALL subqueries
            // over audio_genres joined with audio_genres_map. So the query only works if the
            // provider wraps the selection in parentheses. Only genres with at least one member
            // appear, because of the inner join.
            if (isRoot) {
                Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

                // The first half of the union matches nothing, so the -1 placeholder never reaches
                // the results. It gives that half a count column to line up with the count column
                // of the grouped half.
                String projection[] = new String[] { "_id", "name", " -1 as count " };

                // Used for the count query. It yields a first row holding 0 from the empty half
                // and a second row holding the number of genres with members.
                String strSqlHeaad = "_id<0) union all select count(*) from (select audio_genres.*, count(*) as count from audio_genres "
                        + "inner join audio_genres_map on (audio_genres._id=audio_genres_map.genre_id) "
                        + "group by audio_genres_map.genre_id order by _id ";
                // Used for the page. It ends with strCountLimit, so the grouped subquery is
                // ordered by _id and limited to the requested page before the provider closes the
                // parenthesis.
                String strSqlEnd = "_id<0) union all select * from (select audio_genres.*, count(*) as count from audio_genres "
                        + "inner join audio_genres_map on (audio_genres._id=audio_genres_map.genre_id) "
                        + "group by audio_genres_map.genre_id order by " + strCountLimit;

                // The count here sits in the second row. The count block below moves past the
                // first row only for the genre root.
                cursorCount = resolver.query(uri, new String[] { strCountSql }, strSqlHeaad, null, null);
                Cursor cursor = resolver.query(uri, projection, strSqlEnd, null, null);

                Log.i("ContentLibraryApi", "query count=" + cursor.getCount());

                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex("_id");
                    int nameColumn = cursor.getColumnIndex("name");
                    int countColumn = cursor.getColumnIndex("count");
                    do {
                        ContainerEntity container = new ContainerEntity();
                        // Genre containers get ids of the form "/genre/<id>/", and browse accepts
                        // them back as paths.
                        container.id = "/genre/" + cursor.getString(idColumn) + "/";
                        container.title = cursor.getString(nameColumn);
                        container.sub_items_count = cursor.getInt(countColumn);

                        MediaEntityHelper.repairContainerEncoding(container);

                        containers.add(container);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                cursor = null;

            } else {
                // Below the genre root the path is the genre id, and the Members URI limits the
                // query to that genre's tracks. A non-numeric path makes Long.valueOf throw out of
                // browse.
                Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.valueOf(path));
                String projection[] = new String[] { "_id", "_data", "album", "album_id", "artist", "composer", "date_added", "date_modified", "_display_name",
                        "duration", "mime_type", "_size", "title", "track" };

                cursorCount = resolver.query(uri, new String[] { strCountSql }, null, null, null);
                Cursor cursor = resolver.query(uri, projection, null, null, strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int idData = cursor.getColumnIndex("_data");
                        int albumColumn = cursor.getColumnIndex("album");
                        int albumIdColumn = cursor.getColumnIndex("album_id");
                        int artistColumn = cursor.getColumnIndex("artist");
                        int composerColumn = cursor.getColumnIndex("composer");
                        int dateAddedColumn = cursor.getColumnIndex("date_added");
                        int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                        int displayNameColumn = cursor.getColumnIndex("_display_name");
                        int durationColumn = cursor.getColumnIndex("duration");
                        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                        int fileSizeColumn = cursor.getColumnIndex("_size");
                        int titleColumn = cursor.getColumnIndex("title");
                        int trackColumn = cursor.getColumnIndex("track");

                        do {
                            ItemEntity item = new ItemEntity();
                            item.id = cursor.getString(idColumn);
                            item.filename = cursor.getString(displayNameColumn);
                            if (item.filename == null) {
                                String data = cursor.getString(idData);
                                if (data != null) {
                                    Log.d("ContentLibraryApi", "data: " + data);
                                    int dataIndex = data.lastIndexOf("/");
                                    if (dataIndex > 0) {
                                        item.filename = data.substring(dataIndex + 1);
                                        if (item.filename != null) Log.d("ContentLibraryApi", "data: " + item.filename);
                                    }
                                }
                            }
                            item.filesize = cursor.getLong(fileSizeColumn);
                            item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                            item.title = cursor.getString(titleColumn);
                            item.mimetype = cursor.getString(mimeTypeColumn);
                            item.duration = cursor.getLong(durationColumn) / 1000;
                            item.artist = cursor.getString(artistColumn);
                            item.album = cursor.getString(albumColumn);
                            item.album_id = cursor.getString(albumIdColumn);
                            item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                            item.composer = cursor.getString(composerColumn);
                            item.track = cursor.getString(trackColumn);

                            MediaEntityHelper.repairItemEncoding(item);

                            items.add(item);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            }
        }

        // Reads the total from the first count row, or from the second row for the genre root,
        // where the first is the empty half of the union. At a root the total counts containers,
        // and elsewhere it counts items.
        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                if (isRoot) {
                    if (isGenre) {
                        cursorCount.moveToNext();
                    }
                    containerCount = cursorCount.getInt(0);
                } else {
                    itemCount = cursorCount.getInt(0);
                }
            }
            cursorCount.close();
            cursorCount = null;
        }
        Log.d("ContentLibraryApi", "doAudioBrowse sql end " + (System.currentTimeMillis() - s));

        Log.d("ContentLibraryApi", "doAudioBrowse containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "doAudioBrowse itemCount: " + itemCount);

        s = System.currentTimeMillis();

        // version comes from getVersion for music, so it moves when tracks are added or the track
        // count changes.
        e.result = 0;
        e.version = String.valueOf(getVersion(resolver, r.type));
        e.total_containers_count = containerCount;
        e.total_items_count = itemCount;
        // A list is attached only when its total is positive. A page past the end still reports
        // the total but carries an empty list that is never attached.
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        Log.d("ContentLibraryApi", "doAudioBrowse json end " + (System.currentTimeMillis() - s));

        return e;
    }

    /**
     * Matches the keyword as a substring of album, artist or title and returns one page of tracks
     * plus the total match count. containerCount is never raised, so music search results hold
     * items only. _data is not projected here, so filename has no path fallback.
     */
    private static SearchEntity searchMusic(ContentResolver resolver, SearchRequest r) {

        String strCountSql = " count(*) ";
        String strCountLimit = " _id limit " + r.start + "," + r.count;

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String projection[] = new String[] { "_id", "album", "album_id", "artist", "composer", "date_added", "date_modified", "_display_name",
                "duration", "mime_type", "_size", "title", "track" };

        String strQuerySql = "album LIKE ? OR " + "artist LIKE ? OR " + "title LIKE ?";
        // The keyword is wrapped in % on both sides and bound, not spliced. A % or _ inside the
        // keyword still acts as a LIKE wildcard.
        String[] selectArgs = new String[] { '%' + r.keyword + '%', '%' + r.keyword + '%', '%' + r.keyword + '%' };

        SearchEntity e = new SearchEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        int containerCount = 0;
        int itemCount = 0;
        // The count query uses the same selection and arguments as the paged query, so the total
        // covers every match and not just this page.
        Cursor cursorCount = resolver.query(uri, new String[] { strCountSql }, strQuerySql, selectArgs, null);

        Cursor cursor = resolver.query(uri, projection, strQuerySql, selectArgs, strCountLimit);

        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                itemCount = cursorCount.getInt(0);
            }
            cursorCount.close();
            cursorCount = null;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                int albumColumn = cursor.getColumnIndex("album");
                int albumIdColumn = cursor.getColumnIndex("album_id");
                int artistColumn = cursor.getColumnIndex("artist");
                int composerColumn = cursor.getColumnIndex("composer");
                int dateAddedColumn = cursor.getColumnIndex("date_added");
                int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                int displayNameColumn = cursor.getColumnIndex("_display_name");
                int durationColumn = cursor.getColumnIndex("duration");
                int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                int fileSizeColumn = cursor.getColumnIndex("_size");
                int titleColumn = cursor.getColumnIndex("title");
                int trackColumn = cursor.getColumnIndex("track");

                do {
                    ItemEntity item = new ItemEntity();
                    item.id = cursor.getString(idColumn);
                    item.filename = cursor.getString(displayNameColumn);
                    item.filesize = cursor.getLong(fileSizeColumn);
                    item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                    item.title = cursor.getString(titleColumn);
                    item.mimetype = cursor.getString(mimeTypeColumn);
                    item.duration = cursor.getLong(durationColumn) / 1000;
                    item.artist = cursor.getString(artistColumn);
                    item.album = cursor.getString(albumColumn);
                    item.album_id = cursor.getString(albumIdColumn);
                    item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                    item.composer = cursor.getString(composerColumn);
                    item.track = cursor.getString(trackColumn);

                    MediaEntityHelper.repairItemEncoding(item);

                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }

        Log.d("ContentLibraryApi", "containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "itemCount: " + itemCount);

        e.result = 0;
        // Search totals always report zero containers, matching the empty container list.
        e.total_containers_count = 0;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        return e;
    }

    /**
     * Loads the track with this _id using a null projection, which returns every column, and reads
     * fields by fixed position. The results therefore depend on the column order the provider
     * returns. If no row matches, result is left unset and only id is filled.
     */
    private static void fillAudioDetail(ContentResolver resolver, DetailRequest r, DetailEntity e) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // r.id is bound as an argument, so a non-numeric id simply matches no row.
        Cursor cursor = resolver.query(uri, null, "_id = ? ", new String[] { r.id }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Each matching row overwrites the same fields, so with several rows the last one
                // wins.
                do {
                    e.result = 0;
                    e.filename = cursor.getString(2);
                    e.filesize = cursor.getString(3);
                    e.modified = formatIsoDate(cursor.getLong(6) * 1000);
                    e.title = cursor.getString(7);
                    e.mimetype = cursor.getString(4);
                    e.duration = cursor.getLong(9) / 1000;
                    e.artist = cursor.getString(24);
                    e.album = cursor.getString(27);
                    e.import_time = formatIsoDate(cursor.getLong(5) * 1000);
                    e.composer = cursor.getString(11);
                    e.track = cursor.getString(13);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
    }
    
   
    /**
     * Finds the track's file path through its content URI, the audio URI with the id appended,
     * then streams that file with writeFileRange. Returns false when no row matches, the path is
     * empty or the file is missing. Returns true once writeFileRange has run without an exception
     * escaping it.
     */
    private static boolean writeAudioContent(ContentResolver resolver, HttpServletResponse resp, String range, ContentRequest r, boolean justResp) {
        boolean bRet = false;
        
        String data = null;
        String projection[] = new String[] { "_id", "_data" };
        // Appending the id to the collection URI addresses a single row, so no selection is
        // needed.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, r.id);
        Log.i("ContentLibraryApi", "content: " + uri.toString());
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }

        // An exception from writeFileRange, which can only come from closing its streams, is
        // logged here and leaves bRet false.
        if (!TextUtils.isEmpty(data)) {
            Log.i("ContentLibraryApi", data);
            try {
                File file = new File(data);

                if (file != null && file.exists()) {
                    writeFileRange(range, resp, file, justResp);
                    bRet = true;
                }
            } catch (Exception e) {
                Log.i("ContentLibraryApi", "doAudioContent Exception is ", e);
            }
        }
        Log.d("ContentLibraryApi", "Http response: " + resp.toString());
        return bRet;
    }

////////////////////////////////////Photos/////////////////////////////////////////

    private static BrowseEntity browsePhotos(ContentResolver resolver, BrowseRequest r) {
        // Browses photos by "album" (folder bucket) or "date" (month taken). The album root lists
        // one container per bucket, and below it the images of one bucket are listed. The date
        // root folds per-day counts into month containers, and below it the images of one month
        // are listed. Unlike music, the path keeps its leading slash, so an album path stays a
        // folder path.
        boolean isAlbum = false;
        boolean isDate = false;
        if (r.category.equals("album")) {
            isAlbum = true;
        } else if (r.category.equals("date")) {
            isDate = true;
        }

        String path = "/";
        boolean isRoot = false;
        if (TextUtils.isEmpty(r.path) || r.path.equals("/")) {
            isRoot = true;
            path = r.path = "/";
        } else {
            // For albums this is a folder path such as "/sdcard/DCIM/Camera", and for dates it is
            // "/yyyy-MM".
            path = r.path;
        }

        Log.v("ContentLibraryApi", "doPhotoBrowse path=" + path);

        // No sort column is included here because sqlGroupby is placed in front at each use,
        // giving for example "bucket_display_name limit 0,20".
        String strCountLimit = " limit " + r.start + "," + r.count;
        String sqlGroupby = null;

        BrowseEntity e = new BrowseEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();
        // image count per "yyyy-MM" month, filled for the date root
        HashMap<String, Integer> dateCounts = new HashMap<String, Integer>();

        int containerCount = 0;
        int itemCount = 0;
        Cursor cursorCount = null;

        long s = System.currentTimeMillis();

        // Date browsing sorts by datetaken, and every other case sorts by the bucket's display
        // name.
        if (isDate) {
            sqlGroupby = "datetaken";
        } else {
            sqlGroupby = "bucket_display_name";
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // strCountProjection yields one row per group for grouped selections and a single total
        // otherwise. strAlbumProjection adds count(*), so each grouped row carries its group size.
        String strCountProjection[] = new String[] { " count(*) ", "datetaken" };
        String projection[] = new String[] { "_id", "_data", "bucket_display_name", "_data", "date_added", "date_modified", "datetaken", "_display_name",
                "latitude", "longitude", "mime_type", "orientation", "_size", "title" };
        String strAlbumProjection[] = new String[] { "_id", "_data", "bucket_display_name", "_data", "date_added", "date_modified", "datetaken", "_display_name",
                "latitude", "longitude", "mime_type", "orientation", "_size", "title", " count(*) " };

        if (isAlbum) {
            if (isRoot) {
                // "1) group by (bucket_id" closes the provider's parenthesis with an always-true
                // condition and adds GROUP BY bucket_id, so each row stands for one bucket. This
                // relies on the provider wrapping the selection in parentheses.
                String strGroupby = "1) group by (bucket_id";

                // The grouped count query returns one row per bucket. The count block below takes
                // that row count as containerCount.
                cursorCount = resolver.query(uri, strCountProjection, strGroupby, null, sqlGroupby);
                Cursor cursor = resolver.query(uri, strAlbumProjection, strGroupby, null, sqlGroupby + strCountLimit);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int idData = cursor.getColumnIndex("_data");
                        int albumColumn = cursor.getColumnIndex("bucket_display_name");
                        int albumIdColumn = cursor.getColumnIndex("_data");
                        int dateAddedColumn = cursor.getColumnIndex("date_added");
                        int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                        int dateTaken = cursor.getColumnIndex("datetaken");
                        int displayNameColumn = cursor.getColumnIndex("_display_name");
                        int latitude = cursor.getColumnIndex("latitude");
                        int longitude = cursor.getColumnIndex("longitude");
                        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                        int orientation = cursor.getColumnIndex("orientation");
                        int fileSizeColumn = cursor.getColumnIndex("_size");
                        int titleColumn = cursor.getColumnIndex("title");
                        int countColumn = cursor.getColumnIndex("count(*)");
                        do {
                            ContainerEntity container = new ContainerEntity();
                            // albumIdColumn points at _data, so data is the path of one image in
                            // the bucket. Cutting at the last slash turns
                            // "/sdcard/DCIM/Camera/1.jpg" into the container id
                            // "/album/sdcard/DCIM/Camera/".
                            String data = cursor.getString(albumIdColumn);
                            container.id = "/album" + data.substring(0, data.lastIndexOf("/")) + "/";
                            container.title = cursor.getString(albumColumn);
                            container.sub_items_count = cursor.getInt(countColumn);
                            containers.add(container);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            } else {
                String strAlbumWhere = " bucket_id = ? ";

                // Images are matched where bucket_id equals the String.hashCode of the lower-cased
                // folder path. The lookup assumes MediaStore stores bucket ids that way.
                cursorCount = resolver.query(uri, strCountProjection, strAlbumWhere, new String[] { String.valueOf(path.toLowerCase().hashCode()) }, sqlGroupby);
                Cursor albumCursor = resolver.query(uri, projection, strAlbumWhere, new String[] { String.valueOf(path.toLowerCase().hashCode()) }, sqlGroupby
                        + strCountLimit);

                if (albumCursor != null) {
                    if (albumCursor.moveToFirst()) {
                        int idColumn = albumCursor.getColumnIndex("_id");
                        int idData = albumCursor.getColumnIndex("_data");
                        int albumColumn = albumCursor.getColumnIndex("bucket_display_name");
                        int albumIdColumn = albumCursor.getColumnIndex("_data");
                        int dateAddedColumn = albumCursor.getColumnIndex("date_added");
                        int dateModifiedColumn = albumCursor.getColumnIndex("date_modified");
                        int dateTaken = albumCursor.getColumnIndex("datetaken");
                        int displayNameColumn = albumCursor.getColumnIndex("_display_name");
                        int latitude = albumCursor.getColumnIndex("latitude");
                        int longitude = albumCursor.getColumnIndex("longitude");
                        int mimeTypeColumn = albumCursor.getColumnIndex("mime_type");
                        int orientation = albumCursor.getColumnIndex("orientation");
                        int fileSizeColumn = albumCursor.getColumnIndex("_size");
                        int titleColumn = albumCursor.getColumnIndex("title");

                        do {
                            ItemEntity item = new ItemEntity();

                            item.id = albumCursor.getString(idColumn);
                            item.filename = albumCursor.getString(displayNameColumn);
                            if (item.filename == null) {
                                String data = albumCursor.getString(idData);
                                if (data != null) {
                                    Log.d("ContentLibraryApi", "data: " + data);
                                    int dataIndex = data.lastIndexOf("/");
                                    if (dataIndex > 0) {
                                        item.filename = data.substring(dataIndex + 1);
                                        if (item.filename != null) Log.d("ContentLibraryApi", "data: " + item.filename);
                                    }
                                }
                            }
                            item.filesize = albumCursor.getLong(fileSizeColumn);
                            item.modified = formatIsoDate(albumCursor.getLong(dateModifiedColumn) * 1000);
                            item.title = albumCursor.getString(titleColumn);
                            item.mimetype = albumCursor.getString(mimeTypeColumn);
                            // Opens and decodes each image's header to report "widthxheight", one
                            // file read per listed photo.
                            item.dimension = readImageSize(albumCursor.getString(albumIdColumn));
                            item.album = albumCursor.getString(albumColumn);
                            // datetaken is already in milliseconds, so unlike date_added and
                            // date_modified it is not multiplied by 1000.
                            item.taken_time = formatIsoDate(albumCursor.getLong(dateTaken));
                            // formatLocation takes longitude first, so the result reads
                            // "longitude,latitude".
                            item.location = formatLocation(albumCursor.getDouble(longitude), albumCursor.getDouble(latitude));
                            item.import_time = formatIsoDate(albumCursor.getLong(dateAddedColumn) * 1000);
                            item.orientation = albumCursor.getString(orientation);

                            items.add(item);
                        } while (albumCursor.moveToNext());
                    }
                    albumCursor.close();
                }
            }
        } else if (isDate) {
            if (isRoot) {
                // Groups rows by datetaken/86400000, one group per UTC day, with count(*) giving
                // each day's image count. Days are folded into months below. This query has no
                // limit because paging is applied to the months afterwards.
                String strDateWhere = "1) group by (datetaken/86400000";
                cursorCount = resolver.query(uri, strCountProjection, strDateWhere, null, sqlGroupby);
                Cursor cursor = resolver.query(uri, strAlbumProjection, strDateWhere, null, sqlGroupby);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int idData = cursor.getColumnIndex("_data");
                        int albumColumn = cursor.getColumnIndex("bucket_display_name");
                        int albumIdColumn = cursor.getColumnIndex("_data");
                        int dateAddedColumn = cursor.getColumnIndex("date_added");
                        int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                        int dateTaken = cursor.getColumnIndex("datetaken");
                        int displayNameColumn = cursor.getColumnIndex("_display_name");
                        int latitude = cursor.getColumnIndex("latitude");
                        int longitude = cursor.getColumnIndex("longitude");
                        int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                        int orientation = cursor.getColumnIndex("orientation");
                        int fileSizeColumn = cursor.getColumnIndex("_size");
                        int titleColumn = cursor.getColumnIndex("title");
                        int countColumn = cursor.getColumnIndex("count(*)");
                        do {
                            // Days in the same local month add into one entry: two day groups of 3
                            // and 5 images in one month give that month 8.
                            String month = formatYearMonth(cursor.getLong(dateTaken));
                            if (month == null) {
                                month = "NoDate";
                            }
                            // dateCounts is keyed by the "yyyy-MM" string, so the month containers
                            // below are named by those strings.
                            Integer monthCount = dateCounts.get(month);
                            if (monthCount != null) {
                                dateCounts.put(month, monthCount + cursor.getInt(countColumn));
                            } else {
                                dateCounts.put(month, cursor.getInt(countColumn));
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            } else {

                String strDateWhere = " datetaken >= ? and datetaken <= ? ";

                // path looks like "/yyyy-MM". Removing the slash lets parseYearMonth read it. An
                // unparsable month runs no query, so the result reports zero counts.
                Date date = parseYearMonth(path.replaceFirst("/", ""));

                if (date != null) {
                    // Date.getYear counts from 1900 and getMonth is zero-based, which matches
                    // monthStartMillis. endTime is one millisecond before the next month starts,
                    // so the inclusive range covers the whole month.
                    long beginTime = monthStartMillis(date.getYear() + 1900, date.getMonth());
                    long endTime = monthStartMillis(date.getYear() + 1900, date.getMonth() + 1) - 1;

                    cursorCount = resolver.query(uri, strCountProjection, strDateWhere, new String[] { String.valueOf(beginTime), String.valueOf(endTime) },
                            sqlGroupby);
                    Cursor cursor = resolver.query(uri, projection, strDateWhere, new String[] { String.valueOf(beginTime), String.valueOf(endTime) },
                            sqlGroupby + strCountLimit);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int idColumn = cursor.getColumnIndex("_id");
                            int idData = cursor.getColumnIndex("_data");
                            int albumColumn = cursor.getColumnIndex("bucket_display_name");
                            int albumIdColumn = cursor.getColumnIndex("_data");
                            int dateAddedColumn = cursor.getColumnIndex("date_added");
                            int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                            int dateTaken = cursor.getColumnIndex("datetaken");
                            int displayNameColumn = cursor.getColumnIndex("_display_name");
                            int latitude = cursor.getColumnIndex("latitude");
                            int longitude = cursor.getColumnIndex("longitude");
                            int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                            int orientation = cursor.getColumnIndex("orientation");
                            int fileSizeColumn = cursor.getColumnIndex("_size");
                            int titleColumn = cursor.getColumnIndex("title");

                            do {
                                ItemEntity item = new ItemEntity();

                                item.id = cursor.getString(idColumn);
                                item.filename = cursor.getString(displayNameColumn);
                                if (item.filename == null) {
                                    String data = cursor.getString(idData);
                                    if (data != null) {
                                        Log.d("ContentLibraryApi", "data: " + data);
                                        int dataIndex = data.lastIndexOf("/");
                                        if (dataIndex > 0) {
                                            item.filename = data.substring(dataIndex + 1);
                                        }
                                    }
                                }
                                item.filesize = cursor.getLong(fileSizeColumn);
                                item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                                item.title = cursor.getString(titleColumn);
                                item.mimetype = cursor.getString(mimeTypeColumn);
                                item.dimension = readImageSize(cursor.getString(albumIdColumn));
                                item.album = cursor.getString(albumColumn);
                                item.taken_time = formatIsoDate(cursor.getLong(dateTaken));
                                item.location = formatLocation(cursor.getDouble(longitude), cursor.getDouble(latitude));
                                item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                                item.orientation = cursor.getString(orientation);

                                items.add(item);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }
        // At the album root the total is the number of grouped rows. Below a container it is the
        // single count(*) in the first row. For the date root, the day-group total found here is
        // replaced by the month count below.
        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                if (isRoot) {
                    containerCount = cursorCount.getCount();
                } else {
                    itemCount = cursorCount.getInt(0);
                }
            }
            cursorCount.close();
            cursorCount = null;
        }

        // Pages the month map: it skips start entries, then emits up to count containers. Months
        // come out in HashMap iteration order, not calendar order. The map is filled only at the
        // date root, so elsewhere this loop adds nothing.
        int start = r.start;
        int tmpCount = r.count;
        int skipped = 0;
        int dateItemCount = 0;
        for (String dateString : dateCounts.keySet()) {
            if (skipped < start) {
                skipped++;
                continue;
            }
            if (tmpCount <= 0) {
                break;
            }
            ContainerEntity container = new ContainerEntity();
            // Month containers get ids of the form "/date/yyyy-MM/", and resolveImageId also
            // accepts that form for thumbnails.
            container.id = "/date/" + dateString + "/";
            container.title = dateString;
            container.sub_items_count = dateCounts.get(dateString);
            dateItemCount += dateCounts.get(dateString);
            containers.add(container);
            --tmpCount;
        }
        Log.d("ContentLibraryApi", "date count: " + dateItemCount);
        if (isDate) {
            // For dates the total is the number of months, not the number of day groups counted
            // above.
            containerCount = dateCounts.size();
        }

        Log.d("ContentLibraryApi", "doPhotoBrowse sql end " + (System.currentTimeMillis() - s));

        Log.d("ContentLibraryApi", "doPhotoBrowse containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "doPhotoBrowse itemCount: " + itemCount);

        s = System.currentTimeMillis();

        e.result = 0;
        e.version = String.valueOf(getVersion(resolver, r.type));
        e.total_containers_count = containerCount;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        Log.d("ContentLibraryApi", "doPhotoBrowse end " + (System.currentTimeMillis() - s));

        return e;
    }

    /**
     * Matches the keyword against the bucket name or the title and returns one page of image items
     * plus the total. Each item's dimension is read from its file header.
     */
    private static SearchEntity searchPhotos(ContentResolver resolver, SearchRequest r) {

        String strCountSql = " count(*) ";
        String strCountLimit = " _id limit " + r.start + "," + r.count;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String projection[] = new String[] { "_id", "bucket_display_name", "_data", "date_added", "date_modified", "datetaken", "_display_name", "latitude",
                "longitude", "mime_type", "orientation", "_size", "title" };

        // Two LIKE conditions, each bound to "%keyword%".
        String strQuerySql = "bucket_display_name LIKE ? OR " + "title LIKE ? ";
        String[] selectArgs = new String[] { '%' + r.keyword + '%', '%' + r.keyword + '%' };

        SearchEntity e = new SearchEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        int containerCount = 0;
        int itemCount = 0;
        Cursor cursorCount = resolver.query(uri, new String[] { strCountSql }, strQuerySql, selectArgs, null);

        Cursor cursor = resolver.query(uri, projection, strQuerySql, selectArgs, strCountLimit);

        Log.i("ContentLibraryApi", "query count=" + cursor.getCount());

        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                itemCount = cursorCount.getInt(0);
            }
            cursorCount.close();
            cursorCount = null;
        }

        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex("_id");
            int idData = cursor.getColumnIndex("_data");
            int bucketDisplayNameColumn = cursor.getColumnIndex("bucket_display_name");
            int dateAddedColumn = cursor.getColumnIndex("date_added");
            int dateModifiedColumn = cursor.getColumnIndex("date_modified");
            int dateTakenColumn = cursor.getColumnIndex("datetaken");
            int displayNameColumn = cursor.getColumnIndex("_display_name");
            int latitudeColumn = cursor.getColumnIndex("latitude");
            int longitudeColumn = cursor.getColumnIndex("longitude");
            int mimeTypeColumn = cursor.getColumnIndex("mime_type");
            int orientationColumn = cursor.getColumnIndex("orientation");
            int fileSizeColumn = cursor.getColumnIndex("_size");
            int titleColumn = cursor.getColumnIndex("title");

            do {
                ItemEntity item = new ItemEntity();
                item.id = cursor.getString(idColumn);
                item.filename = cursor.getString(displayNameColumn);
                item.filesize = cursor.getLong(fileSizeColumn);
                item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                item.title = cursor.getString(titleColumn);
                item.mimetype = cursor.getString(mimeTypeColumn);
                // _data is projected here only so readImageSize can open the file.
                item.dimension = readImageSize(cursor.getString(idData));
                item.album = cursor.getString(bucketDisplayNameColumn);
                item.taken_time = formatIsoDate(cursor.getLong(dateTakenColumn));
                item.location = formatLocation(cursor.getDouble(longitudeColumn), cursor.getDouble(latitudeColumn));
                item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                item.orientation = cursor.getString(orientationColumn);

                items.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        cursor = null;

        Log.d("ContentLibraryApi", "containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "itemCount: " + itemCount);

        e.result = 0;
        e.total_containers_count = 0;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        return e;
    }

    /**
     * Returns "widthxheight" from the image header without decoding pixels: inJustDecodeBounds
     * makes the decode fill only outWidth and outHeight. Returns "0x0" when the file cannot be
     * opened or decoding throws. For a file the decoder cannot read, it returns whatever bounds
     * the decoder leaves in the options.
     */
    private static String readImageSize(String filepath) {
        String size = "0x0";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(filepath);
            bitmap = BitmapFactory.decodeStream(fis, null, opts);
            size = opts.outWidth + "x" + opts.outHeight;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            fis.close();
            fis = null;
            opts = null;
        } catch (Exception e) {
            Log.w("ContentLibraryApi", "Exception at getBitmap()", e);
        } catch (OutOfMemoryError err) {
            Log.w("ContentLibraryApi", "OutOfMemoryError", err);
        } finally {
            // Closes the stream when an exception skipped the close inside the try. A close
            // failure here is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                }
            }
        }
        return size;
    }
    
    /**
     * Finds the image's file path through its content URI and streams the file with
     * writeFileRange. The true and false cases are the same as writeAudioContent's.
     */
    private static boolean writePhotoContent(ContentResolver resolver, HttpServletResponse resp, String range, ContentRequest r, boolean justResp) {
        boolean bRet = false;
        
        String data = null;
        String projection[] = new String[] { "_id", "_data" };
        // Appending r.id to the images URI addresses one row, and only its _data column is read.
        Cursor cursor = resolver.query(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.id), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }

        if (!TextUtils.isEmpty(data)) {
            Log.i("ContentLibraryApi", data);
            try {
                File file = new File(data);

                if (file != null && file.exists()) {
                    writeFileRange(range, resp, file, justResp);
                    bRet = true;
                }
            } catch (Exception e) {
                Log.i("ContentLibraryApi", "doPhotoContent Exception is ", e);
            }
        }
        Log.d("ContentLibraryApi", "Http response: " + resp.toString());
        return bRet;
    }

//////////////////////////////Video/////////////////////////////////////////////
    
    private static BrowseEntity browseVideos(ContentResolver resolver, BrowseRequest r) {
        // Lists videos as flat items with no containers. The root "/" lists every video. Any other
        // path lists videos whose bucket_id equals the hash of the lower-cased folder path.
        // "/sdcard/Movies/" is trimmed to "/sdcard/Movies" before hashing, so a trailing slash
        // does not change the bucket.
        boolean isRoot = false;
        String path = "/";
        if ("/".equals(r.rawPath)) {
            isRoot = true;
        } else {
            if (r.rawPath.endsWith("/")) {
                r.rawPath = r.rawPath.substring(0, r.rawPath.length() - 1);
            }
            path = r.rawPath;
        }

        Log.v("ContentLibraryApi", "doVideoBrowse path=" + path);
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String projection[] = new String[] { "_id", "_data", "album", "artist", "date_added", "date_modified", "datetaken", "_display_name", "duration",
                "language", "latitude", "longitude", "mime_type", "_size", "title" };
        String strCountSql = " count(*) ";
        String strCountLimit = " _id limit " + r.start + "," + r.count;

        BrowseEntity e = new BrowseEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        int containerCount = 0;
        int itemCount = 0;
        Cursor cursorCount = null;

        long s = System.currentTimeMillis();

        Cursor cursor = null;

        if (isRoot) {
            cursorCount = resolver.query(uri, new String[] { strCountSql }, null, null, null);
            cursor = resolver.query(uri, projection, null, null, strCountLimit);
        } else {
            // The same hashed bucket id filters both the count and the page, so the total matches
            // the listed folder.
            cursorCount = resolver.query(uri, new String[] { strCountSql }, " bucket_id = ? ", new String[] { String.valueOf(path.toLowerCase().hashCode()) }, null);
            cursor = resolver.query(uri, projection, " bucket_id = ? ", new String[] { String.valueOf(path.toLowerCase().hashCode()) }, strCountLimit);
        }

        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                itemCount = cursorCount.getInt(0);
            }
            cursorCount.close();
            cursorCount = null;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                int dataColumn = cursor.getColumnIndex("_data");
                int albumColumn = cursor.getColumnIndex("album");
                int artistColumn = cursor.getColumnIndex("artist");
                int dateAddedColumn = cursor.getColumnIndex("date_added");
                int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                int dateTakenColumn = cursor.getColumnIndex("datetaken");
                int displayNameColumn = cursor.getColumnIndex("_display_name");
                int durationColumn = cursor.getColumnIndex("duration");
                int languageColumn = cursor.getColumnIndex("language");
                int latitudeColumn = cursor.getColumnIndex("latitude");
                int longitudeColumn = cursor.getColumnIndex("longitude");
                int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                int fileSizeColumn = cursor.getColumnIndex("_size");
                int titleColumn = cursor.getColumnIndex("title");

                do {
                    ItemEntity item = new ItemEntity();
                    item.id = cursor.getString(idColumn);
                    item.filename = cursor.getString(displayNameColumn);
                    if (item.filename == null) {
                        String data = cursor.getString(dataColumn);
                        if (data != null) {
                            Log.d("ContentLibraryApi", "data: " + data);
                            int dataIndex = data.lastIndexOf("/");
                            if (dataIndex > 0) {
                                item.filename = data.substring(dataIndex + 1);
                                if (item.filename != null) {
                                    Log.d("ContentLibraryApi", "data: " + item.filename);
                                }
                            }
                        }
                    }
                    item.filesize = cursor.getLong(fileSizeColumn);
                    item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                    item.title = cursor.getString(titleColumn);
                    item.mimetype = cursor.getString(mimeTypeColumn);
                    item.duration = cursor.getLong(durationColumn) / 1000;
                    item.dimension = null;
                    item.artist = cursor.getString(artistColumn);
                    item.album = cursor.getString(albumColumn);
                    item.taken_time = formatIsoDate(cursor.getLong(dateTakenColumn));
                    item.location = formatLocation(cursor.getDouble(longitudeColumn), cursor.getDouble(latitudeColumn));
                    item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                    item.language = cursor.getString(languageColumn);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }

        Log.d("ContentLibraryApi", "doVideoBrowse sql end " + (System.currentTimeMillis() - s));

        Log.d("ContentLibraryApi", "doVideoBrowse containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "doVideoBrowse itemCount: " + itemCount);

        s = System.currentTimeMillis();

        e.result = 0;
        e.version = String.valueOf(getVersion(resolver, r.type));
        e.total_containers_count = containerCount;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        Log.d("ContentLibraryApi", "doVideoBrowse json end " + (System.currentTimeMillis() - s));

        return e;
    }
    
    /**
     * Matches album, artist or title like searchMusic and returns one page of video items with
     * language and location. dimension is left null.
     */
    private static SearchEntity searchVideos(ContentResolver resolver, SearchRequest r) {

        String strCountSql = " count(*) ";
        String strCountLimit = " _id limit " + r.start + "," + r.count;

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String projection[] = new String[] { "_id", "album", "artist", "date_added", "date_modified", "datetaken", "_display_name", "duration", "language",
                "latitude", "longitude", "mime_type", "_size", "title" };

        String strQuerySql = "album LIKE ? OR " + "artist LIKE ? OR " + "title LIKE ?";
        String[] selectArgs = new String[] { '%' + r.keyword + '%', '%' + r.keyword + '%', '%' + r.keyword + '%' };

        SearchEntity e = new SearchEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        int containerCount = 0;
        int itemCount = 0;
        Cursor cursorCount = resolver.query(uri, new String[] { strCountSql }, strQuerySql, selectArgs, null);

        Cursor cursor = resolver.query(uri, projection, strQuerySql, selectArgs, strCountLimit);

        if (cursorCount != null) {
            if (cursorCount.moveToFirst()) {
                itemCount = cursorCount.getInt(0);
            }
            cursorCount.close();
            cursorCount = null;
        }
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex("_id");
                int albumColumn = cursor.getColumnIndex("album");
                int artistColumn = cursor.getColumnIndex("artist");
                int dateAddedColumn = cursor.getColumnIndex("date_added");
                int dateModifiedColumn = cursor.getColumnIndex("date_modified");
                int dateTakenColumn = cursor.getColumnIndex("datetaken");
                int displayNameColumn = cursor.getColumnIndex("_display_name");
                int durationColumn = cursor.getColumnIndex("duration");
                int languageColumn = cursor.getColumnIndex("language");
                int latitudeColumn = cursor.getColumnIndex("latitude");
                int longitudeColumn = cursor.getColumnIndex("longitude");
                int mimeTypeColumn = cursor.getColumnIndex("mime_type");
                int fileSizeColumn = cursor.getColumnIndex("_size");
                int titleColumn = cursor.getColumnIndex("title");

                do {
                    ItemEntity item = new ItemEntity();
                    item.id = cursor.getString(idColumn);
                    item.filename = cursor.getString(displayNameColumn);
                    item.filesize = cursor.getLong(fileSizeColumn);
                    item.modified = formatIsoDate(cursor.getLong(dateModifiedColumn) * 1000);
                    item.title = cursor.getString(titleColumn);
                    item.mimetype = cursor.getString(mimeTypeColumn);
                    item.duration = cursor.getLong(durationColumn) / 1000;
                    item.dimension = null;
                    item.artist = cursor.getString(artistColumn);
                    item.album = cursor.getString(albumColumn);
                    item.taken_time = formatIsoDate(cursor.getLong(dateTakenColumn));
                    item.location = formatLocation(cursor.getDouble(longitudeColumn), cursor.getDouble(latitudeColumn));
                    item.import_time = formatIsoDate(cursor.getLong(dateAddedColumn) * 1000);
                    item.language = cursor.getString(languageColumn);
                    items.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }

        Log.d("ContentLibraryApi", "containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "itemCount: " + itemCount);

        e.result = 0;
        e.total_containers_count = 0;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
            containers = null;
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
            items = null;
        }

        return e;
    }

    /**
     * Reads fields by fixed position from a null projection, except duration, which is looked up
     * by column name. The selection binds e.id, which getDetail copied from r.id.
     */
    private static void fillVideoDetail(ContentResolver resolver, DetailRequest r, DetailEntity e) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Returns every column of the video table, in the provider's order.
        Cursor cursor = resolver.query(uri, null, "_id = ? ", new String[] { e.id }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    e.result = 0;
                    e.filename = cursor.getString(2);
                    e.filesize = cursor.getString(3);
                    e.modified = formatIsoDate(cursor.getLong(6) * 1000);
                    e.title = cursor.getString(7);
                    e.mimetype = cursor.getString(4);
                    e.duration = cursor.getLong(cursor.getColumnIndex("duration")) / 1000;
                    e.dimension = cursor.getString(11);
                    e.artist = cursor.getString(9);
                    e.taken_time = formatIsoDate(cursor.getLong(20));
                    e.location = formatLocation(cursor.getDouble(19), cursor.getDouble(18));
                    e.import_time = formatIsoDate(cursor.getLong(5) * 1000);
                    e.language = cursor.getString(16);
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Finds the video's file path through its content URI and streams the file with
     * writeFileRange. The return follows the same rules as writeAudioContent.
     */
    private static boolean writeVideoContent(ContentResolver resolver, HttpServletResponse resp, String range, ContentRequest r, boolean justResp) {
        boolean bRet = false;

        String data = null;
        String projection[] = new String[] { "_id", "_data" };
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, r.id);
        Log.i("ContentLibraryApi", "content: " + uri.toString());
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }

        if (!TextUtils.isEmpty(data)) {
            Log.i("ContentLibraryApi", data);
            try {
                File file = new File(data);

                if (file != null && file.exists()) {
                    writeFileRange(range, resp, file, justResp);
                    bRet = true;
                }
            } catch (Exception e) {
                Log.i("ContentLibraryApi", "doVideoContent Exception is ", e);
            }
        }
        Log.d("ContentLibraryApi", "Http response: " + resp.toString());
        return bRet;
    }
    
    /**
     * Reads image fields by fixed position from a null projection, so the positions depend on the
     * provider's column order. When no row matches, only id is set.
     */
    private static void fillPhotoDetail(ContentResolver resolver, DetailRequest r, DetailEntity e) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, "_id = ? ", new String[] { r.id }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    e.result = 0;
                    e.filename = cursor.getString(3);
                    e.filesize = cursor.getString(2);
                    e.modified = formatIsoDate(cursor.getLong(7) * 1000);
                    e.title = cursor.getString(5);
                    e.mimetype = cursor.getString(4);
                    e.album = cursor.getString(17);
                    e.taken_time = formatIsoDate(cursor.getLong(13));
                    e.location = formatLocation(cursor.getDouble(12), cursor.getDouble(11));
                    e.import_time = formatIsoDate(cursor.getLong(6) * 1000);
                    e.orientation = cursor.getString(14);
                    // dimension is found by decoding the header of the file whose path is read
                    // from position 1.
                    e.dimension = readImageSize(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = null;
        }
    }
    
//////////////////////////////////File////////////////////////////////////////    
    
   private static boolean writeFileContent(ContentResolver resolver, HttpServletResponse resp, String range, ContentRequest r, boolean justResp) {
        // Treats the id as a filesystem path and streams it only when it exists and resolves
        // inside external storage. Otherwise it returns false, so writeContent answers 404.
        boolean bRet = false;
        try {
            File file = new File(r.id);

            if (file != null && file.exists() && isInsideExternalStorage(file)) {
                writeFileRange(range, resp, file, justResp);
                bRet = true;
            }
        } catch (Exception e) {
            Log.i("ContentLibraryApi", "doFileContent Exception is ", e);
        }
        Log.d("ContentLibraryApi", "Http response: " + resp.toString());
        return bRet;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links, so
     * "/sdcard/../etc" does not pass. The base gets a trailing separator before the prefix test,
     * so a sibling such as "/sdcard2" does not count as inside "/sdcard". The storage root itself
     * counts as inside. An IOException from either canonical path yields false.
     */
    private static boolean isInsideExternalStorage(File file) {
        try {
            String base = Environment.getExternalStorageDirectory().getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Fills details from the file itself, and only for an existing path inside external storage.
     * The MIME type comes from MimeUtils, or failing that from the text after the last dot.
     * "a.tar.gz" gives "gz", and a name with no dot gives the whole name.
     */
    private static void fillFileDetail(DetailRequest r, DetailEntity e) {
        File file = new File(r.id);
        if (file.exists() && isInsideExternalStorage(file)) {
            e.result = 0;
            e.filename = file.getName();
            e.filesize = Long.valueOf(file.length()).toString();
            e.modified = formatIsoDate(file.lastModified());
            e.title = file.getName();
            MimeInfo mimeInfo = MimeUtils.getMimeInfo(r.id);
            if (mimeInfo != null) {
                e.mimetype = mimeInfo.mimeType;
            } else {
                e.mimetype = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            }
            // Files report no import time, since no import record exists outside MediaStore.
            e.import_time = null;
        }
    }
    
    /**
     * Lists one directory page. "/" means the external storage root. A path that does not exist or
     * resolves outside external storage returns null. Entries are sorted with fileComparator and
     * names starting with "." are dropped. Every remaining entry is counted, but only those in the
     * window start to start + count - 1 get entities, and count -1 means no upper bound.
     */
    private static BrowseEntity browseFiles(ContentResolver resolver, BrowseRequest r) {

        String path = r.rawPath;
        if ("/".equals(r.rawPath)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }

        BrowseEntity e = new BrowseEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        File filepath = new File(path);

        if (!filepath.exists() || !isInsideExternalStorage(filepath)) {
            // browse passes this null back to its caller unchanged.
            e = null;
            return e;
        }
        File[] files = filepath.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read. That case
        // answers an empty listing with result 0 rather than null.
        if (files == null) {
            e.result = 0;
            e.version = String.valueOf(getVersion(resolver, r.type));
            e.total_containers_count = 0;
            e.total_items_count = 0;
            return e;
        }
        List<File> list = new ArrayList<File>();

        Collections.addAll(list, files);

        if (list == null || list.isEmpty()) {
            e.result = 0;
            e.version = String.valueOf(getVersion(resolver, r.type));
            e.total_containers_count = 0;
            e.total_items_count = 0;
            return e;
        }
        Collections.sort(list, fileComparator);

        int containerCount = 0;
        int itemCount = 0;
        File filename;

        int start = r.start;
        for (int i = 0; i < list.size(); i++) {
            boolean isShow = false;
            // isShow is worked out from i before the hidden-name check. A hidden entry is removed
            // and i steps back, so the next entry takes the same index. i therefore counts only
            // visible entries. With start 0, count 2 and entries sorted as ".a", "b", "c", "d",
            // the page is "b" and "c".
            if (i >= start && (i < start + r.count || r.count == -1)) {
                isShow = true;
            }
            filename = list.get(i);

            // Removing from the list while iterating is why i is decremented. Without that step
            // the entry after a hidden one would be skipped.
            if (filename.getName().startsWith(".")) {
                list.remove(i);
                i--;
                continue;
            }

            if (filename.isDirectory()) {
                Log.v("ContentLibraryApi", "container: " + filename.getName());

                int sub_containers_count = 0;
                int sub_items_count = 0;

                // Children are listed only for directories on the page, so off-page directories
                // cost no extra listing. Child counts include hidden children.
                if (isShow) {
                    File[] children = filename.listFiles();
                    if (children != null) {
                        for (int k = 0; k < children.length; k++) {
                            if (children[k].isDirectory()) {
                                sub_containers_count++;
                            } else {
                                sub_items_count++;
                            }
                        }
                    }
                }

                if (isShow) {
                    ContainerEntity container = new ContainerEntity();
                    // Directory ids end in "/" and file ids do not. Either one can be passed back
                    // as a path to browse or to the file content and detail calls.
                    container.id = filename.getPath() + "/";
                    container.title = filename.getName();
                    container.sub_containers_count = sub_containers_count;
                    container.sub_items_count = sub_items_count;

                    containers.add(container);
                }
                // Counted whether shown or not, so the totals describe the whole directory and not
                // just the page.
                containerCount++;

            } else {
                Log.v("ContentLibraryApi", "items: " + filename.getName());

                if (isShow) {
                    ItemEntity item = new ItemEntity();
                    item.id = filename.getPath();
                    item.title = filename.getName();
                    item.filename = filename.getName();
                    item.filesize = filename.length();
                    item.modified = formatIsoDate(filename.lastModified());

                    items.add(item);
                }
                itemCount++;
            }
        }

        Log.d("ContentLibraryApi", "doFileBrowse containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "doFileBrowse itemCount: " + itemCount);

        long s = System.currentTimeMillis();
        e.result = 0;
        e.version = String.valueOf(getVersion(resolver, r.type));
        e.total_containers_count = containerCount;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
        }
        Log.d("ContentLibraryApi", "doFileBrowse end " + (System.currentTimeMillis() - s));
        return e;
    }

    /**
     * Searches file names under the external storage root for the keyword, ignoring case, through
     * collectFiles, which also applies start and count. Each collected entry becomes an entity,
     * and the totals are the numbers collected for this page.
     */
    private static SearchEntity searchFiles(ContentResolver resolver, SearchRequest r) {

        List<File> resultList = new ArrayList<File>();
        SearchEntity e = new SearchEntity();
        List<ContainerEntity> containers = new ArrayList<ContainerEntity>();
        List<ItemEntity> items = new ArrayList<ItemEntity>();

        String path = Environment.getExternalStorageDirectory().getPath();
        File filepath = new File(path);

        // A missing or unlistable storage root gives an empty result with result 0.
        if (!filepath.exists() || filepath.listFiles() == null) {
            e.result = 0;
            e.total_containers_count = 0;
            e.total_items_count = 0;
            return e;
        }

        collectFiles(filepath, resultList, r);

        int containerCount = 0;
        int itemCount = 0;
        File filename;
        for (int i = 0; i < resultList.size(); i++) {
            filename = resultList.get(i);

            if (filename.isDirectory()) {
                Log.v("ContentLibraryApi", "container: " + filename.getName());

                int sub_containers_count = 0;
                int sub_items_count = 0;

                File[] children = filename.listFiles();
                if (children != null) {
                    for (int k = 0; k < children.length; k++) {
                        if (children[k].isDirectory()) {
                            sub_containers_count++;
                        } else {
                            sub_items_count++;
                        }
                    }
                }

                ContainerEntity container = new ContainerEntity();
                container.id = filename.getPath() + "/";
                container.title = filename.getName();
                container.sub_containers_count = sub_containers_count;
                container.sub_items_count = sub_items_count;

                containers.add(container);
                containerCount++;
            } else {
                Log.v("ContentLibraryApi", "items: " + filename.getName());

                ItemEntity item = new ItemEntity();
                item.id = filename.getPath();
                item.title = filename.getName();
                item.filename = filename.getName();
                item.filesize = filename.length();
                item.modified = formatIsoDate(filename.lastModified());

                items.add(item);
                itemCount++;
            }
        }

        Log.d("ContentLibraryApi", "containerCount: " + containerCount);
        Log.d("ContentLibraryApi", "itemCount: " + itemCount);

        e.result = 0;
        e.total_containers_count = containerCount;
        e.total_items_count = itemCount;
        if (containerCount > 0) {
            e.setContainersEntity(containers);
        }
        if (itemCount > 0) {
            e.setItemsEntity(items);
        }
        return e;
    }
    
    /**
     * One comparator instance gives every browseFiles call the same entry order, and browseFiles'
     * paging depends on that order being stable.
     */
    private static final Comparator<File> fileComparator = new FileOrderComparator();
    
    /**
     * Walks the tree depth-first in listFiles order, entering every directory, and collects files
     * whose lower-cased name contains the lower-cased keyword. r.start works as a countdown: while
     * it is above zero, each match decrements it instead of being collected. With start 2, the
     * third match is the first one collected. Collection stops once resultList holds count
     * entries, and count -1 removes the limit.
     */
    private static void collectFiles(File filepath, List<File> resultList, SearchRequest r) {
        File[] allfiles = filepath.listFiles();
        if (allfiles != null) {
            String keyword = r.keyword.toLowerCase();

            File file;
            // The size check runs before each entry at every level. Once the page is full, each
            // level stops at its next entry as the recursion unwinds.
            for (int i = 0; i < allfiles.length && (resultList.size() < r.count || r.count == -1); i++) {
                file = allfiles[i];

                if (file.isDirectory()) {
                    collectFiles(file, resultList, r);
                } else if (file.getName().toLowerCase().indexOf(keyword) != -1) {
                    // Because r.start is decremented across recursive calls, skipping carries over
                    // between directories. The skipped matches are the first ones in walk order.
                    if (r.start <= 0) {
                        resultList.add(file);
                    } else {
                        r.start -= 1;
                    }
                }
            }
        }
    }
    
//////////////////////////////////Other///////////////////////////////////   
    private static void writeFileRange(String range, HttpServletResponse resp, File file, boolean justResp) throws ServletException, IOException {

        // Writes a whole file or one byte range of it. With no Range header it sends 200 and the
        // whole file. With one, it honours only the first range ("a-b", "a-" or "-n"), answers 416
        // with no body when the start lies past the last byte, and otherwise sends 206 with
        // Content-Range. justResp stops after the headers. Exceptions, including a client
        // disconnect, are logged and swallowed; only closing the streams can throw out.
        BufferedInputStream inStream = null;
        OutputStream out = null;
        // The file is copied in 128 KB chunks, 131072 bytes each.
        int iBufferSize = 128 * 1024;
        byte[] result = new byte[iBufferSize];
        try {
            long s = System.currentTimeMillis();
            long startPos = 0;
            long length = file.length();
            long endPos = length - 1;
            boolean partial = false;

            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setHeader("Accept-Ranges", "bytes");
            // URLEncoder turns spaces in the file name into "+".
            resp.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(file.getName()));
            String mime = MimeUtils.getMimeInfo(file.getAbsolutePath()).mimeType;
            if (mime != null) {
                resp.setContentType(mime);
            }
            if (!TextUtils.isEmpty(range)) {
                Log.i("ContentLibraryApi", "range : " + range);
                if (range.indexOf(",") > 0) range = range.substring(0, range.indexOf(",")); // Multi-part ranges not support yet.
                // Spaces are removed, the text is lower-cased and the unit prefix is dropped, so
                // "bytes= 100-199" becomes "100-199".
                range = range.replaceAll(" ", "").toLowerCase().replace("bytes=", "");
                if (!TextUtils.isEmpty(range)) {
                    // 100-200
                    if (Pattern.compile("^\\d{1,}-\\d{1,}$").matcher(range).matches()) {
                        // The "a-b" form gives inclusive bounds, so "0-0" serves the first byte.
                        // Example: "100-199" on a 1000-byte file gives bytes 100 to 199, so size
                        // is 100.
                        String r[] = range.split("-");
                        startPos = Long.parseLong(r[0]);
                        endPos = Long.parseLong(r[1]);
                        if (startPos < 0) startPos = 0;
                        if (endPos < 0) endPos = length - 1;
                    } else {
                        // Any form other than "a-b" starts as 0-0. The two checks below override
                        // that for "a-" and "-n", so an unrecognised form serves only the first
                        // byte.
                        startPos = 0;
                        endPos = 0;
                    }
                    // 100- *
                    if (Pattern.compile("^\\d{1,}-$").matcher(range).matches()) {
                        // "500-" on a 1000-byte file serves bytes 500 to 999.
                        startPos = Long.parseLong(range.replace("-", ""));
                        endPos = length - 1;
                        if (startPos < 0) startPos = 0;
                    }
                    // -200: the last 200 bytes
                    if (Pattern.compile("^-\\d{1,}$").matcher(range).matches()) {
                        // "-200" on a 1000-byte file starts at 800 and ends at 999. A suffix of 0
                        // is replaced by length - 1, which serves from byte 1 to the end. A suffix
                        // longer than the file starts at 0.
                        long suffixLength = Long.parseLong(range.replace("-", ""));
                        if (suffixLength < 1) suffixLength = length - 1;
                        startPos = length - suffixLength;
                        if (startPos < 0) startPos = 0;
                        endPos = length - 1;
                    }
                } else {
                    // A header holding only the unit, such as "bytes=", also serves just the first
                    // byte.
                    startPos = 0;
                    endPos = 0;
                }

                // An end past the last byte is clamped to it. A ranged request gets 416 with no
                // body when it starts after the last byte. For an empty file length - 1 is -1, so
                // every ranged request gets 416.
                if (endPos > length - 1) endPos = length - 1;
                if (startPos > length - 1) {
                    resp.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                    return;
                }
                // 206 replaces the 200 set earlier only after the range has passed the bounds
                // check.
                resp.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                partial = true;
            }

            // Without a range, start is 0 and end is length - 1, so size equals the file length.
            long size = endPos - startPos + 1;
            resp.setHeader("Content-Length", String.valueOf(size));
            inStream = new BufferedInputStream(new FileInputStream(file));

            if (partial) {
                // " bytes 100-200/4"
                String contentRange = new StringBuffer(" bytes ").append(String.valueOf(startPos)).append("-").append(String.valueOf(endPos)).append("/")
                        .append(String.valueOf(length)).toString();
                resp.setHeader("Content-Range", contentRange);
                Log.i("ContentLibraryApi", "Content-Range=" + contentRange);
                // Moves the stream to the range start before the copy loop, so the loop's count of
                // size bytes begins at startPos.
                inStream.skip(startPos);
            }
            // With justResp the status and headers, Content-Length included, are all that is sent.
            if (!justResp) {
                out = resp.getOutputStream();
                int nRead = 0;
                long totalRead = 0;
                while (totalRead < size) {
                    long beginTime = System.currentTimeMillis();
                    nRead = inStream.read(result);
                    if (nRead > 0) {
                        totalRead += nRead;
                        // This trims the final read. Example: size is 307200 and each read fills
                        // the 131072-byte buffer. The reads are 131072, 131072 and then 131072
                        // again, which takes totalRead to 393216. Only 45056 bytes of that last read
                        // are written, for 307200 in total.
                        if (totalRead > size) {
                            nRead -= (totalRead - size);
                        }
                        Log.d("ContentLibraryApi", "Only Read size: " + nRead + " time use: " + (System.currentTimeMillis() - beginTime));
                        out.write(result, 0, nRead);
                        out.flush();
                    }
                    Log.d("ContentLibraryApi", "Total Szie: " + totalRead + " Read size: " + nRead + " time use: " + (System.currentTimeMillis() - beginTime));
                }
            }
            Log.d("ContentLibraryApi", "Range end " + (System.currentTimeMillis() - s));
        } catch (EofException ex) {
            // Jetty raises EofException when the client closes the connection mid-transfer. It is
            // logged separately from other failures.
            Log.i("ContentLibraryApi", "range EofException is ", ex);
        } catch (Exception ex) {
            Log.i("ContentLibraryApi", "range Exception is ", ex);
        } finally {
            // Both streams are closed here on every path. An IOException from closing escapes to
            // the caller.
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            result = null;
        }
    }
    
    /**
     * Builds a change marker from the newest date_added, in seconds, plus the row count. A newest
     * date_added of 5000 with 40 rows gives 5040. Adding or deleting rows changes the count term.
     * An empty table gives -1 + 0 = -1, which falls back to the current time in seconds, as do
     * "file" and any unknown type.
     */
    private static long getVersion(ContentResolver resolver, String type) {
        String projection[] = new String[] { "_id", "date_added" };
        String projectionCount[] = new String[] { "count(*)" };
        long version = -1;

        Log.w("ContentLibraryApi", "getVersion############ ");
        Uri uri = null;
        if (type.equals("music")) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals("photo")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals("video")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.equals("file")) {
            uri = null;
            version = System.currentTimeMillis() / 1000;
        }

        if (uri != null) {
            // The sort text limits the query to the single most recent row. Column 1 of that row
            // is date_added.
            Cursor cursor = resolver.query(uri, projection, null, null, " date_added desc limit 1 ");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    version = cursor.getLong(1);
                }
                cursor.close();
                cursor = null;
            }

            // The count is added to whatever the first query left, including the initial -1 when
            // that query found no row.
            cursor = resolver.query(uri, projectionCount, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    version += cursor.getLong(0);
                }
                cursor.close();
                cursor = null;
            }
        }

        // Only the exact value -1 triggers the fallback. Any other sum is returned as is.
        if (-1 == version) {
            version = System.currentTimeMillis() / 1000;
        }
        return version;
    }

    /**
     * Produces a thumbnail either as a Bitmap, which is JPEG-compressed at quality 70 in memory so
     * its length is known, or as a file stream copied unchanged with the file's length. Photo
     * requests larger than 256 in either dimension go through loadScaledImage. Smaller or unsized
     * photo requests, and every video request, use MediaStore micro thumbnails. Music reads album
     * art. Synchronized, so only one thumbnail is built at a time. Returns false when nothing was
     * found or any step threw.
     */
    private static synchronized boolean writeThumbnailImage(ContentResolver resolver, HttpServletResponse resp, ThumbnailRequest r) throws IOException {
        boolean bRet = false;
        ByteArrayOutputStream stream = null;
        OutputStream out = null;
        Bitmap bitmap = null;
        BufferedInputStream inStream = null;
        try {
            long s = System.currentTimeMillis();
            long fileSize = 0;
            String mime = null;
            if (r.id != null) {
                if (r.type.equals("photo")) {
                    long scaleStart = System.currentTimeMillis();
                    // Width 800 and height 600 take the scaled path. 200 by 200, or a missing
                    // width or height, fall through to the micro thumbnail.
                    if (r.width != null && r.height != null && (r.width > 256 || r.height > 256)) {
                        ScaledImage scaledImg = loadScaledImage(resolver, r);
                        if (scaledImg.bitmap != null) {
                            bitmap = scaledImg.bitmap;
                            Log.i("ContentLibraryApi", "use bitmap");
                        } else if (scaledImg.path != null) {
                            File thumbfile = new File(scaledImg.path);
                            if (thumbfile.exists()) {
                                fileSize = thumbfile.length();
                                inStream = new BufferedInputStream(new FileInputStream(thumbfile));
                                Log.i("ContentLibraryApi", "use file");
                                mime = MimeUtils.getMimeInfo(thumbfile.getAbsolutePath()).mimeType;
                            }
                        }

                    } else {
                        // The micro thumbnail comes straight from MediaStore for the image's _id.
                        // It may be null when none is available, which leads to a false return
                        // below.
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, r.id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    }
                    Log.d("ContentLibraryApi", "bitmap scale " + (System.currentTimeMillis() - scaleStart));
                } else if (r.type.equals("video")) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, r.id, System.currentTimeMillis(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                } else if (r.type.equals("music")) {

                    // The art path is fetched by a subquery placed in the projection, so the audio
                    // query returns album_art._data as column "path". By default the album is
                    // found through the track. With collection the id is the album id itself, and
                    // with artist it is any album by that artist. r.id is a parsed Long, so only
                    // digits reach the SQL text.
                    String pathColumn = "(select _data from album_art where album_id in (select album_id from audio where _id = '" + r.id + "')) as path";
                    if (r.collection) pathColumn = "(select _data from album_art where album_id = '" + r.id + "') as path";
                    if (r.artist) pathColumn = "(select _data from album_art where album_id in (select _id from album_info where artist_id = '" + r.id + "')) as path";
                    String projection[] = new String[] { pathColumn };
                    // The subquery does not depend on the audio row being read, so "limit 1" just
                    // takes one copy of its value. It returns a row only when the audio table has
                    // at least one row.
                    Cursor artCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, " path limit 1");
                    String localPath = null;
                    if (artCursor != null) {
                        if (artCursor.moveToFirst()) {
                            localPath = artCursor.getString(0);
                        }
                        artCursor.close();
                        artCursor = null;
                    }
                    if (localPath != null) {
                        File thumbfile = new File(localPath);
                        if (thumbfile.exists()) {
                            fileSize = thumbfile.length();
                            inStream = new BufferedInputStream(new FileInputStream(thumbfile));
                            mime = MimeUtils.getMimeInfo(thumbfile.getAbsolutePath()).mimeType;
                        }
                    }
                }
            }

            Log.d("ContentLibraryApi", "doThumbnail stream end " + (System.currentTimeMillis() - s));
            long writeStart = System.currentTimeMillis();
            // A bitmap takes precedence over a file stream. loadScaledImage fills at most one of
            // the two.
            if (bitmap != null) {
                resp.setHeader("Content-Disposition", "attachment;filename=" + r.id);
                resp.setContentType("image/jpeg");
                long compressStart = System.currentTimeMillis();
                stream = new ByteArrayOutputStream();
                // The whole JPEG is built in memory first so Content-Length can be set before any
                // body bytes are written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                int responseContentLength = stream.size();
                resp.setHeader("Content-Length", String.valueOf(responseContentLength));
                Log.d("ContentLibraryApi", "compressessed size = " + responseContentLength);
                Log.d("ContentLibraryApi", "doThumbnail ByteArrayStart stream end " + (System.currentTimeMillis() - compressStart));
                out = resp.getOutputStream();
                out.write(stream.toByteArray());
                out.flush();
            } else {
                // With neither a bitmap nor a stream, this returns false so writeThumbnail answers
                // 404. The finally block still runs.
                if (inStream == null) {
                    Log.i("ContentLibraryApi", "bitmap is " + bitmap);
                    return false;
                }
                resp.setHeader("Content-Disposition", "attachment;filename=" + r.id);
                if (mime != null) {
                    resp.setContentType(mime);
                } else {
                    resp.setContentType("image/jpeg");
                }
                // For a file stream, Content-Length is the file length measured when the stream
                // was opened.
                resp.setHeader("Content-Length", String.valueOf(fileSize));
                out = resp.getOutputStream();
                IOUtils.copy(inStream, out);
            }
            Log.d("ContentLibraryApi", "doThumbnail compress stream end " + (System.currentTimeMillis() - writeStart));

            bRet = true;

        } catch (Exception ex) {
            Log.e("ContentLibraryApi", "getImageThumb Exception is ", ex);
        } finally {
            // A decoded bitmap's pixel memory is freed here, and a garbage collection is requested
            // after every thumbnail, found or not.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (stream != null) {
                stream.close();
                stream = null;
            }
            System.gc();
        }
        return bRet;
    }
    
    /**
     * Chooses between sending the original file and decoding a downsampled bitmap. Files under 256
     * KB are sent unchanged. Larger files get a sample factor that is the largest of the height
     * ratio, the width ratio and a file-size ratio. A factor of 1 or less also sends the file.
     * Width and height must be non-null, as writeThumbnailImage ensures before calling.
     */
    private static ScaledImage loadScaledImage(ContentResolver resolver, ThumbnailRequest r) {
        String data = null;
        String projection[] = new String[] { "_id", "_data" };
        Cursor cursor = resolver.query(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(r.id)), projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }

        ScaledImage result = new ScaledImage();
        result.path = null;
        result.bitmap = null;

        if (!TextUtils.isEmpty(data)) {
            try {
                File file = new File(data);
                if (file != null && file.exists()) {
                    long size = file.length();
                    Log.d("ContentLibraryApi", "origin size : " + size);
                    // 262144 bytes is the cut-off. A smaller file is passed through without
                    // decoding, whatever its pixel size.
                    if (size < (256 * 1024)) {
                        result.path = data;
                        return result;
                    } else {
                        BitmapFactory.Options ops = new BitmapFactory.Options();
                        ops.inJustDecodeBounds = true;
                        // A bounds-only decode reads just the header, which gives orgW and orgH
                        // without allocating pixels.
                        BitmapFactory.decodeFile(file.getAbsolutePath(), ops);

                        int disW = r.width;
                        int disH = r.height;
                        int orgW = ops.outWidth;
                        int orgH = ops.outHeight;

                        // The ratios round to the nearest whole number. A 3000x4000 image
                        // requested at 800x600 gives ratio_H = (4000 + 300 + 1) / 600 = 7 and
                        // ratio_W = (3000 + 400 + 1) / 800 = 4. A requested size of 0 throws
                        // ArithmeticException, which the catch turns into an empty result.
                        int ratio_H = (orgH + disH / 2 + 1) / disH;
                        int ratio_W = (orgW + disW / 2 + 1) / disW;
                        // The file size is counted in rounded 512 KB steps, and then its rounded
                        // square root is taken, because sampling shrinks both sides. A
                        // 3145728-byte file gives 3407873 / 524288 = 6, and sqrt(6) + 0.5
                        // truncates to 2. For the example above, the largest of 7, 4 and 2 is 7.
                        int ratio_S = (int) ((size + 256 * 1024 + 1) / (512 * 1024));
                        if (ratio_S > 0) {
                            ratio_S = (int) (Math.sqrt(ratio_S) + 0.5);
                        }
                        int ratio = ratio_H > ratio_W ? ratio_H : ratio_W;
                        ratio = ratio > ratio_S ? ratio : ratio_S;

                        Log.d("ContentLibraryApi", "H : " + ratio_H + " W : " + ratio_W + " S : " + ratio_S + " R : " + ratio);
                        // A factor of 1 would decode at full size, so the original file is sent
                        // instead.
                        if (ratio > 1) {
                            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                            // inSampleSize keeps about one pixel in every ratio along each side.
                            // BitmapFactory may round the factor down to a power of two.
                            sampleOptions.inSampleSize = ratio;
                            result.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), sampleOptions);
                            sampleOptions = null;
                            return result;
                        } else {
                            result.path = data;
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure or OutOfMemoryError while decoding leaves both path and bitmap null,
                // which the caller treats as not found.
                Log.w("ContentLibraryApi", "Exception at imageScale()", e);
            } catch (OutOfMemoryError err) {
                Log.w("ContentLibraryApi", "OutOfMemoryError", err);
            }
        }

        return result;
    }
    
    /**
     * Joins the two numbers with a comma in argument order: (10.5, 20.25) gives "10.5,20.25".
     * Callers pass longitude first.
     */
    private static String formatLocation(double longitude, double latitude) {
        return new StringBuffer().append(longitude).append(",").append(latitude).toString();
    }

    /**
     * Formats epoch milliseconds as an ISO-8601 timestamp in GMT with a literal "Z" suffix. A new
     * formatter is built on each call, so concurrent callers share none. Null is returned only for
     * a null Long.
     */
    private static String formatIsoDate(Long date) {
        if (date == null) {
            return null;
        } else {
            Date d = new Date(date);
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            return df.format(d);
        }
    }
    
    /**
     * Unlike formatIsoDate, this uses the default time zone. Month keys therefore follow local
     * time, the same zone monthStartMillis uses when turning a key back into a range.
     */
    private static String formatYearMonth(Long date) {
        if (date == null) {
            return null;
        } else {
            Date d = new Date(date);
            return new SimpleDateFormat("yyyy-MM").format(d);
        }
    }

    /**
     * Returns null, after logging, when the text does not begin with a "yyyy-MM" value.
     * SimpleDateFormat.parse ignores trailing text, and its default leniency rolls a month of 13
     * into the next year.
     */
    private static Date parseYearMonth(String str) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
        Date date = null;
        try {
            date = fmt.parse(str);
        } catch (Exception e) {
            Log.w("ContentLibraryApi", "ParseException", e);
        }
        return date;
    }
    
    /**
     * Turns a photo container id into the _id of one image inside it, so containers can have
     * thumbnails. "/album/sdcard/DCIM/" looks up bucket "/sdcard/DCIM" and takes the first image
     * by bucket_display_name. "/date/yyyy-MM/" takes the first image taken that month, ordered by
     * datetaken. Any other string, or no match, returns null.
     */
    private static String resolveImageId(ContentResolver resolver, String path) {
        if (TextUtils.isEmpty(path)) return null;
        
        String id = path;

        String projection[] = new String[] { "_id" };
        String sqlGroupby = null;

        Cursor cursor = null;

        boolean isAlbum = false;
        boolean isDate = false;
        String albumPath = id;
        // "/album" is removed without its following slash, so the folder path keeps its leading
        // "/". This reverses the "/album" + path form browsePhotos builds.
        if (albumPath.startsWith("/album")) {
            albumPath = albumPath.replaceFirst("/album", "");
            isAlbum = true;
        } else if (albumPath.startsWith("/date/")) {
            albumPath = albumPath.replaceFirst("/date/", "");
            isDate = true;
        }

        if (albumPath.endsWith("/")) {
            albumPath = albumPath.substring(0, albumPath.length() - 1);
        }
        // Album lookups sort by bucket name and date lookups by datetaken, each limited to one
        // row.
        if (isDate) {
            sqlGroupby = "datetaken";
        } else {
            sqlGroupby = "bucket_display_name";
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (isAlbum) {
            // Uses the same lower-cased hashCode bucket match as browsePhotos, so a container id
            // from a browse resolves to an image from that same bucket.
            cursor = resolver.query(uri, projection, " bucket_id = ? ", new String[] { String.valueOf(albumPath.toLowerCase().hashCode()) }, sqlGroupby
                    + " limit 0,1");
        } else if (isDate) {
            Date date = parseYearMonth(albumPath);

            if (date != null) {
                long beginTime = monthStartMillis((date.getYear() + 1900), date.getMonth());
                long endTime = monthStartMillis((date.getYear() + 1900), (date.getMonth() + 1)) - 1;

                cursor = resolver.query(uri, projection, " datetaken >= ? and datetaken <= ? ",
                        new String[] { String.valueOf(beginTime), String.valueOf(endTime) }, sqlGroupby + " limit 0,1");

            }
        }

        // The id is read as a string, and writeThumbnail parses it with Long.parseLong. The cursor
        // is closed on both the match and no-match paths.
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(0);
            cursor.close();
            cursor = null;
            return id;
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;
    }
    
}
