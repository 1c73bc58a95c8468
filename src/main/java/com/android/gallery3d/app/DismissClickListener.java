/*
 * Dismisses the dialog on any button click; unlike cancel, dismiss does not invoke the dialog's
 * OnCancelListener.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final FilePage owner;

  DismissClickListener(FilePage filePage)
  {
    owner = filePage;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
