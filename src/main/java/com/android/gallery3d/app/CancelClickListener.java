/*
 * Dialog button listener that cancels the dialog on any button, which fires the dialog's cancel
 * listener if one is set.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
  final AbstractGalleryActivity activity;
  
  CancelClickListener(AbstractGalleryActivity activity) { this.activity = activity; }
  
  @Override
  public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
}
