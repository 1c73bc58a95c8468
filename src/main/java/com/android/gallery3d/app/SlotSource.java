package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.PositionProvider;

/**
 * Returns the stored offset for an item id. On a miss it returns the caller's offset copied into
 * tempSlot with z set to 128. The track pages (MusicAllPage, MusicAlbumPage) place their slots with
 * it.
 */
class SlotSource implements PositionProvider {
  final ActivityState host;
  
  final RenderLock slots;
  
  private final RenderLock.Offset tempSlot;
  
  SlotSource(ActivityState page, RenderLock renderLock) {
    host = page;
    slots = renderLock;
    this.tempSlot = new RenderLock.Offset();
  }
  
  @Override
  public RenderLock.Offset getPosition(long key, RenderLock.Offset fallback) {
    RenderLock.Offset stored = this.slots.get(Long.valueOf(key));
    RenderLock.Offset offset = stored;
    if (stored == null) {
      this.tempSlot.copyFrom(fallback);
      this.tempSlot.z = 128.0F;
      // tempSlot is reused on every miss, so the returned offset holds only until the next call.
      offset = this.tempSlot;
    } 
    return offset;
  }
}
