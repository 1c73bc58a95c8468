/*
 * Supplies slot positions for FileListPage from the RenderLock cache by item id. On a miss with
 * fixedPositions set, the item goes to fixedPositions[0] and [1] with a fourth value from -30 to
 * 29, repeatable because the Random is reseeded with the id; without fixedPositions it copies the
 * given Offset and sets z to 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.PositionProvider;

import java.util.Random;

class RandomSlotLayout implements PositionProvider {
	final FileListPage owner;
	final RenderLock slotCache;
	final int[] fixedPositions;
	final Random random;
	private final RenderLock.Offset tempSpec;

	RandomSlotLayout(FileListPage opener, RenderLock cache, int[] style,
			Random r) {
		owner = opener;
		slotCache = cache;
		fixedPositions = style;
		random = r;
		tempSpec = new RenderLock.Offset();
	}

	@Override
	public RenderLock.Offset getPosition(long itemId, RenderLock.Offset original) {
		RenderLock.Offset result = slotCache.get(itemId);
		if (result == null) {
			if (fixedPositions != null) {
				random.setSeed(itemId);
				tempSpec.set(fixedPositions[0], fixedPositions[1], 0.0F,
						random.nextInt(60) - 30, 0.0F);
			} else {
				tempSpec.copyFrom(original);
				tempSpec.z = 128.0F;
			}
			// The fallback is one reused Offset, overwritten by the next miss.
			result = tempSpec;
		}
		return result;
	}
}
