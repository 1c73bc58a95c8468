/*
 * Positions a FilePage's views in a fixed vertical stack and draws its children under a
 * perspective matrix, which onLayout rebuilds from the view size and onRender multiplies in.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.util.Utils;

class AlbumSetLayout extends GLView {
	final FilePage owner;
	private final float[] matrix = new float[16];

	AlbumSetLayout(FilePage filePage) {
		owner = filePage;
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
		owner.actionBar.setBounds(0, 0, right - left, bottom - top);
		int scrollBarLeft = right - 10;
		int height = bottom - top;
		int width = right - left;

	        owner.slotView.setSlotRenderer(owner.selectionRenderer);
	        owner.titleBar.setBounds(0, 0, width, 60);
	        owner.tabBar.setBounds(0, 60, width, 108);
	        // Centred box 384 wide and 134 high on the bottom edge: at 1280x800 it spans x
	        // 448..832 and y 666..800.
	        owner.loadingView.setBounds(width/2-192, height -134, width/2+192, height);
	        owner.slotView.setBounds(0, 118, width, height);
		Utils.setFrustumMatrix(matrix, (right - left) / 2.0F,
				(bottom - top) / 2.0F, -owner.pixelScale);
		// This origin matches the slot grid's top of 118.
		RenderLock.from(owner.mActivity).setOrigin(0, 118);
		int slotTop = owner.slotView.getBounds().top;
		// A 2-pixel strip starting 10 pixels in from the right edge, as tall as the slot grid.
		owner.gridView.setBounds(scrollBarLeft, slotTop, scrollBarLeft + 2, owner.slotView.getBounds().bottom);
		// Empty and hint views are positioned only if they exist and are visible when layout runs.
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
