/*
 * Repairs text fields in place using repairEncoding: album, artist and title on DetailEntity and
 * ItemEntity, and title on ContainerEntity. Each helper returns at once for a null entity. The
 * class extends JsonResponse, but every method here is static.
 */
package com.lenovo.ms.contentlibrary;

import com.lenovo.ms.webserver.base.JsonResponse;

public class MediaEntityHelper extends JsonResponse {

    // Rebuilds text whose GBK bytes were decoded as one char per byte.
    public static String repairEncoding(String str) {
        if (str == null) {
            return null;
        }
        char[] chr = str.toCharArray();
        // Each char adds one byte if its value is 0..255 and two bytes otherwise, so twice the
        // char count is always enough room.
        byte[] bs = new byte[chr.length * 2];
        int count = 0;
        try {
            for (int i = 0; i < chr.length; i++) {
                // Example: "A" (0x41) is copied as one byte. A char above 0xFF is encoded as GBK
                // and its first two bytes are kept; if fewer than two come back, the index error
                // is caught.
                if ((chr[i] & 0xff) == chr[i]) {
                    bs[count] = (byte) chr[i];
                } else {
                    bs[count] = String.valueOf(chr[i]).getBytes("GBK")[0];
                    count++;
                    bs[count] = String.valueOf(chr[i]).getBytes("GBK")[1];
                }
                count++;
            }
            return new String(new String(bs, 0, count, "GBK").getBytes("UTF-8"),
                "UTF-8");
        } catch (Exception e) {
        }
        // Reached only after an exception, including an unsupported charset name, so any failure
        // returns the input unchanged.
        return str;
    }

    public static void repairDetailEncoding(DetailEntity de) {
        if (de == null) {
            return;
        }
        de.album = repairEncoding(de.album);
        de.artist = repairEncoding(de.artist);
        de.title = repairEncoding(de.title);
    }

    public static void repairItemEncoding(ItemEntity item) {
        if (item == null) {
            return;
        }
        item.album = repairEncoding(item.album);
        item.artist = repairEncoding(item.artist);
        item.title = repairEncoding(item.title);
    }

    public static void repairContainerEncoding(ContainerEntity container) {
        if (container == null) {
            return;
        }
        container.title = repairEncoding(container.title);
    }

}
