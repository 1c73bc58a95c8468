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
  
  SecondarySlotSource(ActivityState paramActivityState, RenderLock paramRenderLock) {
    host = paramActivityState;
    slots = paramRenderLock;
    this.tempSlot = new RenderLock.Offset();
  }
  
  @Override
  public RenderLock.Offset getPosition(long paramLong, RenderLock.Offset paramOffset) {
    RenderLock.Offset localOffset = this.slots.get(Long.valueOf(paramLong));
    RenderLock.Offset localOffset2 = localOffset;
    if (localOffset == null) {
      // tempSlot is reused, so the result holds only until the next call.
      localOffset2 = this.tempSlot;
      localOffset2.set(paramOffset.x, paramOffset.y, 128.0F, paramOffset.angle, 1.0F);
    } 
    return localOffset2;
  }
}
