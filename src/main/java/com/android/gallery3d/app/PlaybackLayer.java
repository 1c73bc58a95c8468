/*
 * Root GL view of MusicAlbumSetPage. onLayout places the page's bars, its album-set view and its
 * overlays in fixed pixel bands, and it rebuilds a frustum matrix. onRender draws the children
 * through that matrix. The render origin matches the album view's top at y 113, and the page
 * indicator reads the album view's bounds, so the indicator must be laid out after the album view.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class PlaybackLayer extends GLView {
  final MusicAlbumSetPage host;
  
  private final float[] matrix = new float[16];
  
  PlaybackLayer(MusicAlbumSetPage page) { host = page; }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    host.bottomBar.layout(0, 0, right - left, bottom - top);
    host.mediaSetPageHelper.refresh();
    int barLeft = right - 10;
    int height = bottom - top;
    int width = right - left;
    host.albumSetView.setModel(host.popupTouchHelper);
    host.titleBar.layout(0, 0, width, 60);
    host.sortBar.layout(0, 60, width, 108);
    // A 384-pixel bar is centred horizontally in the bottom 134 pixels; for width 720 it spans x
    // 168 to 552.
    host.scrollBar.layout(width / 2 - 192, height - 134, width / 2 + 192, height);
    host.albumSetView.layout(0, 113, width, height);
    Utils.setFrustumMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F, -host.scaleFactor);
    RenderLock.from(host.mActivity).setOrigin(0, 113);
    int viewTop = host.albumSetView.getBounds().top;
    host.pageIndicator.layout(barLeft, viewTop, barLeft + 2, host.albumSetView.getBounds().bottom);
    // Both views cover albumSetView's area, and each is laid out only when present with
    // visibility 0.
    if (host.emptyView != null && host.emptyView.getVisibility() == GLView.VISIBLE)
      host.emptyView.layout(0, 113, width, height); 
    if (host.hintView != null && host.hintView.getVisibility() == GLView.VISIBLE)
      host.hintView.layout(0, 113, width, height); 
    if (host.popupMenu != null && host.popupMenu.getVisibility() == GLView.VISIBLE)
      host.showPopupMenu(host.currentMenuType); 
  }
  
  @Override
  protected void onRender(GLCanvas canvas) {
    // Saving only the matrix and restoring it after super.onRender keeps the frustum off anything
    // drawn after this view.
    canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
    canvas.multiplyMatrix(matrix, 0);
    super.onRender(canvas);
    canvas.restore();
  }
}
