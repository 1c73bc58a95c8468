package com.lenovo.ms.account;

import android.content.Context;

import com.lenovo.lsf.account.PsAuthenServiceL;

/**
 * Runs PsAuthenServiceL.getStData off the caller's thread.
 */
final class AuthenThread extends Thread
{

    AuthenThread(Context c, PsAuthenServiceL.OnAuthenListener l)
    {
        context = c;
        listener = l;
    }

    @Override
    public void run()
    {
        // Uses the same realm string as AccountHelper.openAccountPage. Keep the two in step.
        PsAuthenServiceL.getStData(context, "realm.service.example", listener, false);
    }

    final PsAuthenServiceL.OnAuthenListener listener;
    final Context context;
}
