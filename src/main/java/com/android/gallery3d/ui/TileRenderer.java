/*
 * Draws a large image scaled, panned and rotated about a centre point, using square tiles that a
 * TileSource supplies at several resolution levels, or a screen nail or full-image texture when no
 * level is used. setSource, setTransform, setUseLevels and onLayout all end in updateLayout. It
 * chooses the level for the scale, computes tile-aligned regions for up to two levels, frees tiles
 * outside them, creates missing ones and resets pendingTiles. onRender draws the current level's
 * tiles, uploading at most one per frame and filling gaps from loaded parent tiles or the full
 * texture. A frame that draws everything schedules TileCallback to upload the remaining tiles;
 * otherwise it invalidates to draw again.
 */
package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// TileRenderer is a GLView which renders an image tile-by-tile.
// It requests a tile from TileSource if that tile is not in the cache.
public class TileRenderer extends GLView {

    public static interface TileSource {
        public Bitmap getTile(int level, int x, int y, int tileSize);
        public Bitmap getFullImage();
        public int getWidth();
        public int getHeight();
        public int getLevelCount();
        public boolean isLoading();
        public Bitmap getScreenNail();
    }

    private TileSource source;
    /**
     * Number of tiled levels; a current level equal to levelCount means the untiled screen nail or
     * full texture is drawn.
     */
    protected int levelCount;

    protected BitmapTexture fullTexture;
    protected BitmapTexture screenNail;
    /**
     * reloadSource sets these from the source's full image size, so the screen nail covers the
     * same area as the tiles.
     */
    protected int screenNailWidth = -1;
    protected int screenNailHeight = -1;
    private int currentLevel = 0;

    /**
     * Ratio of screen pixels to image pixels; centerX and centerY are the image point shown at the
     * view centre.
     */
    protected float scale;
    protected int rotation;
    protected int centerX;
    protected int centerY;

    private final RectF sourceRect = new RectF();
    private final RectF targetRect = new RectF();

    /**
     * Packs x into bits 32 and up, y into bits 16 to 31 and level into the low 16 bits: x = 254, y
     * = 508, level 1 gives (254 << 32) | (508 << 16) | 1. Keys stay distinct only while y and
     * level are non-negative and below 65536.
     */
    public static Long packKey(int x, int y, int level) {
        long key = ((long) x << 16) | y;
        return (key << 16) | level;
    }

    private final HashMap<Long, Tile> tileMap = new HashMap<Long, Tile>();

    @Override
    protected void onRender(GLCanvas canvas) {
        // Allows one tile upload per frame; drawTile clears complete when an invalid tile has to
        // wait for a later frame.
        budget = 1;
        complete = true;
        int level = currentLevel;
        int rotation = this.rotation;

        // Rotates about the view centre; the local centerX and centerY here shadow the
        // image-centre fields.
        if (rotation != 0) {
            canvas.save(4);
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            canvas.translate(centerX, centerY, 0);
            canvas.rotate(rotation, 0, 0, 1);
            canvas.translate(-centerX, -centerY, 0);
        }

        try {
            if (level != levelCount) {
                // Tile side in image pixels, doubling per level; unitLength is its side on screen,
                // so level 1 at scale 0.4 gives 508 and 203.2.
                int size = 254 << level;

                float unitLength = size * scale;

                // tmpRect holds the tile-aligned region updateLayout computed for this level. x
                // and y count columns and rows from offsetX and offsetY, the screen position of
                // the region's top-left corner.
                Rect r = tmpRect;
                int y = 0;
                for (int tileY = r.top; tileY < r.bottom; y++, tileY += size) {
                    float rowY = offsetY + y * unitLength;
                    int x = 0;
                    for (int tileX = r.left; tileX < r.right; x++, tileX += size) {
                        drawTile(canvas,
                                tileX, tileY, level, offsetX + x * unitLength, rowY, unitLength);
                    }
                }
            } else {
                // The screen nail is preferred over the full texture; either is scaled from the
                // image size.
                if (screenNail != null) {
                    screenNail.draw(canvas, offsetX, offsetY,
                            Math.round(screenNailWidth * scale),
                            Math.round(screenNailHeight * scale));
                } else if (fullTexture != null) {
                    fullTexture.draw(canvas, offsetX, offsetY,
                            Math.round(fullWidth * scale),
                            Math.round(fullHeight * scale));
                }
            }
        } finally {
            if (rotation != 0) {
                canvas.restore();
            }
        }

        if (complete) {
            // The idle task is added only when every drawn tile was ready, tiles remain to check,
            // and the task is not already queued.
            if (pendingTiles != null && pendingTiles.hasNext() && !listener.loading) {
                listener.loading = true;
                getGLRoot().addIdleTask(listener);
            }
        } else {
            // Draws again so that the next frame's budget can upload the tile that was skipped.
            invalidate();
        }
    }

