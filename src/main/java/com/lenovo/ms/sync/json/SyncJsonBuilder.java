/*
 * Builds the JSON request bodies for sync operations, either from plain strings or from lists of
 * SyncItem. The three action builders share one shape: a device_id plus an actions array with one
 * object per item. They differ in which item fields they copy: file identity and size, every media
 * attribute, or item id, size kind and thumbnail. JSONException is printed and swallowed.
 */
package com.lenovo.ms.sync.json;

import android.text.TextUtils;

import com.lenovo.ms.sync.utility.SyncItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncJsonBuilder {

  public static String buildOperationJson(String type, String deviceId, String parent,
      String src, String dst) {
    // org.json drops a key whose value is put as null, so any null argument is left out of the
    // result.
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("type", type);
      jsonObj.put("device_id", deviceId);
      jsonObj.put("parent", parent);
      jsonObj.put("src", src);
      jsonObj.put("dst", dst);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return new StringBuffer(jsonObj.toString()).toString();
  }

  /**
   * 构造增量同步文件json串
   */
  public static String buildActionsJson(String deviceID, List<SyncItem> items) {
    // With null or empty items, the result is only {"device_id":...}, without an actions key.
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("device_id", deviceID);
      if (null != items && items.size() > 0) {
        JSONArray jsonArray = new JSONArray();
        for (SyncItem item : items) {
          JSONObject obj = new JSONObject();
          // Objects follow list order, so two items produce an actions array of length 2.
          obj.put("op", item.getOp());
          obj.put("id", item.getId());
          obj.put("filename", item.getFilename());
          obj.put("filesize", item.getFileSize());
          obj.put("modified", item.getModified());
          jsonArray.put(obj);
        }
        jsonObj.put("actions", jsonArray);
        jsonObj.put("device_id", deviceID);
      }
    } catch (JSONException e) {
      e.printStackTrace();

    }
    return new StringBuffer(jsonObj.toString()).toString();
  }

  /**
   * 构造包含媒体属性的增量同步文件json串
   */
  public static String buildFullActionsJson(String deviceID, List<SyncItem> items) {
    JSONObject jsonObj = new JSONObject();
    try {

      jsonObj.put("device_id", deviceID);
      if (null != items && items.size() > 0) {
        JSONArray jsonArray = new JSONArray();
        for (SyncItem item : items) {
          JSONObject obj = new JSONObject();
          obj.put("op", item.getOp());
          obj.put("id", item.getId());
          obj.put("filename", item.getFilename());
          obj.put("filesize", item.getFileSize());
          obj.put("modified", item.getModified());
          obj.put("album", item.getAlbum());
          obj.put("dimension", item.getDimension());
          obj.put("duration", item.getDuration());
          obj.put("item_id", item.getItemId());
          // int类型
          int kind = Integer.parseInt(item.getSizeKind());
          obj.put("size_kind", kind);
          obj.put("artist", item.getArtist());
          obj.put("genre", item.getGenre());
          obj.put("taken_time", item.getTakenTime());
          obj.put("location", item.getLocation());

          // import_time is left out entirely when it is null or empty.
          if (!TextUtils.isEmpty(item.getImportTime())) {
            obj.put("import_time", item.getImportTime());
          }
          // 音视频属性值
          obj.put("audio_bitrate", item.getAudioBitrate());
          obj.put("video_bitrate", item.getVideoBitrate());
          obj.put("audio_codec", item.getAudioCodec());
          obj.put("video_codec", item.getVideoCodec());
          obj.put("fps", item.getFps());
          obj.put("camera", item.getCamera());
          obj.put("camera_type", item.getCameraType());
          obj.put("composer", item.getComposer());
          obj.put("track", item.getTrack());
          obj.put("orientation", item.getOrientation());
          obj.put("language", item.getLanguage());
          // The flag is written as a JSON boolean.
          obj.put("synctofile", item.isSynctofile());

          jsonArray.put(obj);
        }
        jsonObj.put("actions", jsonArray);
        jsonObj.put("device_id", deviceID);
      }
    } catch (JSONException e) {
      e.printStackTrace();

    }
    return jsonObj.toString();
  }
  
  public static String buildThumbnailActionsJson(String deviceID, List<SyncItem> items){
    JSONObject jsonObj = new JSONObject();
    try {
      // Unlike the other builders, this one returns null for a null or empty list, and also when
      // JSON building fails. size_kind keeps the string form here.
      if (null != items && items.size() > 0) {
        JSONArray jsonArray = new JSONArray();
        for (SyncItem item : items) {
          JSONObject obj = new JSONObject();
          obj.put("op", item.getOp());
          obj.put("item_id", item.getItemId());
          obj.put("size_kind", item.getSizeKind());
          obj.put("thumbnail", item.getThumbnail());
          jsonArray.put(obj);
        }
        jsonObj.put("actions", jsonArray);
        jsonObj.put("device_id", deviceID);
        return jsonObj.toString();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }
}
