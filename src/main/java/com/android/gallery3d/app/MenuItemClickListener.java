package com.android.gallery3d.app;

import android.os.Bundle;

import com.android.gallery3d.ui.TitleBackButton;

class MenuItemClickListener extends TitleBackButton.EmptyBackListener
{
    final ItemPage owner;

    MenuItemClickListener( ItemPage page)
    {
        super();
        owner = page;
    }

	@Override
	public void onAction(int action) {
		int currentIndex = owner.itemManager.getCurrentIndex();

		// Action 0 starts a repeating slideshow from the current index as request 1; action 1
		// downloads the photo shown; action 5 goes back through pushSelf; others are ignored.
		switch(action) {
		case 0: {
			Bundle bundle = new Bundle();
			bundle.putString("media-set-path", owner.mediaSet.getPath().toString());
			bundle.putInt("photo-index", currentIndex);
			bundle.putBoolean("repeat", true);
			owner.mActivity.getDetails().startStateForResult(SlideshowPage.class, 1
					, bundle);
			break;
		}

		case 1:
			owner.openDownload();
			break;

		case 5:
			owner.pushSelf();
			break;

		default:
			break;
		}
	}
}