    private void setScreenNail(Bitmap bitmap) {
        if (bitmap == null) {
            if (screenNail != null) screenNail.recycle();
            screenNail = null;
        } else {
            if (screenNail != null) {
                // The existing texture is kept when the bitmap is the same; otherwise it is
                // recycled and the new bitmap wrapped, while null recycles and clears it.
                if (screenNail.getBitmap() != bitmap) {
                    screenNail.recycle();
                    screenNail = new BitmapTexture(bitmap);
                }
            } else {
                // create a new one
                screenNail = new BitmapTexture(bitmap);
            }
        }
    }

    private void computeRegion(
            Rect rect, int centerX, int centerY, int level, float scale, int rotation) {
        double rad = Math.toRadians(-rotation);

        double cos = Math.cos(rad);
        double sin = Math.sin(rad);

        int width = getWidth();
        int height = getHeight();
        // Bounding box of the view rotated by -rotation; at 90 degrees cos is 0 and sin is -1, so
        // w becomes the height and h the width.
        int w = (int) Math.ceil(Math.max(
                Math.abs(cos * width - sin * height),
                Math.abs(cos * width + sin * height)));
        int h = (int) Math.ceil(Math.max(
                Math.abs(sin * width + cos * height),
                Math.abs(sin * width - cos * height)));

        // Converts the box to image coordinates around the centre: centre 1500, w 800 and scale
        // 0.5 give left 700 and right 2300.
        int left = (int) Math.floor(centerX - w / (2f * scale));
        int top = (int) Math.floor(centerY - h / (2f * scale));
        int right = (int) Math.ceil(left + w / scale);
        int bottom = (int) Math.ceil(top + h / scale);

        int tileSize = 254 << level;
        // Left and top round down to a tile boundary and are clamped at zero, while right and
        // bottom are clamped to the image size. At level 1 (size 508), left 700 becomes 508.
        left = Math.max(0, left / tileSize * tileSize);
        top = Math.max(0, top / tileSize * tileSize);
        right = Math.min(fullWidth, right);
        bottom = Math.min(fullHeight, bottom);

        rect.set(left, top, right, bottom);
    }

    private void computeRegion(Rect rect, int centerX, int centerY, int level, int rotation) {
        // Uses 1 / 2^(level + 1) as the scale, 0.5 for level 0 and 0.25 for level 1, so each
        // level's kept region depends on the level rather than the current zoom.
        float scale = 1f / (1 << (level + 1));
        computeRegion(rect, centerX, centerY, level, scale, rotation);
    }

    private Tile freeTiles = null;
    private int offsetX;
    private int offsetY;
    private int budget;
    private boolean complete;

    private void freeTile(Tile tile) {
        // Pushes the tile onto a singly linked free list through nextFree; obtainTile pops from
        // it.
        tile.nextFree = freeTiles;
        freeTiles = tile;
    }

