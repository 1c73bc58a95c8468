/*
 * Cancelling the dialog clears Gallery's offlineDialogShown flag and then calls handleToLocal.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class GalleryCancelListener implements DialogInterface.OnCancelListener
{
    final Gallery host;

    GalleryCancelListener( Gallery gallery)
    {
        super();
        host = gallery;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.offlineDialogShown = false;
		host.handleToLocal();            
    }
}
