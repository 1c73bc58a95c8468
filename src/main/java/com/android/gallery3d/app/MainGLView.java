/*
 * Root GL view for FileListPage that sizes its child views on layout and draws them through a
 * frustum matrix. onLayout fills the matrix from the view's half-size and the page's thumbScale;
 * onRender saves the canvas matrix, applies this one, renders the children and restores, so the
 * transform does not reach later drawing.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class MainGLView extends GLView {
	private final float[] matrix = new float[16];
	final FileListPage owner;

	MainGLView(FileListPage opener) {
		owner = opener;
	}

	@Override
	protected void onRender(GLCanvas canvas) {
		canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
		canvas.multiplyMatrix(matrix, 0);
		super.onRender(canvas);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		owner.headerView.setBounds(0, 0, right - left, bottom - top);
		// For bounds 0,0,480,800 gridX is 470, so the grid is a 2-pixel strip from x 470 to 472
		// spanning the list's height; rootX holds the height and rootY the width.
		int gridX = right - 10;
		int rootX = bottom - top;
		int rootY = right - left;
		owner.listView.setSlotRenderer(owner.selectionRenderer);
		owner.listView.setBounds(0, 0, rootY, rootX);
		Utils.setFrustumMatrix(
				matrix, (right - left) / 2.0F, (bottom - top) / 2.0F,
				-owner.thumbScale);
		RenderLock.from(owner.mActivity).setOrigin(0, 0);
		int top_margin = owner.listView.getBounds().top;
		owner.gridView.setBounds(gridX, top_margin,
				gridX + 2, owner.listView
						.getBounds().bottom);
		if ((owner.emptyView != null)
				&& (owner.emptyView.getVisibility() == GLView.VISIBLE)) {
			// Only a visible empty view is resized, to full width and 200 pixels less than full
			// height.
			owner.emptyView.setBounds(0, 0, rootY, rootX - 200);
		}
	}
}
