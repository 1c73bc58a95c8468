/*
 * Root GL view of MusicPage. onLayout places the title view, the action menu, a centred 384-pixel
 * tab bar in the bottom 134 pixels, the slot view and a 2-pixel strip beside it. It lays out the
 * empty view when visible and shows a visible popup menu again. onRender draws the children
 * through a frustum matrix rebuilt here.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class SecondaryLayer extends GLView {
  final MusicPage host;
  
  private final float[] matrix = new float[16];
  
  SecondaryLayer(MusicPage page) { host = page; }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    host.actionBar.layout(0, 0, right - left, bottom - top);
    // mediaSetMonitor.refresh runs on every layout pass, before any view is placed.
    host.mediaSetMonitor.refresh();
    int barLeft = right - 10;
    int height = bottom - top;
    int width = right - left;
    host.slotView.setModel(host.selectionPanel);
    host.titleView.layout(0, 0, width, 60);
    host.actionMenu.layout(0, 60, width, 108);
    host.tabBar.layout(width / 2 - 192, height - 134, width / 2 + 192, height);
    // slotView starts at y 113, the same y as the render origin and emptyView.
    host.slotView.layout(0, 113, width, height);
    Utils.setFrustumMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F, -host.scrollRatio);
    RenderLock.from(host.mActivity).setOrigin(0, 113);
    int viewTop = host.slotView.getBounds().top;
    // This reads slotView's bounds, so it must follow slotView.layout. The strip sits 10 pixels
    // left of the right edge.
    host.bottomBar.layout(barLeft, viewTop, barLeft + 2, host.slotView.getBounds().bottom);
    if (host.emptyView != null && host.emptyView.getVisibility() == GLView.VISIBLE)
      host.emptyView.layout(0, 113, width, height); 
    // An open popup is shown again with popupIndex after every layout.
    if (host.popupMenu != null && host.popupMenu.getVisibility() == GLView.VISIBLE)
      host.showPopupMenu(host.popupIndex); 
  }
  
  @Override
  protected void onRender(GLCanvas canvas) {
    canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
    canvas.multiplyMatrix(matrix, 0);
    super.onRender(canvas);
    canvas.restore();
  }
}
