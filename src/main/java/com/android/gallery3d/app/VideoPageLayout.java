/*
 * Positions a VideoPage's views in a fixed vertical stack and rebuilds a perspective matrix on
 * every layout, which onRender then applies to all children.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class VideoPageLayout extends GLView {
	final VideoPage owner;
	private final float[] matrix = new float[16];

	VideoPageLayout(VideoPage videoPage) {
		owner = videoPage;
	}


	@Override
	protected void onRender(GLCanvas canvas) {
		// restore() must pair with save(SAVE_FLAG_MATRIX) so the matrix does not leak to siblings.
		canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
		canvas.multiplyMatrix(matrix, 0);
		super.onRender(canvas);
		canvas.restore();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		
		// The menu bar fills the area; the title takes 0..60, the toolbar 60..108 and the main
		// view 118 to the bottom, whose top is also the RenderLock origin.
		owner.menuBar.setBounds(0, 0, right - left, bottom - top);
		int gridLeft = right - 10;
		int height = bottom - top;
		int width = right - left;

	        owner.mainView.setSlotRenderer(owner.overlayView);
	        owner.titleView.setBounds(0, 0, width, 60);
	        owner.toolbarView.setBounds(0, 60, width, 108);
	        // Centred box 384 wide and 134 high on the bottom edge: at 1024x600 it spans x
	        // 320..704 and y 466..600.
	        owner.bottomView.setBounds(width/2-192, height -134, width/2+192, height);
	        owner.mainView.setBounds(0, 118, width, height);
		Utils.setFrustumMatrix(matrix, (right - left) / 2.0F,
				(bottom - top) / 2.0F, -owner.fadeThreshold);
		RenderLock.from(owner.mActivity).setOrigin(0, 118);
		int mainTop = owner.mainView.getBounds().top;
		// A 2-pixel column starting 10 pixels in from the right edge, spanning the main view's
		// height.
		owner.gridView.setBounds(gridLeft, mainTop, gridLeft + 2, owner.mainView.getBounds().bottom);
		if (owner.emptyView != null
				&& owner.emptyView.getVisibility() == GLView.VISIBLE)
			owner.emptyView.setBounds(0, 118,
					width, height);
		if (owner.hintView != null
				&& owner.hintView.getVisibility() == GLView.VISIBLE)
			owner.hintView.setBounds(0, 118,
					width, height);
	}
}
