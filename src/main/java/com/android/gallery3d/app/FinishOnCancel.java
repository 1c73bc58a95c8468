/*
 * Cancel listener that finishes the owning activity whenever its dialog is cancelled, for example
 * by the back key.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class FinishOnCancel implements DialogInterface.OnCancelListener {
  final AbstractGalleryActivity activity;
  
  FinishOnCancel(AbstractGalleryActivity activity) { this.activity = activity; }
  
  @Override
  public void onCancel(DialogInterface dialog) { activity.finish(); }
}
