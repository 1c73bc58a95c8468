/*
 * Root GL view of AlbumPage. onLayout places the title view in the top 60 pixels and the album
 * view from y 70 to the bottom, sets the render origin to the album view's top and rebuilds a
 * frustum matrix. onRender draws the children through that matrix.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class SceneLayerTop extends GLView {
  final AlbumPage host;
  private final float[] matrix = new float[16];
  
  SceneLayerTop(AlbumPage page) { host = page; }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // topBar gets the whole area before the other views are placed within it.
    host.topBar.layout(0, 0, right - left, bottom - top);
    int barLeft = right - 10;
    int width = right - left;
    host.albumView.setBackground(host.slotRenderer);
    host.titleView.layout(0, 0, width, 60);
    host.albumView.layout(0, 70, width, bottom - top);
    // The frustum is centred on the view, with depth taken from the negated fadeAmount and rebuilt
    // on every layout.
    Utils.setFrustumMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F, -host.fadeAmount);
    RenderLock.from(host.mActivity).setOrigin(0, 70);
    int viewTop = host.albumView.getBounds().top;
    // This reads albumView's bounds, so it must stay after albumView.layout. The 2-pixel strip
    // starts 10 pixels left of the right edge.
    host.selectionBar.layout(barLeft, viewTop, barLeft + 2, host.albumView.getBounds().bottom);
  }
  
  @Override
  protected void onRender(GLCanvas canvas) {
    canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
    canvas.multiplyMatrix(matrix, 0);
    super.onRender(canvas);
    canvas.restore();
  }
}
