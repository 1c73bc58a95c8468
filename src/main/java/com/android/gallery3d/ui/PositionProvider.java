package com.android.gallery3d.ui;

/**
 * Where a slot view puts the slot of an item: the position saved for the item's key, or one made
 * from the grid position base.
 */
public interface PositionProvider {
    public RenderLock.Offset getPosition(long key, RenderLock.Offset base);
}
