/*
 * Maps FilePage tab indices to openers: 0 opens photos, 1 opens videos and 2 opens music.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

class MenuActionListener extends MediaTabBar.EmptyTabListener {
    final FilePage mOwner;

    MenuActionListener(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onTabSelected(int index) {
        switch (index) {
            case 0:
                mOwner.openPhoto();
                break;
            case 1:
                mOwner.openVideo();
                break;
            case 2:
                mOwner.openMusic();
                break;
            // Negative indices and indices above 2 do nothing.
            default:
                break;
        }
    }
}