    static boolean fillFromParent(Tile tile, GLCanvas canvas, RectF source, RectF target) {
        Tile current = tile;
        while (true) {
            if (current.isContentValid(canvas)) {
                break;
            }
            Tile parent = current.getParent();
            // Returning false means no tile up to the top level holds loaded content, and drawTile
            // then falls back to the full texture.
            if (parent == null) {
                return false;
            }
            // Maps the source rectangle into the parent, which covers twice the area. A child at
            // the parent's own x takes the left half; otherwise it takes the right half, so 0 to
            // 254 in a right child becomes 127 to 254.
            if (current.tileX == parent.tileX) {
                source.left /= 2f;
                source.right /= 2f;
            } else {
                source.left = (source.left + 254) / 2f;
                source.right = (source.right + 254) / 2f;
            }
            if (current.tileY == parent.tileY) {
                source.top /= 2f;
                source.bottom /= 2f;
            } else {
                source.top = (source.top + 254) / 2f;
                source.bottom = (source.bottom + 254) / 2f;
            }
            current = parent;
        }

        // skip the one-pixel border of the tile
        source.offset(1, 1);
        canvas.drawTexture(current, source, target);
        return true;
    }

    public void drawTile(GLCanvas canvas, int tx, int ty, int level, float x, float y, float length) {
        RectF source = sourceRect;
        RectF target = targetRect;
        target.set(x, y, x + length, y + length);
        // The tile's 254-pixel interior; fillFromParent's offset skips the border.
        source.set(0, 0, 254, 254);

        Tile tile = findTile(tx, ty, level);

        if (tile != null) {
            if (!tile.isContentValid(canvas)) {
                // An invalid tile is uploaded only while the frame's budget lasts; otherwise
                // complete is cleared and fillFromParent draws a loaded ancestor in the meantime.
                if (budget > 0) {
                    budget--;
                    tile.updateContent(canvas);
                } else {
                    complete = false;
                }
            }
            // draw the partial (or maybe entire) tile
            if (fillFromParent(tile, canvas, source, target)) {
                return;
            }
        }

        if (fullTexture != null) {
            Texture data = fullTexture;
            int size = 254 << level;

            // Maps the tile's image area onto the full texture, which may be smaller than the
            // image. A 512-wide texture of a 2048-wide image gives scaleX 0.25, so level 1 tile x
            // = 508 reads texture x 127 to 254.
            float scaleX = (float) data.getWidth() / fullWidth;
            float scaleY = (float) data.getHeight() / fullHeight;
            source.set(tx * scaleX, ty * scaleY, scaleX * (tx + size), scaleY * (size + ty));
            canvas.drawTexture(data, source, target);
        }
    }

    private final Rect tmpRect = new Rect();
    /**
     * Regions of the up to two levels updateLayout keeps, indexed by level minus the lowest kept
     * level.
     */
    private final Rect levelRects[] = {new Rect(), new Rect()};

    private void ensureTile(int x, int y, int level) {
        Long key = TileRenderer.packKey(x, y, level);
        Tile tile = tileMap.get(key);

        // An existing tile is kept with whatever content it already holds.
        if (tile != null) return;
        tile = obtainTile(x, y, level);
        tileMap.put(key, tile);
    }

    private Tile findTile(int x, int y, int level) {
        Long key = TileRenderer.packKey(x, y, level);
        return tileMap.get(key);
    }

