package com.lenovo.ms.player.video.prefs;

import android.os.Build;
import android.text.TextUtils;

/**
 * This class is used to control the misc utils.
 * <p>
 */
public class MiscUtils {
    private static final boolean debuggable = Build.TYPE.equals("eng")
            || Build.TYPE.equals("userdebug");

    /**
     * A crc table.
     * <p>
     */
    private static long[] crcTable = new long[256];

    static {
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                crc = ((crc & 1) != 0) ? (crc >> 1) ^ -7661587058870466123L
                        : (crc >> 1);
            }
            crcTable[i] = crc;
        }
    }

    /**
     * Compare two "major.minor" version strings.
     * <p>
     * @param firstVersionString the first version string.
     * @param secondVersionString the second version string.
     * <p>
     * @return 1 if the first version is greater, 0 if both are equal, -1 otherwise
     * or if either string is null or empty.
     */
    public static int compareVersions(final String firstVersionString,
            final String secondVersionString) {
        int retCode = -1;

        if (firstVersionString != null
                && firstVersionString.length() > 0
                && secondVersionString != null
                && secondVersionString.length() > 0) {
            final String firstArray[] = firstVersionString.split("\\.");
            final String secondArray[] = secondVersionString.split("\\.");
            
            final String fistFirst = firstArray[0];
            final String fistSecond = firstArray[1];
            final String secondFirst = secondArray[0];
            final String secondSecond = secondArray[1];
            if (Integer.valueOf(fistFirst) > Integer.valueOf(secondFirst)) {
                retCode = 1;
            } else if (Integer.valueOf(fistFirst).intValue() == Integer
                    .valueOf(secondFirst).intValue()) {
                if (Integer.valueOf(fistSecond) > Integer.valueOf(secondSecond)) {
                    retCode = 1;
                } else if (Integer.valueOf(fistSecond).intValue() == Integer
                        .valueOf(secondSecond).intValue()) {
                    retCode = 0;
                }
            }
        }
        
        return retCode;
    }
    
    /**
     * Ensure the passed object reference is not null.
     * <p>
     * @param object The reference to check for nullity.
     * <p>
     * @return Return object if it is not null.
     * <p>
     * @throws NullPointerException if object is null.
     * <p>
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        
        return object;
    }
    
    /**
     * Return true if the string is null, 0-length or the text "null".
     * <p>
     * @param str the string to be examined.
     * <p>
     * @return true if str is null, zero length or "null".
     * <p>
     */
    public static boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }
}
