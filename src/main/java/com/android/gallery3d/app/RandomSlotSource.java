/*
 * Supplies a slot offset per item id. The RenderLock's stored offset is used if present. Otherwise
 * a scratch offset is placed at initialPosition with a tilt seeded by the id, or copied from the
 * fallback with z set to 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.PositionProvider;
import java.util.Random;

class RandomSlotSource implements PositionProvider {
  final ActivityState host;
  
  final int[] initialPosition;
  
  final Random random;
  
  final RenderLock slots;
  
  private final RenderLock.Offset tempSlot;
  
  RandomSlotSource(ActivityState page, RenderLock renderLock, int[] center, Random rng) {
    host = page;
    slots = renderLock;
    initialPosition = center;
    random = rng;
    this.tempSlot = new RenderLock.Offset();
  }
  
  @Override
  public RenderLock.Offset getPosition(long key, RenderLock.Offset fallback) {
    RenderLock.Offset stored = this.slots.get(Long.valueOf(key));
    RenderLock.Offset offset = stored;
    if (stored == null) {
      if (this.initialPosition != null) {
        // seeded by the id so each item keeps the same tilt
        this.random.setSeed(key);
        // nextInt(60) - 30 gives an angle from -30 to 29.
        this.tempSlot.set(this.initialPosition[0], this.initialPosition[1], 0.0F, this.random.nextInt(60) - 30, 0.0F);
      } else {
        this.tempSlot.copyFrom(fallback);
        this.tempSlot.z = 128.0F;
      } 
      // One scratch offset serves every miss, so its values change on the next miss.
      offset = this.tempSlot;
    } 
    return offset;
  }
}
