/*
 * Builds and draws a stretchable mesh for a nine-patch texture that has exactly one stretch span
 * on each axis. The constructor maps the texture's divisions onto the requested size, lays out a
 * grid of at most 4 by 4 vertices with texture coordinates, and builds triangle-strip indices in
 * direct buffers. The first draw copies those buffers into GPU buffer objects and drops the client
 * copies; release deletes the buffer objects.
 */
package com.android.gallery3d.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

import com.android.gallery3d.util.Utils;

class NinePatchMesh {

    private int[] bufferIds;
    private ByteBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer vertexBuffer;
    private int indexCount;

    public NinePatchMesh(Texture texture, int width, int height) {

    	NinePatchChunk chunk = texture.getChunk();
    	
        final int[] xDiv = chunk.xDivs;
        final int[] yDiv = chunk.yDivs;
        
        // Both sizes must be positive and the chunk must hold exactly two divisions per axis, one
        // stretch span each.
        if ((width <= 0) || (height <= 0)) {
            throw new RuntimeException("invalid dimension");
        } else if ((xDiv.length != 2) || (yDiv.length != 2)) {
            throw new RuntimeException("unsupported nine patch");
        }

        int[] xMapping = new int[4];
        int[] yMapping = new int[4];
        float[] uMapping = new float[4];
        float[] vMapping = new float[4];

        int xWidth = computeStretch(xMapping, uMapping, xDiv, texture.getWidth(), width);
        int yWidth = computeStretch(yMapping, vMapping, yDiv, texture.getHeight(), height);

        buildMesh(xMapping, yMapping, uMapping, vMapping, xWidth, yWidth, chunk.cellFlags);
    }

    // Maps the divisions of a texture of size 'range' onto the target size 'dim'.
    // vDiv receives the target positions and uDiv the matching texture coordinates;
    // zero-width segments are dropped and the number of positions left is returned.
    private static int computeStretch(int[] vDiv, float[] uDiv, int[] div, int range, int dim) {
        // The texture is padded to the next power of two, so coordinates are pixel positions
        // divided by that size, capped at ratio, the real image's far edge.
        int textureSize = Utils.nextPowerOf2(range);
        float ratio = (float) range / textureSize;
        int missing = 0;

        for (int i = 0, n = div.length; i < n; i += 2) {
            missing += (div[i + 1] - div[i]);
        }

        int index = 0;
        vDiv[0] = 0;
        uDiv[0] = 0f;

        // remaining is the total length the stretch spans must take: a 30-pixel texture stretching
        // pixels 10 to 20 onto 100 gives 100 - 30 + 10 = 80.
        float remaining = dim - range + missing;
        for (int i = 0, n = div.length, last = 0; i < n; i += 2) {
            // Fixed parts keep their size and each stretch span takes its rounded share of
            // remaining. In the example above vDiv becomes 0, 10, 90, 100 and uDiv 0, 10/32,
            // 20/32, 30/32.
            vDiv[1 + i] = (div[i] - last) + index;
            uDiv[1 + i] = Math.min((float) div[i] / textureSize, ratio);

            float expand = div[i + 1] - div[i];
            int newDiv = (int) (remaining * expand / missing + 0.5f);
            remaining -= newDiv;

            index = newDiv + vDiv[1 + i];
            last = div[i + 1];

            vDiv[2 + i] = index;
            uDiv[2 + i] = Math.min((float) last / textureSize, ratio);
            missing -= expand;
        }
        vDiv[1 + div.length] = dim;
        uDiv[1 + div.length] = ratio;

        // Drops repeated positions, which appear when a fixed part has zero width: divisions 0 to
        // 10 give 0, 0, 80, 100, which collapses to 3 positions.
        int count = 0;
        for (int i = 1, n = div.length + 2; i < n; i++) {
            if (vDiv[count] != vDiv[i]) {
                ++count;
                vDiv[count] = vDiv[i];
                uDiv[count] = uDiv[i];
            }
        }
        return count + 1;
    }

