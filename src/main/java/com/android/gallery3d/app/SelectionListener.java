package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

/**
 * Root layer for MusicAlbumPage: the title bar on top, the track list below it with the scroll
 * strip at its right edge, all drawn through a perspective matrix.
 */
class SelectionListener extends GLView {
	private final float[] matrix = new float[16];
	final MusicAlbumPage owner;

	SelectionListener(MusicAlbumPage opener) {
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
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		owner.headerView.layout(0, 0, width, height);
		owner.titleView.layout(0, 0, width, 60);
		// The list starts under the title bar, at the same y as the render origin.
		owner.slotView.layout(0, 60, width, height);
		Utils.setFrustumMatrix(matrix, width / 2.0F, height / 2.0F, -owner.thumbScale);
		RenderLock.from(owner.mActivity).setOrigin(0, 60);
		// The scroll strip is 2 px wide, 10 px from the right edge, beside the list.
		int stripLeft = right - 10;
		owner.gridView.layout(stripLeft, owner.slotView.getBounds().top, stripLeft + 2,
				owner.slotView.getBounds().bottom);
	}
}
