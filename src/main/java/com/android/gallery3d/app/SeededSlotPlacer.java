/*
 * Gives VideoPage slot positions. A cached Offset is returned when there is one; otherwise a
 * reused Offset is filled from the seed pair with a value derived from the key, or from the target
 * at z 128 when there are no seeds.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.RenderLock.Offset;
import com.android.gallery3d.ui.PositionProvider;

import java.util.Random;

class SeededSlotPlacer implements PositionProvider {
    final VideoPage mOwner;
    final RenderLock mCache;
    final int[] mSeeds;
    final Random mRandom;
    private final Offset mReusable;

    SeededSlotPlacer(VideoPage owner, RenderLock cache, int[] seeds, Random random) {
        mOwner = owner;
        mCache = cache;
        mSeeds = seeds;
        mRandom = random;
        mReusable = new Offset();
    }

    @Override
    public Offset getPosition(long key, Offset target) {
        Offset cached = mCache.get(Long.valueOf(key));
        if (cached == null) {
            if (mSeeds != null) {
                // Seeding with the key repeats the same draw for the same key. nextInt(60) - 30
                // spans -30..29 and becomes the fourth argument to set.
                mRandom.setSeed(key);
                mReusable.set(mSeeds[0], mSeeds[1], 0.0f, mRandom.nextInt(60) - 30, 0.0f);
            } else {
                mReusable.copyFrom(target);
                mReusable.z = 128.0F;
            }
            // Each miss returns the same shared object, overwritten by the next miss.
            cached = mReusable;
        }
        return cached;
    }
}
