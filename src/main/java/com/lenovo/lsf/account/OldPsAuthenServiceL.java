/*
 * Gets a service token ("st data") for a given rid from PsUserServerToolkitL and records the
 * outcome in shared static error fields. A reply whose first three characters are "USS", compared
 * case-insensitively, counts as failure: the error code is taken from character 5 onward and
 * setErrorString maps it to a localized message. getLastError and getLastErrorString then expose
 * the result of whichever call finished last. The listener variants either fetch on a new thread
 * and report through OnAuthenListener, or, when not logged on, register the listener with
 * PsLoginActivity and open that screen. The remaining methods read login state, account type and
 * user name from PsPushUserData.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.Serializable;

class OldPsAuthenServiceL {
    private static final String TAG = "RK_PUSHSDK";
    /**
     * Last error code; an empty string after a success, otherwise the text following the "USS"
     * prefix and the next two characters.
     */
    static String mErrorCode = null;
    private static String mErrorString = null;
    private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
    private static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";

    public static final String ACCOUNT_EMAIL = "email";
    public static final String ACCOUNT_MSISDN = "msisdn";

    /**
     * Return values of getStatus.
     */
    public static final int LENOVOUSER_OFFLINE = 1;
    public static final int LENOVOUSER_ONLINE = 2;

    /**
     * Receives the success flag and the raw server reply; on failure the reply still carries its
     * "USS" prefix.
     */
    public interface OnAuthenListener extends Serializable{
        long serialVersionUID = 797347439398169561L;

        public void onFinished(boolean isSuccess, String stData);
    }

    /**
     * Concatenates stored user name, stored password and rid, then MD5-encodes the result; returns
     * null when no user name is stored or any step throws.
     */
    public static String getMD5AuthToken(Context context, String rid) {
        String token = null;
        try {
            String username = PsPushUserData.getValue(context, "LenovoUser",
                    "UserName");
            if (username != null && !username.equalsIgnoreCase("")) {
                String password = PsPushUserData.getValue(context, "LenovoUser",
                        "Password");
                MD5PasswordEncoder md5 = MD5PasswordEncoder.instance();
                String encodeString = username + password + rid;
                token = md5.encode(encodeString);
            }
        } catch (Exception e) {

        }
        return token;
    }

    public static String getLastError() {
        return mErrorCode;
    }

    public static String getLastErrorString() {
        return mErrorString;
    }

    /**
     * Synchronous: runs on the caller's thread and returns null on a server error, with the code
     * and message left in the static fields.
     */
    public static String getStData(Context context, String rid) {
        String data;
        data = PsUserServerToolkitL.getStData(context, rid);
        if (data.substring(0, 3).equalsIgnoreCase("USS")) {

            // For a reply such as "USSxx105" the code becomes "105", which setErrorString maps to
            // the error5 message.
            mErrorCode = data.substring(5);
            setErrorString(context);
            data = null;
        }else{
            mErrorCode = "";
            setErrorString(context);
        }
        return data;
    }

    /**
     * Same as the two-argument form, except newRollover true asks newStData for a fresh token
     * instead of getStData.
     */
    public static String getStData(Context context, String rid,
            boolean newRollover) {
        String data = null;
        if (!newRollover) {
            data = PsUserServerToolkitL.getStData(context, rid);
        } else {
            data = PsUserServerToolkitL.newStData(context, rid);
        }
        if (data.substring(0, 3).equalsIgnoreCase("USS")) {
            mErrorCode = data.substring(5);
            setErrorString(context);
            data = null;
        }
        else
        {
            mErrorCode = "";
            setErrorString(context);
        }
        return data;
    }

    /**
     * Must run after mErrorCode is set; leaves mErrorString unchanged if the package name or
     * resources cannot be obtained.
     */
    static void setErrorString(Context context) {
        String pkg;
        Resources res;
        try {
            pkg = context.getPackageName();
            res = context.getResources();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Strings are found by name in the app's own package through "pkg:string/name" lookups.
        if (mErrorCode.length() == 0) {
            mErrorString = "";
        } else if (mErrorCode.equalsIgnoreCase("-1")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error1", null, null));
        } else if (mErrorCode.equalsIgnoreCase("101")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error4", null, null));
        } else if (mErrorCode.equalsIgnoreCase("100")
                || mErrorCode.equalsIgnoreCase("103")
                || mErrorCode.equalsIgnoreCase("135")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error3", null, null));
        } else if (mErrorCode.equalsIgnoreCase("105")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error5", null, null));
        } else if (mErrorCode.equalsIgnoreCase("111")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error6", null, null));
        } else if (mErrorCode.equalsIgnoreCase("151")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error7", null, null));
        } else if (mErrorCode.equalsIgnoreCase("200")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null));
        } else if (mErrorCode.equalsIgnoreCase("202")) {
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error2", null, null));
        } else {
            // Any code not listed gets the same message as "200".
            mErrorString = res.getString(res.getIdentifier(pkg
                    + ":string/com_lenovo_lsf_psauthen_error8", null, null));
        }
    }

    /**
     * The listener is passed through setCallback rather than the intent; the login screen also
     * receives the rid and the device source.
     */
    private static void showLoginRegisterDialog(final Context context,
            String rid, OnAuthenListener listener) {
        PsLoginActivity.setCallback(listener);
        Intent intent = new Intent(context, PsLoginActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("source", PsDeviceInfo.getSource(context));
        context.startActivity(intent);

    }

    /**
     * Asynchronous form: when logged on, the fetch runs on a new thread and the listener is called
     * on that thread, not the main thread.
     */
    public static void getStData(final Context context, final String rid,
            final OnAuthenListener listener, final boolean newData) {
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon");

        if (isLogon != null && Integer.valueOf(isLogon) != 0) {
            new Thread() {
                @Override
                public void run() {
                    String data = null;
                    if (!newData) {
                        data = PsUserServerToolkitL.getStData(context, rid);
                    } else {
                        data = PsUserServerToolkitL.newStData(context, rid);
                    }
                    // Holding the class lock keeps one thread's code, message and callback
                    // together, so two concurrent fetches cannot mix their error fields.
                    synchronized (OldPsAuthenServiceL.class) {
                        if (data.substring(0, 3).equalsIgnoreCase("USS")) {
                            mErrorCode = data.substring(5);
                            setErrorString(context);
                            listener.onFinished(false, data);
                        }
                        else
                        {
                            mErrorCode = "";
                            setErrorString(context);
                            listener.onFinished(true, data);
                        }
                    }
                }

            }.start();
        } else {
            // Not logged on: no request is sent; the login screen gets the listener to report
            // through.
            showLoginRegisterDialog(context, rid, listener);
        }
    }

    /**
     * Equivalent to the four-argument form with newData false.
     */
    public static void getStData(final Context context, final String rid,
            final OnAuthenListener listener) {
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon");
        if (isLogon != null && Integer.valueOf(isLogon) != 0) {
            new Thread() {

                @Override
                public void run() {
                    String data = PsUserServerToolkitL.getStData(context, rid);
                    synchronized (OldPsAuthenServiceL.class) {
                        if (data.substring(0, 3).equalsIgnoreCase("USS")) {

                            mErrorCode = data.substring(5);
                            setErrorString(context);
                            listener.onFinished(false, data);
                        }
                        else
                        {
                            mErrorCode = "";
                            setErrorString(context);
                            listener.onFinished(true, data);
                        }
                    }

                }

            }.start();
        } else {
            showLoginRegisterDialog(context, rid, listener);
        }
    }

    /**
     * Returns LENOVOUSER_ONLINE only when the stored "IsLogon" value exists and is a number other
     * than 0, otherwise LENOVOUSER_OFFLINE.
     */
    public static int getStatus(Context context) {
        int status = LENOVOUSER_OFFLINE;
        String isLogon = PsPushUserData.getValue(context, "LenovoUser",
                "IsLogon");
        Log.i(TAG, "isLogon: " + isLogon);

        if (isLogon != null && Integer.valueOf(isLogon) != 0) {
            status = LENOVOUSER_ONLINE;
        }
        return status;
    }

    /**
     * Returns the stored account type as text, or whatever PsPushUserData gives when none is
     * stored.
     */
    public static String getType(Context context) {

        String type = PsPushUserData.getValue(context, "LenovoUser",
                "AccountType");

        return type;
    }

    public static String getUserName(Context context) {
        String userName = PsPushUserData.getValue(context, "LenovoUser",
                "UserName");
        return userName;

    }

}
