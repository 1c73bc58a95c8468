/*
 * Cancel listener that does nothing, so cancelling the dialog leaves the owning FilePage and any
 * download untouched.
 */
package com.android.gallery3d.app;

import android.content.DialogInterface;

class EmptyCancelListener
  implements DialogInterface.OnCancelListener
{
  final FilePage owner;

  EmptyCancelListener(FilePage filePage)
  {
    owner = filePage;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {}
}
