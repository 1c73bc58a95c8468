/*
 * Click listener that cancels its dialog whatever button was pressed, which also runs the dialog's
 * cancel listener.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
  final FilePage owner;

  CancelDialogListener(FilePage filePage) {
    owner = filePage;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
