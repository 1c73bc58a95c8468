/*
 * Paste reply serialized by Gson: a result code plus the item count and byte total that the paste
 * will download.
 */
package com.lenovo.ms.webserver.clip;

public class PasteEntity {
    public int result;
    public int total_items;
    public long total_size;
}
