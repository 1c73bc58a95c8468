/*
 * Any dialog button starts the owning CloudDownloadPage through its host's getDetails, the same
 * call that pushSelf makes; the button pressed is not checked.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CloudDownloadPage mOwner;

    ConfirmClickListener(CloudDownloadPage owner) {
        mOwner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mOwner.mActivity.getDetails().startState(mOwner);
    }
}
