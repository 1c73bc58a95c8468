package com.android.gallery3d.service;

import android.content.Context;

import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * Sign-in state of the account, as ServiceHttpClient checks it before each request.
 */
public class AuthUtil {

  public enum AuthState {
    NOTHING, OFFLINE, ONLINE
  }

  public static AuthState getAuthState(Context context) {
    switch (PsAuthenServiceL.getStatus(context)) {
      case PsAuthenServiceL.LENOVOUSER_ONLINE:
        return AuthState.ONLINE;
      case PsAuthenServiceL.LENOVOUSER_OFFLINE:
        return AuthState.OFFLINE;
      default:
        return AuthState.NOTHING;
    }
  }
}
