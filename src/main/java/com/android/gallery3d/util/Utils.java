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
    static float density = -1F;

    public static final double milesFromMeters(double d) {
        // Divides by 1609 meters per mile, so 3218 m gives 2.0.
        return d / 1609D;
    }

    /**
     * Inputs are in radians, since the one-degree threshold below is given as pi/180.
     */
    public static double distanceMeters(double d, double d1, double d2, double d3) {
        // Points more than one degree apart use the haversine formula
        if (Math.abs(d - d2) > 0.017453292519943295D || Math.abs(d1 - d3) > 0.017453292519943295D)
            return haversineMeters(d, d1, d2, d3);
        // For nearby points, a flat approximation is used, with the longitude difference scaled by
        // the cosine of the mean latitude.
        double dLat = d - d2;
        double dLng = d1 - d3;
        double cos = Math.cos((d + d2) / 2D);
        // Multiplying by this constant turns the angular distance in radians into meters.
        // haversineMeters uses the same constant.
        return Math.sqrt(dLat * dLat + cos * cos * dLng * dLng) * 6367000D;
    }

    public static float toPixels(float f) {
        // density stays -1 until initDensity runs, so calls made before that return a negative
        // value.
        return density * f;
    }

    public static float clampFloat(float f, float f1, float f2) {
        // The upper bound is tested first, so if min exceeds max the result is max: clampFloat(5,
        // 10, 3) gives 3.
        if (f > f2)
            f = f2;
        else
        if (f < f1)
            f = f1;
        return f;
    }

    /**
     * A null string returns the default without logging. A string that does not parse logs a
     * warning and also returns the default.
     */
    public static float parseFloatOrDefault(String s, float f) {
        float f1;
        try {
            if (s != null)
                f = Float.parseFloat(s);
            f1 = f;
        }
        catch (NumberFormatException numberformatexception) {
            Log.w("Utils", (new StringBuilder("invalid float: ")).append(s).toString(), numberformatexception);
            return f;
        }
        return f1;
    }

    /**
     * Accepts 1..2^30 only; larger inputs would overflow int. The decrement keeps exact powers
     * unchanged: 5 gives 8, and 8 gives 8.
     */
    public static int nextPowerOf2(int i) {
        if (i <= 0 || i > 0x40000000)
            throw new IllegalArgumentException();
        i--;
        i |= i >> 16;
        i |= i >> 8;
        i |= i >> 4;
        i |= i >> 2;
        // The final shift by 1 finishes spreading the top bit into every lower bit, before 1 is
        // added.
        return 1 + (i | i >> 1);
    }

    public static int clampInt(int i, int j, int k) {
        if (i > k)
            i = k;
        else
        if (i < j)
            i = j;
        return i;
    }

    public static int compareLongs(long l, long l1) {
        // Returns -1, 0 or 1 and never a subtraction result, so a large difference cannot overflow
        // an int.
        return l >= l1 ? ((int) (l != l1 ? 1 : 0)) : -1;
    }

    public static int parseIntOrDefault(String s, int i) {
        int j;
        try {
            if (s != null) {
                i = Integer.parseInt(s);
            }
            j = i;
        }
        catch (NumberFormatException numberformatexception) {
            Log.w("Utils", (new StringBuilder("invalid int: ")).append(s).toString(), numberformatexception);
            return i;
        }
        return j;
    }

    public static long clampLong(long l, long l1, long l2) {
        if (l > l2)
            l = l2;
        else
        if (l < l1)
            l = l1;
        return l;
    }

    public static final long crc64FromString(String s) {
        // Null or empty gives 0, not the -1 that crc64 returns for an empty array.
        if (s == null || s.length() == 0)
            return 0L;
        else
            return crc64(stringToBytes(s));
    }

    public static final long crc64(byte abyte0[]) {
        int i = abyte0.length;
        // The register starts at all ones, and no final XOR is applied.
        long l = -1L;
        for (int j = 0; j < i; j++)
            l = crcTable[(abyte0[j] ^ (int) l) & 0xff] ^ l >> 8;

        return l;
    }

    public static <T> T checkNotNull(T t) {
        if (t == null)
            throw new NullPointerException();
        else
            return t;
    }

    public static String formatDuration(Context context, int i) {
        // i is a count of seconds. For example, 3725 splits into 1 h, 2 min, 5 s. Under an hour,
        // the minutes:seconds format is used.
        int j = i / 3600;
        int k = (i - j * 3600) / 60;
        i = i - (j * 3600 + k * 60);
        String s;
        if (j == 0)
            s = String.format(context.getString(R.string.details_ms), new Object[]{
                    Integer.valueOf(k), Integer.valueOf(i)
            });
        else
            s = String.format(context.getString(R.string.details_hms), new Object[]{
                    Integer.valueOf(j), Integer.valueOf(k), Integer.valueOf(i)
            });
        return s;
    }

    public static void markRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void postOnUiThread(Activity activity, boolean flag) {
        activity.runOnUiThread(new UiThreadRunnable(activity, flag));
    }

    public static void initDensity(Context context) {
        // Only the first call reads the display metrics. Later calls keep that value.
        if (density < 0.0F) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            density = displaymetrics.density;
        }
    }

    public static void closeQuietly(ParcelFileDescriptor parcelfiledescriptor) {
        if (parcelfiledescriptor != null)
            try {
                parcelfiledescriptor.close();
            }
            catch (Exception exception) {
                Log.w("Utils", "fail to close", exception);
            }
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null)
            try {
                closeable.close();
            }
            catch (Exception exception) {
                Log.w("Utils", "close fail", exception);
            }
    }

    public static void assertTrue(boolean flag) {
        if (!flag)
            throw new AssertionError();
        else
            return;
    }

    public static void assertTrueWithMessage(boolean flag, String s) {
        if (!flag)
            throw new AssertionError(s);
        else
            return;
    }

    public static void setFrustumMatrix(float af[], float f, float f1, float f2) {
        // af must hold at least 16 floats.
        Arrays.fill(af, 0, 16, 0.0F);
        af[15] = -f2;
        af[5] = -f2;
        af[0] = -f2;
        af[8] = f;
        af[9] = f1;
        af[11] = 1.0F;
        af[10] = 1.0F;
    }

    public static void swapInts(int ai[], int i, int j) {
        int k = ai[i];
        ai[i] = ai[j];
        ai[j] = k;
    }

    public static <T> void swap(T at[], int i, int j) {
        T t = at[i];
        at[i] = at[j];
        at[j] = t;
    }

    public static boolean eitherNonZero(double d, double d1) {
        return d != 0.0D || d1 != 0.0D;
    }

    public static boolean canEditType(Context context, String s) {
        return !context.getPackageManager().queryIntentActivities((new Intent(Intent.ACTION_EDIT)).setType(s), 0).isEmpty();
    }

    public static boolean equalsNullSafe(Object obj, Object obj1) {
        if (obj == null && obj1 == null)
            return true;
        if (obj == null)
            return false;
        return obj.equals(obj1);
    }

    public static double haversineMeters(double d, double d1, double d2, double d3) {
        double sinLat = Math.sin(0.5D * (d2 - d));
        double sinLng = Math.sin(0.5D * (d3 - d1));
        double h = sinLat * sinLat + sinLng * sinLng * Math.cos(d) * Math.cos(d2);
        // max(0, ...) keeps the square-root argument non-negative when rounding pushes h slightly
        // above 1.
        return Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0.0D, 1.0D - h))) * 2D * 6367000D;
    }

    /**
     * Interpolates along the shorter arc. Only negative results are wrapped, so lerpAngle(350, 10,
     * 0.5) returns 360.
     */
    public static float lerpAngle(float f, float f1, float f2) {
        float f3 = f1 - f;
        float f4 = f3;
        if (f3 < 0.0F)
            f4 = f3 + 360F;
        f3 = f4;
        if (f4 > 180F)
            f3 = f4 - 360F;
        f = f3 * f2 + f;
        f1 = f;
        if (f < 0.0F)
            f1 = f + 360F;
        return f1;
    }

    public static int metersToPixels(float f) {
        // Converts meters to inches (39.37), then to pixels at 160 per inch, then applies density.
        // At density 1, 1 m gives 6299.
        return Math.round(toPixels(160F * (39.37F * f)));
    }

    /**
     * Returns the largest power of two not above i: 10 gives 8.
     */
    public static int floorPowerOf2(int i) {
        if (i <= 0)
            throw new IllegalArgumentException();
        else
            return Integer.highestOneBit(i);
    }

    public static void warnIfOnRenderThread() {
        // Warns at most once per process.
        if (!renderWarned && Thread.currentThread() == renderThread) {
            renderWarned = true;
            Log.w("Utils", new Throwable("Should not do this in render thread"));
        }
    }

    public static byte[] stringToBytes(String s) {
        // Writes two bytes per char, low byte first. "ab" becomes 4 bytes.
        byte abyte0[] = new byte[s.length() * 2];
        int i = 0;
        char ac[] = s.toCharArray();
        int j = ac.length;
        int k = 0;
        while (k < j) {
            char c = ac[k];
            int l = i + 1;
            abyte0[i] = (byte) (c & 0xff);
            i = l + 1;
            abyte0[l] = (byte) (c >> 8);
            k++;
        }
        return abyte0;
    }

    public static float lerp(float f, float f1, float f2) {
        return f + (f1 - f) * f2;
    }

    /**
     * 10 gives 3, any f below 1 gives -1, and results are capped at 30.
     */
    public static int floorLog2(float f) {
        int i;
        for (i = 0; i < 31; i++)
            if (1 << i > f)
                break;
        return i - 1;
    }

    public static String nullToEmpty(String s) {
        if (s == null)
            s = "";
        return s;
    }

    public static boolean isOpaque(int i) {
        // The unsigned shift leaves just the top byte, so only alpha 0xFF counts as opaque.
        return i >>> 24 == 255;
    }

    public static int caseInsensitiveHash(String s) {
        // Lower-casing uses the default locale, so equal hashes depend on it.
        return s.toLowerCase().hashCode();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static volatile Thread renderThread;
    private static volatile boolean renderWarned;
    private static long crcTable[] = new long[256];

    // CRC-64 lookup table
    static {
        for (int j = 0; j < 256; j++) {
            long l = j;
            for (int i = 0; i < 8; i++)
                l = l >> 1 ^ (-7661587058870466123L & -(l & 1L));

            crcTable[j] = l;
        }

    }
}
