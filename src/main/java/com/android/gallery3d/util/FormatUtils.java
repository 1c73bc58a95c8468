package com.android.gallery3d.util;

/**
 * Mime types whose full image can be decoded by region (BitmapRegionDecoder).
 */
public class FormatUtils {
    public static boolean isSupported(String mimeType) {
        if (mimeType == null) return false;
        mimeType = mimeType.toLowerCase();
        return mimeType.equals("image/jpeg") || mimeType.equals("image/png")
                || mimeType.equals("image/webp");
    }
}
