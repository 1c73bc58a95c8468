/*
 * Supplies slot positions saved in a RenderLock; when no position is saved for the key, it returns
 * the caller's fallback offset moved back to z 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.PositionProvider;
import com.android.gallery3d.ui.RenderLock;

class BitmapCacheLoader implements PositionProvider {
  final VideoPage owner;
  
  /**
   * One shared Offset is returned for every miss, so a result must be used before the next call.
   */
  private final RenderLock.Offset reusableEntry = new RenderLock.Offset();
  final RenderLock cacheManager;
  
  BitmapCacheLoader(VideoPage videoPage, RenderLock renderLock)
  {
    owner=videoPage;
    cacheManager = renderLock;
  }
  
  @Override
  public RenderLock.Offset getPosition(long key, RenderLock.Offset fallback)
  {
    RenderLock.Offset offset = cacheManager.get(Long.valueOf(key));
    if (offset == null)
    {
      reusableEntry.copyFrom(fallback);
      reusableEntry.z = 128.0F;
      offset = reusableEntry;
    }
    return offset;
  }
}
