package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

/**
 * Only action 0 is handled, by showing the arc page. Other codes are ignored.
 */
class ReloadActionListener extends LoadingView.EmptyActionListener {
    final FilePage mOwner;

    ReloadActionListener(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onAction(int action) {
        switch (action) {
            case 0:
                mOwner.showArcPage();
                break;
            default:
                break;
        }
    }
}
