/*
 * Supplies start positions for grid slots. A position saved in RenderLock always wins. Otherwise a
 * center point places the slot there with a random fourth value, and without one the base position
 * is raised to z 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.PositionProvider;
import com.android.gallery3d.ui.RenderLock;

import java.util.Random;

class RandomPositionProvider implements PositionProvider
{
	final AlbumPage host;
	final RenderLock slots;
    final int[] center;
    final Random random;

	private final RenderLock.Offset randomPosition;

    RandomPositionProvider( AlbumPage page, RenderLock positions, int[] centerPoint, Random rng)
    {
        super();
        host = page;
        slots = positions;
        center = centerPoint;
        random = rng;
        randomPosition = new RenderLock.Offset();
    }
	
	@Override
	public RenderLock.Offset getPosition(long index, RenderLock.Offset base) {
		RenderLock.Offset offset = slots.get(index);

        if(offset == null) {
	        if(center != null) {
	            // seeding with the index keeps each item's tilt stable
	            random.setSeed(index);
	            // nextInt(60) yields 0..59, so the value lies in -30..29; a draw of 0 gives -30.
	            randomPosition.set(center[0], center[1], 0.0F
	            		, random.nextInt(60) - 30, 0.0F);
	        } else {
	            randomPosition.copyFrom(base);
	            randomPosition.z = 128.0F;
	        }
	        
            // One shared Offset is reused for every unsaved slot, so a caller must use the result
            // before the next call.
            offset = randomPosition;
        }

		return offset;
	}
}
