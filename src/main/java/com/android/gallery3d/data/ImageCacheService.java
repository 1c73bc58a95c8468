package com.android.gallery3d.data;

import android.content.Context;
import android.util.Log;

import com.android.gallery3d.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encoded thumbnails kept on disk, keyed by item path and thumbnail type.
 */
public class ImageCacheService {
    private final File dir;

    public static class ImageData {
        public final byte[] data;
        public final int offset;

        public ImageData(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }
    }

    public ImageCacheService(Context context) {
        dir = new File(context.getCacheDir(), "imgcache");
        dir.mkdirs();
    }

    private File fileOf(MediaPath path, int type) {
        return new File(dir, Long.toHexString(Utils.crc64FromString(path.toString() + "+" + type)));
    }

    /** The stored bytes of path's thumbnail of type, or null. */
    public ImageData getImageData(MediaPath path, int type) {
        File file = fileOf(path, type);
        if (!file.isFile())
            return null;
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    return null;
                n += r;
            }
            return new ImageData(data, 0);
        } catch (IOException e) {
            Log.w("ImageCacheService", "cannot read " + file);
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }

    public void putImageData(MediaPath path, int type, byte[] data) {
        File file = fileOf(path, type);
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(data);
            out.close();
            out = null;
            tmp.renameTo(file);
        } catch (IOException e) {
            Log.w("ImageCacheService", "cannot write " + file);
        } finally {
            Utils.closeSilently(out);
        }
    }
}
