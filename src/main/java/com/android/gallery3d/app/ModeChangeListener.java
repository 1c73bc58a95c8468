package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

/**
 * Action 0 shows the arc page and 1 opens the settings. Other codes are ignored.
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
