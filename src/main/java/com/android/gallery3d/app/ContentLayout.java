/*
 * Root view of ItemPage that lays out its children by hand: the photo fills the whole area, the
 * title bar takes the top 60 pixels and the action bar sits along the bottom.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.RenderLock;

class ContentLayout extends GLView
{
	final ItemPage owner;

    ContentLayout(ItemPage page)
    {
        super();
        owner = page;
    }
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
     	owner.photoView.layout(0, 0, right - left, bottom - top);
     	// The RenderLock origin is reset to the top-left on every layout.
     	RenderLock.from(owner.mActivity).setOrigin(0, 0);

        // The action bar may be absent; when present it is actionBarHeight tall.
        if (owner.actionBar != null) {
           owner.actionBar.layout(0, bottom - top - owner.actionBarHeight, right - left, bottom - top);
        }

        owner.titleBar.layout(0, 0, right - left, 60);
   }

   @Override
   protected void onRender(GLCanvas canvas) {
      // The buffer is cleared before the children draw, so the previous frame does not show
      // through.
      canvas.clearBuffer();
      super.onRender(canvas);
   }
}
