/*
 * Relays the end of an authentication attempt to the activity's handler as empty message 1,
 * ignoring the result.
 */
package com.android.gallery3d.app;

import com.lenovo.lsf.account.PsAuthenServiceL;

class AuthCallback implements PsAuthenServiceL.OnAuthenListener {
  final AccountClickListener listener;
  
  AuthCallback(AccountClickListener listener) { this.listener = listener; }
  
  @Override
  public void onFinished(boolean success, String userid) { listener.activity.handler.sendEmptyMessage(1); }
}
