/*
 * Maps the short media names music, video and photo to wildcard MIME types, and tests strings
 * against regular expressions. A match anywhere in the text counts, and an empty text or pattern
 * never matches.
 */
package com.lenovo.ms.renderserver.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {

    /**
     * Any other non-empty value, such as "audio/mpeg", is returned as given; null or empty gives
     * an empty string.
     */
    public static String toMimeType(final String mediaType) {
        if (TextUtils.isEmpty(mediaType)) {
            return "";
        }

        if (mediaType.equals("music")) {
            return "audio/*";
        }

        if (mediaType.equals("video")) {
            return "video/*";
        }

        if (mediaType.equals("photo")) {
            return "image/*";
        }

        return mediaType;
    }

    public static boolean matches(final String text, final String pattern) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(pattern))
            return false;
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(text);
        return matcher.find();
    }

}
