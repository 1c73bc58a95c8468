/*
 * Thread that performs a single PsAuthenServiceL.getStData call for the fixed realm, delivering
 * results to the listener passed in by AccountHelper.startAuthen.
 */
package com.lenovo.ms.account;

import android.content.Context;

import com.lenovo.lsf.account.PsAuthenServiceL;

final class AuthenThread extends Thread
{

    AuthenThread(Context context, PsAuthenServiceL.OnAuthenListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        PsAuthenServiceL.getStData(context, "realm.service.example", listener, false);
    }

    final PsAuthenServiceL.OnAuthenListener listener;
    final Context context;
}
