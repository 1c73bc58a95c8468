/*
 * Static helpers for the download code. They build and create paths under external storage, choose
 * a task's final or temporary file while keeping it inside a base folder, format durations and
 * byte sizes for display, check network availability, and parse UTC timestamps. getTaskFile
 * combines getOrCreateDir, ensureParentDir and isWithinDir; the other helpers stand alone. No
 * state is kept between calls.
 */
package com.lenovo.ms.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.download.error.TaskException;
import com.lenovo.ms.download.model.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class DownloadUtils
{

    public DownloadUtils()
    {
    }

    /**
     * Puts a separator in front and joins dir and name with nothing between them, so dir needs a
     * trailing separator. Example: ("a.jpg", "MagicShare/Receive/") gives
     * /MagicShare/Receive/a.jpg.
     */
    public static String buildPath(String name, String dir)
    {
        return (new StringBuilder(String.valueOf(File.separator))).append(dir).append(name).toString();
    }

    /**
     * Creates the folder above path, recursing first so missing ancestors exist, then returns a
     * File for path itself without creating it. Example: /sd/A/B/c.txt creates /sd/A/B and returns
     * the File for c.txt.
     */
    public static File ensureParentDir(String path)
    {
        File file = new File(path);
        String absolutePath = file.getAbsolutePath();
        String parentPath = file.getAbsolutePath().substring(0, absolutePath.lastIndexOf(File.separator));
        File parent = new File(parentPath);
        if (!parent.exists())
        {
            ensureParentDir(parent.getPath());
            parent.mkdirs();
        }
        return file;
    }

    /**
     * Chooses the short format under one hour and the long format otherwise. It supplies five
     * arguments: hours, total minutes, minutes within the hour, total seconds and seconds within
     * the minute, and the format string picks among them by position. Example: 3725 s gives 1, 62,
     * 2, 3725, 5. Any exception is logged and null is returned.
     */
    public static String formatDuration(Context context, long seconds)
    {
        String result;
        try
        {
            StringBuilder builder = new StringBuilder();
            Formatter formatter = new Formatter(builder, Locale.getDefault());
            Object args[] = new Object[5];
            String format;
            if (seconds < 3600L)
            {
                format = context.getString(R.string.formatshort);
            } else
            {
                format = context.getString(R.string.formatlong);
            }
            builder.setLength(0);
            args[0] = Long.valueOf(seconds / 3600L);
            args[1] = Long.valueOf(seconds / 60L);
            args[2] = Long.valueOf(seconds / 60L % 60L);
            args[3] = Long.valueOf(seconds);
            args[4] = Long.valueOf(seconds % 60L);
            result = formatter.format(format, args).toString();
        }
        catch (Exception exception)
        {
            Log.e("Time", exception.getMessage(), exception);
            result = null;
        }
        return result;
    }

    /**
     * Divides by 1024 twice with rounding mode 4 (half up), keeping one decimal at each step.
     * Example: 1,500,000 bytes gives 1464.8, then 1.4, shown as 1.4M. 40,000 bytes rounds to 0.0
     * MB, so it is shown instead as whole kilobytes, 39K.
     */
    public static String formatSize(long size)
    {
        BigDecimal bytes = new BigDecimal(Double.toString(size));
        BigDecimal unit = new BigDecimal(Double.toString(1024D));
        double megabytes = bytes.divide(unit, 4).divide(unit, 1, 4).doubleValue();
        String text;
        if (megabytes > 0.0D)
            text = (new StringBuilder(String.valueOf(megabytes))).append("M").toString();
        else
            text = (new StringBuilder(String.valueOf(size / 1024L))).append("K").toString();
        return text;
    }

    /**
     * Returns the absolute path, a separator and subDir, creating any missing folders; a null file
     * gives null. The result ends however subDir ends, so callers append names straight onto it.
     */
    public static String getOrCreateDir(File file, String subDir)
    {
        String path = null;
        if (file != null)
        {
            path = (new StringBuilder(String.valueOf(file.getAbsolutePath()))).append(File.separator).append(subDir).toString();
            File dir = new File(path);
            if (dir != null && !dir.exists())
                dir.mkdirs();
        }
        return path;
    }

    /**
     * Returns null when the task has no file name. Otherwise the base folder is rootDir when
     * given, else subDir under external storage. A display name puts the file in a subfolder of
     * that name, and temporary adds the _download suffix. Throws TaskException(8) when there is no
     * external storage and TaskException(2) when the result would leave the base folder.
     */
    public static File getTaskFile(DownloadTask task, boolean temporary, String rootDir, String subDir)
        throws TaskException
    {
        File file;
        if (TextUtils.isEmpty(task.getFileName()))
        {
            file = null;
        } else
        {
            String name = task.getFileName();
            File storageDir = Environment.getExternalStorageDirectory();
            String displayName = task.getDisplayName();
            if (storageDir == null)
                throw new TaskException(8);
            String baseDir;
            if (TextUtils.isEmpty(rootDir))
                baseDir = getOrCreateDir(storageDir, subDir);
            else
                baseDir = rootDir;
            if (!TextUtils.isEmpty(displayName))
            {
                // The full path is checked before ensureParentDir, so no folder is created outside
                // the base.
                String fullPath = (new StringBuilder(String.valueOf(baseDir))).append(displayName).append(File.separator).append(name).toString();
                String dir = (new StringBuilder(String.valueOf(baseDir))).append(displayName).toString();
                if (!isWithinDir(new File(fullPath), baseDir))
                    throw new TaskException(2);
                ensureParentDir(fullPath);
                if (temporary)
                    file = new File(dir, (new StringBuilder(String.valueOf(name))).append("_download").toString());
                else
                    file = new File(dir, name);
            } else
            {
                if (temporary)
                    file = new File(baseDir, (new StringBuilder(String.valueOf(name))).append("_download").toString());
                else
                    file = new File(baseDir, name);
            }
            // The final check also covers the branch without a display name, for example a file
            // name containing "..".
            if (!isWithinDir(file, baseDir))
                throw new TaskException(2);
        }
        return file;
    }

    /**
     * Same canonical prefix test as the transmitter's helper, taking a File instead of a path
     * string.
     */
    private static boolean isWithinDir(File file, String baseDir)
    {
        try
        {
            String base = (new File(baseDir)).getCanonicalPath();
            if (!base.endsWith(File.separator))
                base = (new StringBuilder(String.valueOf(base))).append(File.separator).toString();
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException exception)
        {
            return false;
        }
    }

    /**
     * True only when a ConnectivityManager exists, an active network is reported, and that network
     * says it is available; otherwise false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        boolean available = false;
        if (connectivitymanager != null)
        {
            NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
            available = false;
            if (networkinfo != null)
                available = networkinfo.isAvailable();
        }
        return available;
    }

    /**
     * 将ISO8601时间字符串转换为长整型时间
     * @param isoTime ISO8601标准的时间字符串
     */
    public static long parseIsoTime(String isoTime){		
		
    	// The pattern requires milliseconds and a literal Z, and setting the UTC zone makes that Z
    	// mean UTC. A new formatter is made on each call because SimpleDateFormat is not
    	// thread-safe to share.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    	long lr;
		try {
			Date date = formatter.parse(isoTime);
			lr = date.getTime();
		} catch (ParseException e) {
			// 解析错误，则返回当前时间
			android.util.Log.e("Time", e.getMessage(), e);
			lr = System.currentTimeMillis();
		}
	
		return lr;
	}
}
