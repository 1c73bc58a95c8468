/*
 * Returns the cached Offset for a key. On a miss it fills a reused Offset, either from the seed
 * pair plus a value derived from the key or, with no seeds, from the target moved to z 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.RenderLock.Offset;
import com.android.gallery3d.ui.PositionProvider;

import java.util.Random;

class JitteredSlotPlacer implements PositionProvider {
    final RenderLock mCache;
    final FilePage mOwner;
    final Random mRandom;
    final int[] mSeeds;
    private final Offset mReusable;

    JitteredSlotPlacer(FilePage owner, RenderLock cache, int[] seeds, Random random) {
        mOwner = owner;
        mCache = cache;
        mSeeds = seeds;
        mRandom = random;
        mReusable = new Offset();
    }

    @Override
    public Offset getPosition(long key, Offset target) {
        Offset result = mCache.get(Long.valueOf(key));
        if (result == null) {
            if (mSeeds != null) {
                // Seeding with the key makes a given key always produce the same value.
                // nextInt(60) - 30 lies in -30..29 and is passed as the fourth argument.
                mRandom.setSeed(key);
                mReusable.set(mSeeds[0], mSeeds[1], 0.0f, mRandom.nextInt(60) - 30, 0.0f);
            } else {
                mReusable.copyFrom(target);
                mReusable.z = 128.0F;
            }
            // The reused object is shared across misses, so it is only valid until the next call.
            result = mReusable;
        }
        return result;
    }
}
