package com.lenovo.ms.player.control;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * A collection of utility methods for strings
 */
public class UrlUtils {
    /**
     * Encodes the string with URLEncoder; null or empty input is returned as is.
     */
    public static String encodeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            return URLEncoder.encode(url);
        }
    }
    
    /**
     * Returns the extension of the url, from the last dot on, or ".jpg" if there is none.
     */
    public static String getFileExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return ".jpg";
        } else {
            int lastDot = url.lastIndexOf('.');
            if (lastDot < 0) {
                return ".jpg";
            }
            return url.substring(lastDot);
        }
    }
}
