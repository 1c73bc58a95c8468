/*
 * Root GL view of MusicAllPage. onLayout lays out the title and tab bars, a centred 384-pixel menu
 * bar in the bottom 134 pixels, the slot view from y 118 to match the render origin, and a 2-pixel
 * bottom bar beside the slot view. onRender draws the children through a frustum matrix that is
 * rebuilt on each layout.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class ScrollableLayer extends GLView {
  final MusicAllPage host;
  
  private final float[] matrix = new float[16];
  
  ScrollableLayer(MusicAllPage page) { host = page; }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    host.divider.layout(0, 0, right - left, bottom - top);
    int barLeft = right - 10;
    int height = bottom - top;
    int width = right - left;
    host.slotView.setSlotRenderer(host.slotAdapter);
    host.titleBar.layout(0, 0, width, 60);
    host.tabBar.layout(0, 60, width, 108);
    host.menuBar.layout(width / 2 - 192, height - 134, width / 2 + 192, height);
    host.slotView.layout(0, 118, width, height);
    // Depth comes from the negated flingThreshold, centred on the view.
    Utils.setFrustumMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F, -host.flingThreshold);
    RenderLock.from(host.mActivity).setOrigin(0, 118);
    int viewTop = host.slotView.getBounds().top;
    // This reads slotView's bounds, so it must come after slotView.layout. The 2-pixel strip
    // starts 10 pixels left of the right edge.
    host.bottomBar.layout(barLeft, viewTop, barLeft + 2, host.slotView.getBounds().bottom);
    // menuBar1 is optional. It is laid out only when present with visibility 0, and it stops 200
    // pixels above the bottom.
    if (host.menuBar1 != null && host.menuBar1.getVisibility() == GLView.VISIBLE)
      host.menuBar1.layout(0, 118, width, height - 200); 
  }
  
  @Override
  protected void onRender(GLCanvas canvas) {
    canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
    canvas.multiplyMatrix(matrix, 0);
    super.onRender(canvas);
    canvas.restore();
  }
}