    private void updateLayout(int centerX, int centerY, float scale, int rotation) {
        int width = getWidth();
        int height = getHeight();

        // The result is clamped to 0..levelCount; without useLevels, the next lines force the
        // untiled path.
        currentLevel = Utils.clampInt(Utils.floorLog2(1f / scale), 0, levelCount);

        if (!useLevels) {
        	currentLevel = levelCount;
        }

        int fromLevel;
        if (currentLevel != levelCount) {
            Rect r = tmpRect;
            computeRegion(r, centerX, centerY, currentLevel, scale, rotation);

            // Screen position of the region's top-left corner: width 800, centre 1500, left 508
            // and scale 0.5 give 400 + (508 - 1500) * 0.5 = -96.
            this.offsetX = Math.round(width / 2f + (r.left - centerX) * scale);
            this.offsetY = Math.round(height / 2f + (r.top - centerY) * scale);
            // When this level's tiles are shown magnified by more than 1.5, the next finer level
            // is kept too: level 1 at scale 0.8 gives 1.6, so levels 0 and 1 stay.
            if ((1 << currentLevel) * scale > 1.5f) {
            	fromLevel = currentLevel - 1;
            } else {
            	fromLevel = currentLevel;
            }
        } else {
        	// In the untiled case with levels, the two coarsest levels are kept; without levels,
        	// level equals endLevel, so no level is kept.
        	fromLevel = !useLevels ? levelCount : currentLevel - 2;
            this.offsetX = Math.round(width / 2f - centerX * scale);
            this.offsetY = Math.round(height / 2f - centerY * scale);
        }

        int level = Math.max(fromLevel, 0);
        // Keeps at most two levels, matching the two levelRects.
        int endLevel = Math.min(level + 2, levelCount);

        Rect[] rects = levelRects;
        for (int i = level; i < endLevel; i++) {
            computeRegion(rects[i - level], centerX, centerY, i, rotation);
        }

        // At rotations that are not a multiple of 90 degrees, the tile set and pendingTiles are
        // left as they were.
        if (rotation % 90 != 0) return;

        Iterator<Map.Entry<Long, Tile>> it = tileMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Tile> entry = it.next();
            Tile tile = entry.getValue();
            int l = tile.level;
            // A tile is freed when its level is not kept or its top-left corner lies outside that
            // level's region.
            if (l < level || l >= endLevel
                    || !rects[l - level].contains(tile.tileX, tile.tileY)) {
                it.remove();
                freeTile(tile);
            }
        }

        for (int i = level; i < endLevel; i++) {
            int size = 254 << i;
            Rect range = rects[i - level];
            int bottom = range.bottom;
            for (int y = range.top; y < bottom; y += size) {
                int right = range.right;
                for (int x = range.left; x < right; x += size) {
                    ensureTile(x, y, i);
                }
            }
        }

