/*
 * Static helpers for clamping, interpolation, powers of two, geographic distance, number parsing
 * with defaults, CRC-64 hashing of strings, quiet closing, and render-thread checks. Three pieces
 * of static state are shared. density stays -1 until initDensity runs, and toPixels and
 * metersToPixels scale by it. renderThread is set by markRenderThread and read by
 * warnIfOnRenderThread, which warns at most once per process. crcTable is filled once in the
 * static initializer before crc64 can use it.
 */
package com.android.gallery3d.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.leos.dc.portal.R;

import java.io.Closeable;
import java.util.Arrays;

public class Utils {
    /**
     * Negative means not yet initialized; initDensity sets it only while it is still negative.
     */
    static float density = -1F;

    public static final double milesFromMeters(double meters) {
        return meters / 1609D;
    }

    /**
     * Angles are in radians; the threshold is one degree expressed in radians.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // Points more than one degree apart use the haversine formula
        if (Math.abs(lat1 - lat2) > 0.017453292519943295D || Math.abs(lng1 - lng2) > 0.017453292519943295D)
            return haversineMeters(lat1, lng1, lat2, lng2);
        // For close points, a flat approximation: the longitude difference is scaled by the cosine
        // of the mean latitude, the two differences are combined with Pythagoras, and the result
        // is scaled by the same radius factor used in haversineMeters.
        double dLat = lat1 - lat2;
        double dLng = lng1 - lng2;
        double cos = Math.cos((lat1 + lat2) / 2D);
        return Math.sqrt(dLat * dLat + cos * cos * dLng * dLng) * 6367000D;
    }

    public static float toPixels(float dp) {
        // Before initDensity, density is -1, so the result is negative.
        return density * dp;
    }

    public static float clampFloat(float value, float min, float max) {
        if (value > max)
            value = max;
        else
        if (value < min)
            value = min;
        return value;
    }

    /**
     * A null text returns the default without logging; malformed text logs and returns the
     * default, so "1.5" gives 1.5 and "abc" gives value.
     */
    public static float parseFloatOrDefault(String text, float value) {
        try {
            if (text != null)
                value = Float.parseFloat(text);
        }
        catch (NumberFormatException e) {
            Log.w("Utils", (new StringBuilder("invalid float: ")).append(text).toString(), e);
            return value;
        }
        return value;
    }

    /**
     * Smallest power of two not below n; above 2^30 the answer would overflow int, so it throws.
     * Example: 5 becomes 4, ORing the shifted copies gives 7, and 7 + 1 = 8; an exact power such
     * as 8 returns itself.
     */
    public static int nextPowerOf2(int n) {
        if (n <= 0 || n > 0x40000000)
            throw new IllegalArgumentException();
        n--;
        n |= n >> 16;
        n |= n >> 8;
        n |= n >> 4;
        n |= n >> 2;
        return 1 + (n | n >> 1);
    }

    public static int clampInt(int value, int min, int max) {
        if (value > max)
            value = max;
        else
        if (value < min)
            value = min;
        return value;
    }

    public static int compareLongs(long a, long b) {
        // Returns -1, 0 or 1, and avoids the overflow that subtracting two longs could cause.
        return a >= b ? (a != b ? 1 : 0) : -1;
    }

    public static int parseIntOrDefault(String text, int value) {
        try {
            if (text != null) {
                value = Integer.parseInt(text);
            }
        }
        catch (NumberFormatException e) {
            Log.w("Utils", (new StringBuilder("invalid int: ")).append(text).toString(), e);
            return value;
        }
        return value;
    }

    public static long clampLong(long value, long min, long max) {
        if (value > max)
            value = max;
        else
        if (value < min)
            value = min;
        return value;
    }

    public static final long crc64FromString(String text) {
        // Null and empty strings give 0, not the crc64 of an empty array, which would be -1.
        if (text == null || text.length() == 0)
            return 0L;
        else
            return crc64(stringToBytes(text));
    }

