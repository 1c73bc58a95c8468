/*
 * Cancels the dialog on any button click, ignoring which one, so any OnCancelListener set on the
 * dialog runs.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class DialogCancelClickListener
  implements DialogInterface.OnClickListener
{
  final FilePage owner;

  DialogCancelClickListener(FilePage filePage)
  {
    owner = filePage;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
