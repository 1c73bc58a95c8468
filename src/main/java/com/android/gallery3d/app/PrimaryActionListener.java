/*
 * Handles title-bar actions for VideoPage: 0 shows the arc page and 1 opens the settings. Any
 * other code is ignored.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class PrimaryActionListener extends TitleBarView.NoOpListener {
    final VideoPage mOwner;

    PrimaryActionListener(VideoPage owner) {
        mOwner = owner;
    }

    @Override
    public void onAction(int action) {
        switch (action) {
            case 0:
                mOwner.showArcPage();
                break;
            case 1:
                mOwner.openSettings();
                break;
            default:
                break;
        }
    }
}
