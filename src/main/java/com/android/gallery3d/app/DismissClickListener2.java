package com.android.gallery3d.app;

import android.content.DialogInterface;

/**
 * Takes no action on click, and which button was pressed is not read.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {
    final FilePage mOwner;

    DismissClickListener2(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
