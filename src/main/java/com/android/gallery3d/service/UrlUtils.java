/*
 * String helpers: urlEncode encodes a non-empty string with the one-argument URLEncoder and passes
 * null or empty through unchanged; getFileExtension returns a name from its last dot onward.
 */
package com.android.gallery3d.service;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * Url地址工具
 *
 */
public class UrlUtils {

  public static String urlEncode(String root) {
    if (TextUtils.isEmpty(root)) {
      return root;
    } else {
      return URLEncoder.encode(root);
    }
  }

  public static String getFileExtension(String filename) {
    String fileExtension = "";
    // E.g. "a.tar.gz" gives ".gz", "name." gives ".", and "photo" or an empty name gives ".jpg".
    if (TextUtils.isEmpty(filename)) {
      fileExtension = ".jpg";
    } else {
      int dotIndex = filename.lastIndexOf('.');
      if (dotIndex < 0) {
        fileExtension = ".jpg";
      } else {
        fileExtension = filename.substring(dotIndex);
      }
    }
    return fileExtension;
  }
}
