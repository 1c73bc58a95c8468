/*
 * Gives each grid slot its position saved in RenderLock or, when none is stored, a copy of the
 * base position raised to z 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.PositionProvider;
import com.android.gallery3d.ui.RenderLock;

class DefaultPositionProvider implements PositionProvider
{
	final AlbumPage host;
	final RenderLock slots;

	private final RenderLock.Offset defaultPosition;

    DefaultPositionProvider( AlbumPage page, RenderLock positions)
    {
        super();
        host = page;
        slots = positions;
        defaultPosition = new RenderLock.Offset();
    }
	
	@Override
	public RenderLock.Offset getPosition(long index, RenderLock.Offset base) {
		RenderLock.Offset offset = slots.get(index);
	
		if(offset == null) {
            // One shared Offset is reused for every unsaved slot, so a caller must use the result
            // before asking again.
            defaultPosition.copyFrom(base);
            defaultPosition.z = 128.0F;
            offset = defaultPosition;
		}
		
		return offset;
	}
}
