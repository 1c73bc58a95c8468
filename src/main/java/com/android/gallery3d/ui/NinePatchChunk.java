package com.android.gallery3d.ui;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The stretch divisions of a nine-patch image, read from the chunk Android attaches to a decoded
 * .9.png (Bitmap.getNinePatchChunk()). cellFlags holds one colour per cell; 0 is a transparent
 * cell, which is not drawn.
 */
class NinePatchChunk {
    int[] xDivs;
    int[] yDivs;
    int[] cellFlags;

    /** The chunk: 4 counts, 2 offsets, 4 paddings, 1 offset, then the divisions and colours. */
    static NinePatchChunk deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) return null;
        NinePatchChunk chunk = new NinePatchChunk();
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.cellFlags = new int[buffer.get()];
        buffer.position(32);
        for (int i = 0; i < chunk.xDivs.length; i++) chunk.xDivs[i] = buffer.getInt();
        for (int i = 0; i < chunk.yDivs.length; i++) chunk.yDivs[i] = buffer.getInt();
        for (int i = 0; i < chunk.cellFlags.length; i++) chunk.cellFlags[i] = buffer.getInt();
        return chunk;
    }
}
