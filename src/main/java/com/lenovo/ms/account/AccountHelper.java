/*
 * Static helpers over PsAuthenServiceL for the login state. startAuthen fetches account data on a
 * separate AuthenThread and returns without waiting. isLoggedIn answers from the status or the
 * stored user name, and openAccountPage shows the account page for the same realm string that
 * AuthenThread uses.
 */
package com.lenovo.ms.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;

public class AccountHelper
{
    private AccountHelper()
    {
        // disable ctor
    }

    public static void startAuthen(Context context, PsAuthenServiceL.OnAuthenListener listener)
    {
        AuthenThread authenThread = new AuthenThread(context, listener);
        authenThread.start();
    }

    /**
     * A RuntimeException from the status lookup is logged and the user-name test still runs; a
     * null context, or neither test passing, gives false.
     */
    public static boolean isLoggedIn(Context context)
    {
        if (context == null)
        {
            return false;
        }

        try
        {
            // status 2 means logged in
            if (PsAuthenServiceL.getStatus(context) == 2)
            {
                Log.i("MagicShare", "Login is true");
                return true;
            }
        } catch (RuntimeException e)
        {
            Log.e("MagicShare", e.toString(), e);
        }

        try
        {
            // fall back to the stored user name
            if (!TextUtils.isEmpty(PsAuthenServiceL.getUserName(context)))
            {

                Log.i("MagicShare", "Login is true");
                return true;
            }
        } catch (RuntimeException e)
        {
            Log.e("MagicShare", e.toString(), e);
        }

		return false;
    }

    public static void openAccountPage(Context context)
    {
        PsAuthenServiceL.showAccountPage(context, "realm.service.example");
    }
}
