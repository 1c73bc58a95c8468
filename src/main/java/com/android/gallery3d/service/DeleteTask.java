package com.android.gallery3d.service;

import java.io.File;

/**
 * Deletes the cached thumbnail files of a device's media type (SyncUtils.thumbnailPath), after
 * its rows left the remote media store.
 */
public class DeleteTask implements Runnable {

  private final String deviceId;
  private final String type;

  public DeleteTask(String deviceId, String type) {
    this.deviceId = deviceId;
    this.type = type;
  }

  @Override
  public void run() {
    String path = SyncUtils.thumbnailPath(deviceId, type, "");
    if (path != null) {
      delete(new File(path));
    }
  }

  private static void delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    file.delete();
  }
}
