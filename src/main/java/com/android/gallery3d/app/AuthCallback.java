package com.android.gallery3d.app;

import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * Whatever the outcome, it only posts message 1 to the activity's handler. The success flag and
 * the string are ignored.
 */
class AuthCallback implements PsAuthenServiceL.OnAuthenListener {
  final AccountClickListener activity;
  
  AuthCallback(AccountClickListener paramAccountClickListener) { activity = paramAccountClickListener; }
  
  @Override
  public void onFinished(boolean paramBoolean, String paramString) { activity.activity.handler.sendEmptyMessage(1); }
}