        // Restarts the idle upload over every tile now in the map.
        pendingTiles = tileMap.values().iterator();
    }

    private Tile obtainTile(int x, int y, int level) {
        Tile tile;
        if (freeTiles != null) {
            tile = freeTiles;
            freeTiles = tile.nextFree;
            tile.reset(x, y, level);
        } else {
            tile = new Tile(x, y, level);
        }
        return tile;
    }

    private Iterator<Tile> pendingTiles;

    private class TileCallback implements GLRoot.IdleTask {
        protected boolean loading;

        @Override
        public boolean run(GLRoot root, GLCanvas canvas) {
            final Iterator<Tile> iterator = pendingTiles;
            // With no pending iterator, the task reports no further work and clears loading.
            if (iterator == null) return loading = false;
            int budget = 1;
            // Skips tiles that are already valid and uploads at most one invalid tile per run. The
            // result, stored in loading, tells onRender whether the task still has work.
            while (iterator.hasNext() && budget > 0) {
                Tile tile = iterator.next();
                if (!tile.isContentValid(canvas)) {
                    tile.updateContent(canvas);
                    budget--;
                }
            }
            return loading = iterator.hasNext();
        }
    }

    private class Tile extends CachedTile {
        int tileX;
        int tileY;
        int level;
        Tile nextFree;

        public Tile(int x, int y, int level) {
            this.tileX = x;
            this.tileY = y;
            this.level = level;
        }

        public void reset(int x, int y, int level) {
            this.tileX = x;
            this.tileY = y;
            this.level = level;
            invalidateContent();
        }

        @Override
        protected Bitmap loadBitmap() {
            // Requests a 256-pixel tile starting 1 << level image pixels above and left of the
            // tile, which gives the one-pixel border that fillFromParent skips: level 1 tile x =
            // 508 asks for x = 506.
            return source.getTile(level, tileX - (1 << level), tileY - (1 << level), 256);
        }

        @Override
        protected void recycleBitmap(Bitmap bitmap) {
            bitmap.recycle();
        }

        public Tile getParent() {
            // The top level has no parent. Otherwise the parent is the next level's tile whose
            // aligned cell holds this one, so level 0 (762, 254) maps to (508, 0), and the result
            // is null when that tile is not in the map.
            if (level + 1 == levelCount) return null;
            int size = 254 << (level + 1);
            int parentX = size * (tileX / size);
            int parentY = size * (tileY / size);
            return findTile(parentX, parentY, level + 1);
        }
    }

    private final TileCallback listener = new TileCallback();
    protected int fullWidth = -1;
    protected int fullHeight = -1;
    /**
     * When false, updateLayout forces the untiled path.
     */
    private boolean useLevels = false;

    private void setFullImage(Bitmap bitmap) {
        if (bitmap == null) {
            if (fullTexture != null) fullTexture.recycle();
            fullTexture = null;
        } else {
            if (fullTexture != null) {
                if (fullTexture.getBitmap() != bitmap) {
                    fullTexture.recycle();
                    fullTexture = new BitmapTexture(bitmap);
                }
            } else {
                fullTexture = new BitmapTexture(bitmap);
            }
        }
    }

    public void setSource(TileSource source) {
        this.source = source;
        // A null source is only stored; the tiles and textures stay until reloadSource runs.
        if (source != null) reloadSource();
    }

    public void setUseLevels(boolean value) {
    	if (useLevels != value) {
    		useLevels = value;
    		// Lays out again only on a real change.
    		updateLayout(centerX, centerY, scale, rotation);
    		invalidate();
    	}
    }
    
    @Override
    protected void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateLayout(centerX, centerY, scale, rotation);
        }
    }

    /**
     * A change of rotation alone is also stored and laid out, and returns true.
     */
    public boolean setTransform(int centerX, int centerY, float scale, int rotation) {
        if (this.centerX != centerX ||
                this.centerY != centerY ||
                this.scale != scale ||
                this.rotation != rotation) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scale = scale;
            this.rotation = rotation;

            updateLayout(centerX, centerY, scale, rotation);
            invalidate();
            return true;
        }
        return false;
    }

    public void reloadSource() {
        // Tiles go to the free list before the sizes and level count change.
        releaseTiles();

        if (source == null) {
            fullTexture = null;
            screenNail = null;
            fullWidth = screenNailWidth = 0;
            fullHeight = screenNailHeight = 0;
            levelCount = 0;
        } else {
            setFullImage(source.getFullImage());
            fullWidth = source.getWidth();
            fullHeight = source.getHeight();
            levelCount = source.getLevelCount();
            setScreenNail(source.getScreenNail());
            // The screen nail size is taken from the full image size, not from its bitmap.
            screenNailWidth = source.getWidth();
            screenNailHeight = source.getHeight();
        }

        updateLayout(centerX, centerY, scale, rotation);
        invalidate();
    }

    protected void releaseTiles() {
        Iterator<Map.Entry<Long, Tile>> it = tileMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Tile> entry = it.next();
            // Tiles move to the free list without being recycled, so obtainTile can reuse them.
            freeTile(entry.getValue());
        }
        tileMap.clear();
        setScreenNail((Bitmap) null);
    }

    public void recycle() {
        // Marks the renderer so that resume lays out again and reloads the textures.
        released = true;
        pendingTiles = null;

        Iterator<Map.Entry<Long, Tile>> it = tileMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Tile> entry = it.next();
            Tile tile = entry.getValue();
            tile.recycle();
        }

        // An empty tmpRect makes onRender's tile loops draw nothing until updateLayout runs again.
        tmpRect.set(0, 0, 0, 0);
        tileMap.clear();
        freeAllTiles();

        setFullImage((Bitmap) null);
        setScreenNail((Bitmap) null);
    }

    private void freeAllTiles() {
        Tile next;
        for (Tile tile = freeTiles; tile != null; tile = next) {
            next = tile.nextFree;
            tile.recycle();
        }

        freeTiles = null;
    }

    private boolean released;
    public void resume() {
        // Only acts after recycle, and it reads the source, so a source must be set.
        if (released) {
            updateLayout(centerX, centerY, scale, rotation);
            released = false;
            setFullImage(source.getFullImage());
            setScreenNail(source.getScreenNail());
        }
    }
}