    private static ByteBuffer allocateBuffer(int size) {
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    private void buildMesh(int[] xDiv, int[] yDiv, float[] uDiv, float[] vDiv, int xWidth,
            int yWidth, int[] cellFlag) {

        // Sized for the largest grid of 16 vertices with two floats each; vertex y * xWidth + x
        // sits at row y, column x, and 16 indices fit in bytes.
        float[] vertex = new float[8 * 4];
        float[] texture = new float[8 * 4];
        int vi = 0;

        for (int y = 0; y < yWidth; y++)
            for (int x = 0; x < xWidth; x++, vi++) {
                final int offset = vi << 1;
                vertex[offset] = xDiv[x];
                vertex[offset + 1] = yDiv[y];
                texture[offset] = uDiv[x];
                texture[offset + 1] = vDiv[y];
            }

        // Each row first steps index back one: the first row starts at 0, and every later row
        // overwrites the previous row's last entry, which equals its own first index because rows
        // run in alternating directions, so all rows join into one strip.
        int index = 1;
        boolean rtl = false;
        byte[] buffer = new byte[8 * 3];

        // Compute the triangle strip indices, alternating direction per row.
        for (int y = 0; y < yWidth - 1; y++) {
            index--;
            rtl = !rtl;
            
            final int x1 = rtl ? 0 : xWidth - 1;
            final int x2 = rtl ? xWidth : -1;
            final int dir = rtl ? 1 : -1;

            for (int x = x1; x != x2; x += dir) {
                final byte i = (byte) (y * xWidth + x);

                // empty cells get two degenerate triangles
                if (x != x1 && cellFlag[(xWidth - 1) * y + x + (rtl ? -1 : 0)] == 0) {
                    // The cell lies between this column and the previous one, counting xWidth - 1
                    // cells per row; repeating the last index and then writing the current one
                    // twice gives zero-area triangles across it.
                    buffer[index] = buffer[index - 1];
                    index++;
                    buffer[index++] = i;
                }
                buffer[index++] = i;
                buffer[index++] = (byte) (i + xWidth);
            }
        }
        indexCount = index;

        int vertexByteCount = vi * 2 * 4;
        vertexBuffer = allocateBuffer(vertexByteCount).asFloatBuffer();
        texCoordBuffer = allocateBuffer(vertexByteCount).asFloatBuffer();
        indexBuffer = allocateBuffer(indexCount);

        ((Buffer) vertexBuffer.put(vertex, 0, vi * 2)).position(0);
        ((Buffer) texCoordBuffer.put(texture, 0, vi * 2)).position(0);
        ((Buffer) indexBuffer.put(buffer, 0, index)).position(0);
    }

    /**
     * Copies vertices, texture coordinates and indices into three static GPU buffers, then drops
     * the client buffers, so this can run only once per mesh.
     */
    private void uploadBuffers(GLCanvas canvas) {
        bufferIds = new int[3];
        GL11 gl = canvas.getGL();
        gl.glGenBuffers(3, bufferIds, 0);

        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[0]);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity() * Float.SIZE / Byte.SIZE,
                vertexBuffer, GL11.GL_STATIC_DRAW);

        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
        gl.glBufferData(GL11.GL_ARRAY_BUFFER,
                texCoordBuffer.capacity() * Float.SIZE / Byte.SIZE, texCoordBuffer,
                GL11.GL_STATIC_DRAW);

        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[2]);
        gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer,
                GL11.GL_STATIC_DRAW);

        vertexBuffer = null;
        texCoordBuffer = null;
        indexBuffer = null;
    }

    public void release(GLCanvas canvas) {
        if (bufferIds != null) {
            canvas.deleteBuffer(bufferIds[0]);
            canvas.deleteBuffer(bufferIds[1]);
            canvas.deleteBuffer(bufferIds[2]);
            bufferIds = null;
        }
    }

    /**
     * Uploads on the first draw, then draws indexCount strip indices from the three buffers.
     */
    public void draw(GLCanvas canvas, Texture texture, int x, int y) {
        if (bufferIds == null) {
            uploadBuffers(canvas);
        }
        canvas.drawMesh(texture, x, y, bufferIds[0], bufferIds[1], bufferIds[2], indexCount);
    }
}
