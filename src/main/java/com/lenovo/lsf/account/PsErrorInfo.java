/*
 * Maps a server error code string to a localized message by looking up a named string resource
 * through PsLoginActivity.getIdentifier and reading it from the context's resources. The codes are
 * compared case-insensitively, and any unknown code falls back to psauthen_error8, the same
 * message as "200". Resource numbers don't follow code numbers: for example, "101" maps to
 * psauthen_error4 and "202" to psauthen_error2.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.res.Resources;

/**
 * 用于返回错误代码某个国际化对应的错误字符串
 *
 */

public class PsErrorInfo {
    public static String getErrorString(Context context, String errorcode) {
        // The empty string is always replaced, because every branch below assigns a resource
        // string.
        String errorstring = "";
        Resources res = context.getResources();

        // A null errorcode throws a NullPointerException here, since the comparison is called on
        // it.
        if (errorcode.equalsIgnoreCase("-1")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error1"));
        } else if (errorcode.equalsIgnoreCase("101")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error4"));
        } else if (errorcode.equalsIgnoreCase("100")
                || errorcode.equalsIgnoreCase("103")
                || errorcode.equalsIgnoreCase("135")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error3"));
        } else if (errorcode.equalsIgnoreCase("105")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error5"));
        } else if (errorcode.equalsIgnoreCase("111")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error6"));
        } else if (errorcode.equalsIgnoreCase("151")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error7"));
        } else if (errorcode.equalsIgnoreCase("200")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error8"));
        } else if (errorcode.equalsIgnoreCase("202")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error2"));
        } else if (errorcode.equalsIgnoreCase("204")) {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_error10"));
        } else if (errorcode.equalsIgnoreCase("999")) {
            // "999" maps to psauthen_text20, a resource outside the psauthen_error series.
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string",
                    "psauthen_text20"));
        } else {
            errorstring = res.getString(PsLoginActivity.getIdentifier(context, "string", "psauthen_error8"));
        }
        return errorstring;
    }
}
