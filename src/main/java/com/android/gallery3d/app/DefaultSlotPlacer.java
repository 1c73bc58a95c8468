/*
 * Gives FilePage the cached Offset for a key. On a miss it returns a copy of the target with z set
 * to 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.RenderLock.Offset;
import com.android.gallery3d.ui.PositionProvider;

class DefaultSlotPlacer implements PositionProvider {
    final RenderLock mCache;
    final FilePage mOwner;
    private final Offset mReusable;

    DefaultSlotPlacer(FilePage owner, RenderLock cache) {
        mOwner = owner;
        mCache = cache;
        mReusable = new Offset();
    }

    @Override
    public Offset getPosition(long key, Offset target) {
        Offset result = mCache.get(Long.valueOf(key));
        if (result == null) {
            // Every miss fills the same Offset object, so each miss overwrites the last one;
            // callers must read it before calling again.
            mReusable.copyFrom(target);
            mReusable.z = 128.0F;
            result = mReusable;
        }
        return result;
    }
}
