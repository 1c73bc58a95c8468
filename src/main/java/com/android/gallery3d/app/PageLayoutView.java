/*
 * Lays out AlbumPage2's parts on each layout pass. The title bar fills y 0 to 60, the subtitle bar
 * 60 to 108, the slot grid runs from 118 to the bottom, a 2-pixel scroll indicator sits 10 pixels
 * in from the right edge, and a 384-wide bottom panel is centred. Empty and loading views are laid
 * out only while visible. onRender draws all children under the matrix computed here.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class PageLayoutView extends GLView {
	final AlbumPage2 page;
	private final float[] matrix = new float[16];

	PageLayoutView(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	protected void onLayout(boolean change, int left, int top, int right, int bottom) {
		page.selectionPanel.layout(0, 0, right - left, bottom - top);
		page.slotLayout.refresh();
		int barLeft = right - 10;
		int height = bottom - top;
		int width = right - left;
		page.slotView.setModel(page.selectionRenderer);
		page.titleBar.layout(0, 0, width, 60);
		page.subTitleBar.layout(0, 60, width, 108);
		// The panel is centred and 134 tall; e.g. an 800 by 480 view gives x 208 to 592 and y 346
		// to 480.
		page.bottomPanel.layout(width / 2 - 192, height - 134, width / 2 + 192, height);
		page.slotView.layout(0, 118, width, height);

		// Built from the half width, the half height and -zOffset, and kept until the next layout.
		Utils.setFrustumMatrix(matrix, (right - left) / 2.0F, (bottom - top) / 2.0F, -page.zOffset);
		RenderLock.from(page.mActivity).setOrigin(0, 118);
		int viewTop = page.slotView.getBounds().top;
		page.scrollIndicator.layout(barLeft, viewTop, barLeft + 2, page.slotView.getBounds().bottom);
		// The empty and loading views, when visible, cover the same area as the slot grid.
		if ((page.emptyState != null) && (page.emptyState.getVisibility() == GLView.VISIBLE)) {
			page.emptyState.layout(0, 118, width, height);
		}

		if ((page.loadingView != null) && (page.loadingView.getVisibility() == GLView.VISIBLE)) {
			page.loadingView.layout(0, 118, width, height);
		}

		if ((page.progressView != null) && (page.progressView.getVisibility() == GLView.VISIBLE))
			page.openTab(page.tabIndex);
	}

	@Override
	protected void onRender(GLCanvas canvas) {
		// Saving before the multiply and restoring afterwards keeps the frustum matrix from
		// leaking into later drawing.
		canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
		canvas.multiplyMatrix(matrix, 0);
		super.onRender(canvas);
		canvas.restore();
	}
}