    /**
     * Table-driven and one byte per step: the low byte of crc XOR the data byte indexes the table,
     * which is XORed with crc shifted right by 8; starts at all ones and has no final inversion.
     */
    public static final long crc64(byte buffer[]) {
        int length = buffer.length;
        long crc = -1L;
        for (int i = 0; i < length; i++)
            crc = crcTable[(buffer[i] ^ (int) crc) & 0xff] ^ crc >> 8;

        return crc;
    }

    public static <T> T checkNotNull(T t) {
        if (t == null)
            throw new NullPointerException();
        else
            return t;
    }

    public static String formatDuration(Context context, int seconds) {
        // For example, 3725 seconds split into 1 h, 2 min, 5 s. Under an hour, the
        // minutes:seconds format is used.
        int hours = seconds / 3600;
        int minutes = (seconds - hours * 3600) / 60;
        seconds = seconds - (hours * 3600 + minutes * 60);
        String text;
        // The resource strings must take the minutes and seconds, or the hours, minutes and
        // seconds, as integers in that order.
        if (hours == 0)
            text = String.format(context.getString(R.string.details_ms), new Object[]{
                    Integer.valueOf(minutes), Integer.valueOf(seconds)
            });
        else
            text = String.format(context.getString(R.string.details_hms), new Object[]{
                    Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)
            });
        return text;
    }

    public static void markRenderThread() {
        // Must be called from the render thread itself for warnIfOnRenderThread to detect it.
        renderThread = Thread.currentThread();
    }

    public static void postOnUiThread(Activity activity, boolean visible) {
        activity.runOnUiThread(new UiThreadRunnable(activity, visible));
    }

    public static void initDensity(Context context) {
        // The display is queried on the first call only; later calls keep the stored density.
        if (density < 0.0F) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
    }

    /**
     * A null descriptor is ignored, and any exception from close is logged and swallowed rather
     * than thrown.
     */
    public static void closeQuietly(ParcelFileDescriptor descriptor) {
        if (descriptor != null)
            try {
                descriptor.close();
            }
            catch (Exception e) {
                Log.w("Utils", "fail to close", e);
            }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            }
            catch (Exception e) {
                Log.w("Utils", "close fail", e);
            }
    }

    public static void assertTrue(boolean condition) {
        if (!condition)
            throw new AssertionError();
        else
            return;
    }

    public static void assertTrueWithMessage(boolean condition, String message) {
        if (!condition)
            throw new AssertionError(message);
        else
            return;
    }

    /**
     * Only the first 16 entries are zeroed and set; entries 0, 5 and 15 take -z, 8 and 9 take x
     * and y, and 10 and 11 take 1.
     */
    public static void setFrustumMatrix(float matrix[], float x, float y, float z) {
        // matrix must hold at least 16 floats.
        Arrays.fill(matrix, 0, 16, 0.0F);
        matrix[15] = -z;
        matrix[5] = -z;
        matrix[0] = -z;
        matrix[8] = x;
        matrix[9] = y;
        matrix[11] = 1.0F;
        matrix[10] = 1.0F;
    }

    public static void swapInts(int array[], int i, int j) {
        int saved = array[i];
        array[i] = array[j];
        array[j] = saved;
    }

    public static <T> void swap(T array[], int i, int j) {
        T saved = array[i];
        array[i] = array[j];
        array[j] = saved;
    }

    public static boolean eitherNonZero(double a, double b) {
        return a != 0.0D || b != 0.0D;
    }

    public static boolean canEditType(Context context, String mimeType) {
        return !context.getPackageManager().queryIntentActivities((new Intent(Intent.ACTION_EDIT)).setType(mimeType), 0).isEmpty();
    }

    /**
     * When a is non-null, a null b is left to a.equals, which returns false under the equals
     * contract.
     */
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null && b == null)
            return true;
        if (a == null)
            return false;
        return a.equals(b);
    }

    /**
     * Inputs are in radians; the max with 0 keeps rounding from making 1 - h slightly negative,
     * which would make sqrt return NaN.
     */
    public static double haversineMeters(double lat1, double lng1, double lat2, double lng2) {
        double sinLat = Math.sin(0.5D * (lat2 - lat1));
        double sinLng = Math.sin(0.5D * (lng2 - lng1));
        double h = sinLat * sinLat + sinLng * sinLng * Math.cos(lat1) * Math.cos(lat2);
        return Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0.0D, 1.0D - h))) * 2D * 6367000D;
    }

    /**
     * Angles in degrees, taking the shorter way round, with the difference normalized into (-180,
     * 180]. From 10 to 350: the difference of 340 becomes -20, so progress 0.5 gives 0 and
     * progress 1 gives -10, which is wrapped to 350.
     */
    public static float lerpAngle(float from, float to, float progress) {
        float delta = to - from;
        float positiveDelta = delta;
        if (delta < 0.0F)
            positiveDelta = delta + 360F;
        delta = positiveDelta;
        if (positiveDelta > 180F)
            delta = positiveDelta - 360F;
        from = delta * progress + from;
        to = from;
        if (from < 0.0F)
            to = from + 360F;
        return to;
    }

    public static int metersToPixels(float meters) {
        // Goes through toPixels, so the result depends on initDensity having run; Math.round gives
        // the nearest integer.
        return Math.round(toPixels(160F * (39.37F * meters)));
    }

    /**
     * Returns the largest power of two not above n: 10 gives 8.
     */
    public static int floorPowerOf2(int n) {
        if (n <= 0)
            throw new IllegalArgumentException();
        else
            return Integer.highestOneBit(n);
    }

    public static void warnIfOnRenderThread() {
        // renderWarned is never reset, so only the first offending call logs. If markRenderThread
        // was never called, renderThread is null and nothing is logged.
        if (!renderWarned && Thread.currentThread() == renderThread) {
            renderWarned = true;
            Log.w("Utils", new Throwable("Should not do this in render thread"));
        }
    }

    /**
     * Each UTF-16 char becomes two bytes, low byte first, so "A" gives 0x41 then 0x00 and the
     * array is twice the string length.
     */
    public static byte[] stringToBytes(String text) {
        byte bytes[] = new byte[text.length() * 2];
        int pos = 0;
        char chars[] = text.toCharArray();
        int length = chars.length;
        int k = 0;
        while (k < length) {
            char c = chars[k];
            bytes[pos++] = (byte) (c & 0xff);
            bytes[pos++] = (byte) (c >> 8);
            k++;
        }
        return bytes;
    }

    public static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * 10 gives 3, any value below 1 gives -1, and results are capped at 30.
     */
    public static int floorLog2(float value) {
        // Stops at the first power of two above value; if none up to 2^30 is, the loop ends at 31
        // and returns 30.
        int i;
        for (i = 0; i < 31; i++)
            if (1 << i > value)
                break;
        return i - 1;
    }

    public static String nullToEmpty(String text) {
        if (text == null)
            text = "";
        return text;
    }

    public static boolean isOpaque(int color) {
        // The alpha byte sits in the top 8 bits of an ARGB int; the unsigned shift yields 255 for
        // full alpha, not -1.
        return color >>> 24 == 255;
    }

    public static int caseInsensitiveHash(String text) {
        // Lowercases with the default locale before hashing; a null text throws
        // NullPointerException.
        return text.toLowerCase().hashCode();
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static volatile Thread renderThread;
    private static volatile boolean renderWarned;
    /**
     * 256 entries, one per byte value, filled by the static initializer below.
     */
    private static long crcTable[] = new long[256];

    // CRC-64 lookup table
    static {
        for (int j = 0; j < 256; j++) {
            long crc = j;
            for (int i = 0; i < 8; i++)
                crc = crc >> 1 ^ (-7661587058870466123L & -(crc & 1L));

            crcTable[j] = crc;
        }

    }
}
