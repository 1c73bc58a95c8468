package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

/**
 * Root layer for MusicPage: places the bars around slotView and draws the children through a
 * perspective matrix built here.
 */
class SecondaryLayer extends GLView {
  final MusicPage host;
  
  private final float[] matrix = new float[16];
  
  SecondaryLayer(MusicPage paramMusicPage) { host = paramMusicPage; }
  
  @Override
  protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    host.actionBar.layout(0, 0, paramInt3 - paramInt1, paramInt4 - paramInt2);
    host.mediaSetMonitor.refresh();
    int barLeft = paramInt3 - 10;
    int height = paramInt4 - paramInt2;
    int width = paramInt3 - paramInt1;
    host.slotView.setModel(host.selectionPanel);
    host.titleView.layout(0, 0, width, 60);
    host.actionMenu.layout(0, 60, width, 108);
    // tabBar is 384 wide, centred, and takes the bottom 134 pixels. A width of 480 gives 48 to
    // 432.
    host.tabBar.layout(width / 2 - 192, height - 134, width / 2 + 192, height);
    // slotView starts at y 113, the same y as the render origin and progressView.
    host.slotView.layout(0, 113, width, height);
    Utils.setFrustumMatrix(matrix, (paramInt3 - paramInt1) / 2.0F, (paramInt4 - paramInt2) / 2.0F, -host.scrollRatio);
    RenderLock.from(host.mActivity).setOrigin(0, 113);
    int top = host.slotView.getBounds().top;
    // This uses slotView's bounds, so it must follow slotView.layout.
    host.bottomBar.layout(barLeft, top, barLeft + 2, host.slotView.getBounds().bottom);
    if (host.progressView != null && host.progressView.getVisibility() == GLView.VISIBLE)
      host.progressView.layout(0, 113, width, height); 
    // A popup with visibility 0 is shown again with popupIndex after every layout.
    if (host.popupMenu != null && host.popupMenu.getVisibility() == GLView.VISIBLE)
      host.showPopupMenu(host.popupIndex); 
  }
  
  @Override
  protected void onRender(GLCanvas paramGLCanvas) {
    paramGLCanvas.save(GLCanvas.SAVE_FLAG_MATRIX);
    paramGLCanvas.multiplyMatrix(matrix, 0);
    super.onRender(paramGLCanvas);
    paramGLCanvas.restore();
  }
}
