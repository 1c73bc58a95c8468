/*
 * VideoPage tab handler: 0 opens photos, 2 opens music and 3 opens files.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

class ToolbarActionListener extends MediaTabBar.EmptyTabListener {
    final VideoPage mOwner;

    ToolbarActionListener(VideoPage owner) {
        mOwner = owner;
    }

    @Override
    public void onTabSelected(int index) {
        switch (index) {
            case 0:
                mOwner.openPhotos();
                break;
            case 2:
                mOwner.openMusic();
                break;
            case 3:
                mOwner.openFiles();
                break;
            // Index 1, which no case covers, does nothing, and neither does any other unlisted
            // index.
            default:
                break;
        }
    }
}
