package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

/**
 * Action 0 shows the gallery loading view and 1 hides it. Other codes are ignored.
 */
class ModeChangeListener extends TitleBarView.NoOpListener {
    final FilePage mOwner;

    ModeChangeListener(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onAction(int action) {
        switch (action) {
            case 0:
                mOwner.showGalleryLoading();
                break;
            case 1:
                mOwner.hideGalleryLoading();
                break;
            default:
                break;
        }
    }
}
