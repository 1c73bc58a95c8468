/*
 * Only loading-view action 0 has an effect, which is to show VideoPage's arc page; every other
 * action is ignored.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class RefreshActionListener extends LoadingView.EmptyActionListener {
    final VideoPage mOwner;

    RefreshActionListener(VideoPage owner) {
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
