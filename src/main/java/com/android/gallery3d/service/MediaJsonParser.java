/*
 * Turns a JSON response string into a MediaPage. Top-level keys fill the page's fields, each
 * "containers" entry becomes an AlbumItem, and each "items" entry becomes a MediaItem, added in
 * array order. Top-level values are read with the JSONObject getters directly, so a malformed
 * string or an unreadable top-level value throws. That exception is printed and parsing stops, and
 * the page is returned as filled so far. Per-entry fields go through getJsonValue, which catches
 * its own failures and returns null, so a bad field skips only that one setter. Every key is
 * optional, and an absent key simply leaves its setter uncalled.
 */
package com.android.gallery3d.service;

import com.android.gallery3d.service.model.AlbumItem;
import com.android.gallery3d.service.model.MediaItem;
import com.android.gallery3d.service.model.MediaPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体解析
 */
public class MediaJsonParser {

  /**
   * Returns a page even when the text is not valid JSON; the page is then empty, because the parse
   * failed before any setter ran.
   */
  public static MediaPage parseMediaInfo(String jsonStr) {
    MediaPage uiWrapper = new MediaPage();
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      if (jsonObject.has("result")) {
        // getInt throws JSONException for a non-numeric "result", which aborts everything after
        // it, including containers and items.
        uiWrapper.setResult(jsonObject.getInt("result"));
      }

      // Each top-level key is checked with has first, so only a key that is present but unreadable
      // can throw.
      if (jsonObject.has("version")) {
        uiWrapper.setVersion(jsonObject.getString("version"));
      }

      if (jsonObject.has("id")) {
        uiWrapper.setId(jsonObject.getString("id"));
      }

      if (jsonObject.has("taken_time")) {
        uiWrapper.setTakenTime(jsonObject.getString("taken_time"));
      }
      if (jsonObject.has("location")) {
        uiWrapper.setLocation(jsonObject.getString("location"));
      }
      if (jsonObject.has("import_time")) {
        uiWrapper.setImportTime(jsonObject.getString("import_time"));
      }
      if (jsonObject.has("bitrate")) {
        uiWrapper.setBitrate(jsonObject.getString("bitrate"));
      }
      if (jsonObject.has("audio_bitrate")) {
        uiWrapper.setAudioBitrate(jsonObject.getString("audio_bitrate"));
      }
      if (jsonObject.has("video_bitrate")) {
        uiWrapper.setVideoBitrate(jsonObject.getString("video_bitrate"));
      }
      if (jsonObject.has("artist")) {
        uiWrapper.setArtist(jsonObject.getString("artist"));
      }
      if (jsonObject.has("genre")) {
        uiWrapper.setGenre(jsonObject.getString("genre"));
      }
      if (jsonObject.has("collection")) {
        uiWrapper.setCollection(jsonObject.getString("collection"));
      }
      if (jsonObject.has("audio_codec")) {
        uiWrapper.setAudioCodec(jsonObject.getString("audio_codec"));
      }
      if (jsonObject.has("video_codec")) {
        uiWrapper.setVideoCodec(jsonObject.getString("video_codec"));
      }
      if (jsonObject.has("fps")) {
        uiWrapper.setFps(jsonObject.getString("fps"));
      }
      if (jsonObject.has("copyright")) {
        uiWrapper.setCopyright(jsonObject.getString("copyright"));
      }
      if (jsonObject.has("camera")) {
        uiWrapper.setCamera(jsonObject.getString("camera"));
      }

      if (jsonObject.has("camera_type")) {
        uiWrapper.setCameraType(jsonObject.getString("camera_type"));
      }
      // The three counts are read as ints; VideoSyncWorker takes total_items_count from the first
      // page to know how many items to page through.
      if (jsonObject.has("total_count")) {
        uiWrapper.setTotalCount(jsonObject.getInt("total_count"));
      }
      if (jsonObject.has("total_containers_count")) {
        uiWrapper.setTotalContainersCount(jsonObject
            .getInt("total_containers_count"));
      }
      if (jsonObject.has("total_items_count")) {
        uiWrapper.setTotalItemsCount(jsonObject.getInt("total_items_count"));
      }

      // getJSONObject(i) throws if an element is not an object, and the only catch is the outer
      // one, so that element drops itself and every later container and item.
      if (jsonObject.has("containers")) {
        JSONArray jsonArr = jsonObject.getJSONArray("containers");
        for (int i = 0; i < jsonArr.length(); i++) {
          JSONObject obj = jsonArr.getJSONObject(i);
          AlbumItem album = new AlbumItem();
          // The type code decides both the getter and the boxed type, so each cast below matches:
          // "S" yields String, "I" yields Integer and "L" yields Long.
          Object id = getJsonValue(obj, "id", "S");
          if (id != null) {
            album.setId((String) id);
          }
          Object title =
              getJsonValue(obj, "title", "S");
          if (title != null) {
            album.setTitle((String) title);
          }
          Object subItemsCount =
              getJsonValue(obj, "sub_items_count",
                  "I");
          if (subItemsCount != null) {
            // A non-numeric sub_items_count comes back as null, and the count is then simply not
            // set.
            album.setSubItemsCount((Integer) subItemsCount);
          }
          Object subContanierCount =
              getJsonValue(obj, "sub_containers_count",
                  "I");
          if (subContanierCount != null) {
            album.setSubContainersCount((Integer) subContanierCount);
          }
          uiWrapper.addAlbum(album);
        }
      }

      // Items are parsed after containers, so a container element that throws prevents every item
      // from loading.
      if (jsonObject.has("items")) {
        JSONArray jsonArr = jsonObject.getJSONArray("items");
        for (int i = 0; i < jsonArr.length(); i++) {
          JSONObject obj = jsonArr.getJSONObject(i);
          MediaItem mediaItem = new MediaItem();
          Object id = getJsonValue(obj, "id", "S");
          if (id != null) {
            mediaItem.setId((String) id);
          }
          Object fileName =
              getJsonValue(obj, "filename", "S");
          if (fileName != null) {
            mediaItem.setFilename((String) fileName);
          }
          // filesize uses "L" so sizes beyond the int range fit; the value comes back as a Long.
          Object fileSize =
              getJsonValue(obj, "filesize", "L");
          if (fileSize != null) {
            mediaItem.setFileSize((Long) fileSize);
          }
          Object modifyTime =
              getJsonValue(obj, "modified", "S");
          if (modifyTime != null) {
            mediaItem.setModified((String) modifyTime);
          }
          Object title =
              getJsonValue(obj, "title", "S");
          if (title != null) {
            mediaItem.setTitle((String) title);
          }
          Object mimeType =
              getJsonValue(obj, "mimetype", "S");
          if (mimeType != null) {
            mediaItem.setMimetype((String) mimeType);
          }
          // duration comes back as an Integer; VideoSyncWorker multiplies it by 1000 before
          // storing it.
          Object duration =
              getJsonValue(obj, "duration", "I");
          if (duration != null) {
            mediaItem.setDuration((Integer) duration);
          }
          Object dimension = getJsonValue(obj, "dimension", "S");
          if (dimension != null) {
            mediaItem.setDimension((String) dimension);
          }
          Object artist = getJsonValue(obj, "artist", "S");
          if (artist != null) {
            mediaItem.setArtist((String) artist);
          }
          Object genre = getJsonValue(obj, "genre", "S");
          if (genre != null) {
            mediaItem.setGenre((String) genre);
          }
          Object album = getJsonValue(obj, "album", "S");
          if (album != null) {
            mediaItem.setAlbum((String) album);
          }
          Object takenTime = getJsonValue(obj, "taken_time", "S");
          if (takenTime != null) {
            mediaItem.setTakenTime((String) takenTime);
          }
          Object location = getJsonValue(obj, "location", "S");
          if (location != null) {
            mediaItem.setLocation((String) location);
          }
          Object importTime = getJsonValue(obj, "import_time", "S");
          if (importTime != null) {
            mediaItem.setImportTime((String) importTime);
          }
          Object audioBitrate = getJsonValue(obj, "audio_bitrate", "S");
          if (audioBitrate != null) {
            mediaItem.setAudioBitrate((String) audioBitrate);
          }
          Object videoBitrate = getJsonValue(obj, "video_bitrate", "S");
          if (videoBitrate != null) {
            mediaItem.setVideoBitrate((String) videoBitrate);
          }
          Object audioCodec = getJsonValue(obj, "audio_codec", "S");
          if (audioCodec != null) {
            mediaItem.setAudioCodec((String) audioCodec);
          }
          Object videoCodec = getJsonValue(obj, "video_codec", "S");
          if (videoCodec != null) {
            mediaItem.setVideoCodec((String) videoCodec);
          }
          Object fps = getJsonValue(obj, "fps", "S");
          if (fps != null) {
            mediaItem.setFps((String) fps);
          }
          Object camera = getJsonValue(obj, "camera", "S");
          if (camera != null) {
            mediaItem.setCamera((String) camera);
          }
          Object cameraType = getJsonValue(obj, "camera_type", "S");
          if (cameraType != null) {
            mediaItem.setCameraType((String) cameraType);
          }
          Object composer = getJsonValue(obj, "composer", "S");
          if (composer != null) {
            mediaItem.setComposer((String) composer);
          }
          Object track = getJsonValue(obj, "track", "S");
          if (track != null) {
            mediaItem.setTrack((String) track);
          }
          Object orientation = getJsonValue(obj, "orientation", "S");
          if (orientation != null) {
            mediaItem.setOrientation((String) orientation);
          }
          Object language = getJsonValue(obj, "language", "S");
          if (language != null) {
            mediaItem.setLanguage((String) language);
          }
          Object absoluteUrl =
              getJsonValue(obj, "absolute_url", "S");
          if (absoluteUrl != null) {
            mediaItem.setAbsoluteUrl((String) absoluteUrl);
          }

          // An item is added even when none of its fields were present, so an entry of {} still
          // produces an item.
          uiWrapper.addItem(mediaItem);
        }
      }
    } catch (JSONException e) {
      // Only JSONException is caught here; the partly filled page is still returned below.
      e.printStackTrace();
    }
    return uiWrapper;
  }

  /**
   * 获取JSON的返回值
   */
  public static Object getJsonValue(JSONObject obj, String propertyStr, String type) {
    // Returns null when the key is absent, when type is not "S", "I" or "L", or when the value
    // cannot be converted; callers treat null as "leave unset".
    Object object = null;
    try {
      if (obj.has(propertyStr)) {
        if ("S".equals(type)) {
          object = obj.getString(propertyStr);
        } else if ("I".equals(type)) {
          // getInt throws for non-numeric values; the catch below turns that into a null return
          // instead of aborting the caller's loop.
          object = obj.getInt(propertyStr);
        } else if ("L".equals(type)) {
          object = obj.getLong(propertyStr);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  }
}
