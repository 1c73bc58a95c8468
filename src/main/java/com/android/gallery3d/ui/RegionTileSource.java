/*
 * Supplies square tiles of a large image to a tile renderer by decoding regions through a
 * BitmapRegionDecoder, plus a whole-image thumbnail. setBitmap installs the thumbnail and size and
 * clears the decoder, so setDecoder must follow it before tiles can be decoded. setDecoder then
 * takes the size from the decoder and computes the level count. isLoading stays true until
 * markComplete, and setBitmap, setDecoder and reset each clear that flag again.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.gallery3d.util.Utils;

/**
 * 区域图片资源
 */
public class RegionTileSource implements TileRenderer.TileSource {
	/**
	 * 块尺寸
	 */
    protected static final int TILE_SIZE = 128;

    protected Bitmap thumbnail;

    /**
     * 图片长宽
     */
    protected int width;
    protected int height;

    /**
     * 区域解码器
     */
    protected BitmapRegionDecoder decoder;

    /**
     * 级别数
     */
    protected int maxLevel;

    /**
     * 是否已标记完成
     */
    protected boolean complete;

    protected Bitmap placeholder;

    
    /**
     * Scratch rectangles reused by every getTile call instead of allocating new ones.
     */
    private final Rect bounds = new Rect();
    private final Rect region = new Rect();

    /**
     * 计算级别数
     * @return int 	长边与TILE_SIZE之比的以2为底的对数（向下取整），最小为0
     */
    private int computeMaxLevel() {
        // E.g. a 4000 by 3000 image gives 4000 / 128 = 31.25, so 4 levels; Math.max keeps small
        // images at 0.
        return Math.max(0, Utils.floorLog2(Math.max(width, height) / (float)TILE_SIZE));
    }

    @Override
    public int getLevelCount() {
        return maxLevel;
    }

    @Override
    public Bitmap getTile(int level, int x, int y, int tileSize) {
        Rect region = this.region;
        Rect bounds = this.bounds;
        // At level L a tile covers tileSize << L source pixels per side from x, y; inSampleSize
        // below scales the decoded result back to about tileSize.
        region.set(x, y, x + (tileSize << level), y + (tileSize << level));
        bounds.set(0, 0, width, height);
        // The tile must overlap the image; bounds becomes the clipped part that is actually
        // decoded.
        Utils.assertTrue(bounds.intersect(region));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPreferQualityOverSpeed = true;
        options.inSampleSize = (1 << level);

        Bitmap bitmap;
        // Decoding is serialized on the shared decoder.
        synchronized (decoder) {
            bitmap = decoder.decodeRegion(bounds, options);
        }

        // 块超出图片边界时，补齐到完整块尺寸
        if (!bounds.equals(region)) {
            // The shift applies after the subtraction; e.g. for a 300-pixel-wide image at level 0,
            // a tile at x 256 decodes columns 256 to 300 and copies those 44 columns to the left
            // edge of a 128 tile, leaving the rest transparent.
            Bitmap tmpBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
            (new Canvas(tmpBitmap)).drawBitmap(bitmap, bounds.left - region.left >> level,
                    bounds.top - region.top >> level, null);
            bitmap.recycle();
            bitmap = tmpBitmap;
        }
        return bitmap;
    }

    /**
     * 设置图片资源
     * @param	thumbnail	
     * 		原始图片
     * @param	width	
     * 		原始图片宽度
     * @param 	height	
     * 		原始图片高度
     */
    public void setBitmap(Bitmap thumbnail, int width, int height) {
        this.thumbnail = Utils.checkNotNull(thumbnail);
        this.width = width;
        this.height = height;
        this.decoder = null;
        // The level count stays 0 until setDecoder supplies a decoder.
        this.maxLevel = 0;
        this.complete = false;
        this.placeholder = null;
    }

    /**
     * 设置解码器
     * @param decoder
     */
    public void setDecoder(BitmapRegionDecoder decoder) {
        this.decoder = Utils.checkNotNull(decoder);
        this.width = decoder.getWidth();
        this.height = decoder.getHeight();
        this.maxLevel = computeMaxLevel();
        this.complete = false;
    }

    @Override
    public Bitmap getFullImage() {
        return this.thumbnail;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public boolean isLoading() {
        return !complete;
    }

    @Override
    public Bitmap getScreenNail() {
        return this.placeholder;
    }

    /**
     * 重置图片资源
     */
    public void reset() {
        thumbnail = null;
        width = 0;
        height = 0;
        maxLevel = 0;
        decoder = null;
        complete = false;
        placeholder = null;
    }

    /**
     * 标记为完成
     */
    public void markComplete() {
        // Only this method sets complete, after which isLoading reports false.
        this.complete = true;
    }
}
