/*
 * Keeps one sync record per device and media type in a local "versions" table and compares records
 * with server values. fetchAndStoreVersion asks the server for the current version through
 * MediaSyncClient. storeVersion upserts the row for a device_id and type pair. isUrlMatch,
 * isVersionMatch and isTokenMatch each read one stored column through queryVersionField and
 * compare it with the caller's value. The writable database is opened once in the constructor and
 * used by every method after that.
 */
package com.android.gallery3d.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.android.gallery3d.service.model.MediaPage;
import com.android.gallery3d.service.client.MediaSyncClient;
import com.android.gallery3d.service.mediastore.VersionDatabaseHelper;

import java.io.IOException;
import java.security.InvalidParameterException;

import org.apache.http.client.ClientProtocolException;

/**
 * 库(versions)操作
 */
public class VersionStore {

  private Context context = null;

  /**
   * Holds the version from the latest fetchAndStoreVersion call whose page result was 0.
   */
  private String lastResult = null;

  private String deviceToken = null;

  private VersionDatabaseHelper versionHelper = null;

  private SQLiteDatabase database = null;

  /**
   * 构造函数
   * @param context
   *        Context对象
   */
  public VersionStore(Context context) {
    this.context = context;
    versionHelper = VersionDatabaseHelper.getInstance(this.context);
    // Opened once here and kept for all later queries and writes.
    database = versionHelper.getWritableDatabase();
  }

  /**
   * 添加versions信息
   */
  private boolean addOrUpdateVersion(String deviceid, String type, String version, String token,
      String address, String stamp) {
    boolean ret = false;
    try {
      ContentValues insertValues = new ContentValues();
      insertValues.put("device_id", deviceid);
      insertValues.put("type", type);
      insertValues.put("version", version);
      insertValues.put("token", token);
      insertValues.put("address", address);
      insertValues.put("stamp", stamp);
      // Rows are keyed by the pair (device_id, type): if a row exists, all six columns are
      // overwritten; otherwise a new row is inserted, so a repeat call for the same pair updates
      // instead of adding.
      String[] selectionArgs = new String[] { deviceid, type };
      Cursor cs = database.query("versions", null, "device_id = ? and type = ?", selectionArgs,
          null, null, null, null);
      try {
        if (cs != null && cs.moveToNext()) {

          // 更新数据库
          database.update("versions", insertValues, "device_id = ? and type = ?", selectionArgs);
        } else {

          // 添加数据库
          database.insert("versions", null, insertValues);
        }
      } finally {
        if (cs != null) {
          cs.close();
        }
      }
      // Reaching this line means no SQLiteException was raised; the return values of update and
      // insert are not read, so true does not show how many rows changed.
      Log.d("DCPortalLog", "addOrUpdateVersionToDB       sucess");
      ret = true;
    } catch (SQLiteDiskIOException disk) {
      Log.e("DCPortalLog", disk.toString(), disk);
    } catch (SQLiteException se) {
      Log.e("DCPortalLog", se.toString(), se);
    }
    return ret;
  }

  /**
   * 获取version版本信息
   */
  public String queryVersionField(String deviceId, String type, String field)
      throws SQLiteException {
    String result = null;
    Cursor cs = null;
    try {
      String[] selectionArgs = new String[] { deviceId, type };
      cs = database.query("versions", null, "device_id = ? and type = ?", selectionArgs, null,
          null, null);
      if (cs != null) {
        if (cs.moveToNext()) {
          int index = cs.getColumnIndex(field);
          result = cs.getString(index);
        }
      }
    } finally {
      if (cs != null) {
        cs.close();
      }
    }
    return result;
  }

  // ***********************************SyncVersion***********************************//

  /**
   * 返回版本号
   * 根据media的type和服务器地址发起同步请求,拿到version版本号
   */
  public String fetchAndStoreVersion(String type, String serverUrl, String token, String rootPath, boolean isCloud)
      throws ClientProtocolException, SyncException, IOException {
    MediaSyncClient client = new MediaSyncClient(context, serverUrl, token, isCloud);
    MediaPage page = client.fetchPage(type, rootPath);
    String version = null;
    // Only a page result of 0 counts as success; any other result returns null and leaves
    // lastResult as it was.
    if (page.getResult() == 0) {
      version = page.getVersion();
      lastResult = page.getVersion();
    }
    return version;
  }

  /**
   * 更新版本号信息
   */
  void storeVersion(String deviceId, String type, String version, String token, String address,
      String stamp) {
    addOrUpdateVersion(deviceId, type, version, token, address, stamp);
  }

  /**
   * 服务器地址是否匹配
   */
  public boolean isUrlMatch(Context context, DeviceInfo deviceInfo, String type) {
    if (deviceInfo == null || type == null) {
      throw new InvalidParameterException();
    }
    String currentURI = deviceInfo.getTargetUrl();
    Log.e("***", "targetUrl=" + currentURI);
    if (currentURI == null) {
      return false;
    }
    // A missing row gives a null address, so the case-insensitive comparison below returns false.
    String targetUrl = queryVersionField(deviceInfo.deviceId, type, "address");

    Log.d("DCPortalLog", "checkVersionIsMatchDB       preUrl = " + currentURI + "  token = "
        + currentURI);
    return currentURI.equalsIgnoreCase(targetUrl);
  }

  /**
   * 版本号是否匹配
   * 获取本地版本号,和服务器版本号比对
   */
  public boolean isVersionMatch(Context context, DeviceInfo deviceInfo, String version, String type) {
    if (deviceInfo == null || type == null) {
      throw new InvalidParameterException();
    }

    String localVersion = queryVersionField(deviceInfo.deviceId, type, "version");
    Log.d("DCPortalLog", "checkVersionIsMatchDB       localVersion = " + localVersion
        + "  remoteVersion = " + version);
    // A null remote version is always a mismatch, even when the stored version is also null.
    boolean ret = version != null && version.equals(localVersion);
    return ret;
  }

  /**
   * token是否匹配
   */
  public boolean isTokenMatch(Context context, DeviceInfo deviceInfo, String token, String type) {
    if (deviceInfo == null || token == null) {
      throw new InvalidParameterException();
    }

    String preToken = queryVersionField(deviceInfo.deviceId, type, "token");
    Log.d("DCPortalLog", "checkVersionIsMatchDB       preToken = " + preToken + "  token = "
        + token);
    // A missing row makes preToken null, so the result is false.
    return token.equals(preToken);
  }
}
