package com.android.gallery3d.app;

import android.content.DialogInterface;

/**
 * Cancelling the dialog, whether by back key or by cancel(), finishes the whole activity.
 */
class FinishOnCancel implements DialogInterface.OnCancelListener {
  final AbstractGalleryActivity activity;
  
  FinishOnCancel(AbstractGalleryActivity paramAbstractGalleryActivity) { activity = paramAbstractGalleryActivity; }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface) { activity.finish(); }
}
