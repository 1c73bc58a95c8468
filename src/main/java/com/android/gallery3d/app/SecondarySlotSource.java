package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.PositionProvider;

/**
 * Like SlotSource, but a miss builds tempSlot from the caller's x, y and angle, with z 128 and the
 * last argument 1. The set pages (MusicPage, MusicAlbumSetPage) place their slots with it.
 */
class SecondarySlotSource implements PositionProvider {
  final ActivityState host;
  
  final RenderLock slots;
  
  private final RenderLock.Offset tempSlot;
  
  SecondarySlotSource(ActivityState page, RenderLock renderLock) {
    host = page;
    slots = renderLock;
    this.tempSlot = new RenderLock.Offset();
  }
  
  @Override
  public RenderLock.Offset getPosition(long key, RenderLock.Offset fallback) {
    RenderLock.Offset stored = this.slots.get(Long.valueOf(key));
    RenderLock.Offset offset = stored;
    if (stored == null) {
      // tempSlot is reused, so the result holds only until the next call.
      offset = this.tempSlot;
      offset.set(fallback.x, fallback.y, 128.0F, fallback.angle, 1.0F);
    } 
    return offset;
  }
}
