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
  
  SlotSource(ActivityState paramActivityState, RenderLock paramRenderLock) {
    host = paramActivityState;
    slots = paramRenderLock;
    this.tempSlot = new RenderLock.Offset();
  }
  
  @Override
  public RenderLock.Offset getPosition(long paramLong, RenderLock.Offset paramOffset) {
    RenderLock.Offset localOffset = this.slots.get(Long.valueOf(paramLong));
    RenderLock.Offset localOffset2 = localOffset;
    if (localOffset == null) {
      this.tempSlot.copyFrom(paramOffset);
      this.tempSlot.z = 128.0F;
      // tempSlot is reused on every miss, so the returned offset holds only until the next call.
      localOffset2 = this.tempSlot;
    } 
    return localOffset2;
  }
}
