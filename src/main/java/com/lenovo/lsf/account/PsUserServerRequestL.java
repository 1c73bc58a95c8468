package com.lenovo.lsf.account;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Holds only static members and no per-call fields, so callers use it without creating an
 * instance; every network call goes through mRequest.
 */
class PsUserServerRequestL {

    /**
     * One executor built once and shared by every method; each call returns a PsPushHttpReturn
     * whose code and reader the methods inspect.
     */
    private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

    /**
     * Sent as the content type on every POST; the bodies are built by hand as key=value pairs
     * joined by '&'.
     */
    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

    /**
     * These two values become the query key in front of the account string; a method picks email
     * when the account contains '@' and msisdn otherwise.
     */
    private static final String ACCOUNT_EMAIL = "email";
    private static final String ACCOUNT_MSISDN = "msisdn";

    private static final String TAG = "PsUserServerRequestL";

    /**
     * Requests a login ticket that also binds a third-party identity (tokens, screen name, tid,
     * description) to the given account. On HTTP 200 it returns the ticket parsed by parseTgtData;
     * otherwise it returns a "USS-" error code. Without a device id it returns "USS-0201" and
     * makes no request.
     */
    public static String bindingThirdPartyAccount(Context context,
                                                  String lenovoAccount,
                                                  String pwd,
                                                  String appkey,
                                                  String accesstoken,
                                                  String refreshtoken,
                                                  String oauthVersion,
                                                  String screenname,
                                                  String tid,
                                                  String thirdname,
                                                  String thirddesc,
                                                  boolean is1kPass) {
        String ret = null;
        // The device id is required for the request body, so its absence ends the call before any
        // network traffic.
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            ret = "USS-0201";
            return ret;
        }

        // 获取pid,pidpwd
        String pid = PsPushUserData.getPidAndPwd(context, 0);
        // If either part of the stored pid pair is null or empty, registerAccount is run first and
        // both values are then read again from the PushUser store. They can still be null or empty
        // afterwards; the later conditional appends simply leave them out in that case.
        String pidPwd = PsPushUserData.getPidAndPwd(context, 1);
        if (pid == null || pid.equalsIgnoreCase("") || pidPwd == null || pidPwd.equalsIgnoreCase("")) {
            PsUserServerToolkit.registerAccount(context); // 注册账号
            pid = PsPushUserData.getValue(context, "PushUser", "UserName");
            pidPwd = PsPushUserData.getValue(context, "PushUser", "Password");
        }

        String account_type;
        if (lenovoAccount.contains("@"))
            account_type = ACCOUNT_EMAIL;
        else
            account_type = ACCOUNT_MSISDN;
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = null;
        String content = null;
        // The one-key-pass mode switches both the endpoint path and the body field: it sends
        // onekpass with the value as given, while the normal mode sends password URL-encoded.
        if (is1kPass) {
            url = ussUrl + "authen/1.4/tgt/user/get2?"
                    + account_type + "=" + lenovoAccount;
            content = "onekpass" + "=" + pwd;
        } else {
            url = ussUrl + "wauthen/phonebinding?"
                    + account_type + "=" + lenovoAccount;
            content = "password" + "=" + URLEncoder.encode(pwd);
        }
        // Device descriptors, app key and OAuth tokens are appended to either body. A null
        // screenname is sent as an empty value, while thirddesc is passed to URLEncoder.encode as
        // it stands.
        content += "&d=small"
                + "&name=" + thirdname
                + "&source=" + ToolUtil.getSource(context)
                + "&deviceidtype=" + PsDeviceInfo.getDeviceidType(context)
                + "&deviceid=" + deviceid
                + "&devicecategory=" + PsDeviceInfo.getDeviceCategory(context)
                + "&devicevendor=" + PsDeviceInfo.getDeviceVendor(context)
                + "&devicefamily=" + PsDeviceInfo.getDeviceFamily(context)
                + "&devicemodel=" + PsDeviceInfo.getDeviceModel(context)
                + "&lang=" + PsDeviceInfo.getLanguage(context)
                + "&appkey=" + appkey
                + "&accesstoken=" + accesstoken
                + "&refreshtoken=" + refreshtoken
                + "&oauthversion=" + oauthVersion
                + "&screenname=" + URLEncoder.encode(screenname != null ? screenname : "")
                + "&tid=" + tid
                + "&thirddesc=" + URLEncoder.encode(thirddesc);

        // 是否绑定到当前设备登录的账号，此处需要pid
        if (pid != null && !pid.equalsIgnoreCase(""))
            content += "&bindpid=" + pid;
        // The bind fields are added only when they are non-empty, so the server gets either the
        // pid, the password, both or neither.
        if (pidPwd != null && !pidPwd.equalsIgnoreCase(""))
            content += "&pidpwd=" + pidPwd;
        // The subscriber id is optional, and the field is omitted entirely when it is null.
        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (imsi != null)
            content += "&imsi=" + imsi;
        PsPushHttpReturn map;
        // A one-key-pass request always goes through executeHttpPost, even for an https base URL;
        // only the password mode uses the HTTPS path with its retry and fallback.
        if (!is1kPass && url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            // For -1 the identical HTTPS request is sent once more, and whatever that second
            // attempt returns is kept without further retries.
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        // A 200 reply whose body has no ticket that parseTgtData can read is reported as
        // "USS-0200" rather than null.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = PsXmlDataToolkit.parseTgtData(map.reader);
            if (ret == null) {
                ret = "USS-0200";
            }
        } else {
            // The fault text is kept only when it starts with "USS"; otherwise, or when no fault
            // parses, the HTTP code is used. Example: a 403 with no fault body gives "USS-0403".
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (!ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }
        return ret;
    }

    /**
     * Unbinds the named third-party account from the user identified by the stored ticket. It
     * returns 0 on HTTP 200, or else a numeric error code.
     */
    public static int clearThirdAccount(Context context, String thirdname) {
        // The stored ticket is placed into the body as read, and this method does not check it for
        // null first.
        String tgtdata = PsPushUserData
                .getValue(
                        context,
                        "LenovoUser",
                        "TgtData");
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "authen/1.2/user3rd/unbind";
        String content = "lpsutgt" + "=" + tgtdata
                + "&thirdname=" + thirdname
                + "&source=" + ToolUtil.getSource(context)
                + "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        int ret;
        // Int methods map errors in three ways. A fault "USS-0101" yields 101 because substring(4)
        // is "0101". A non-USS fault yields the HTTP code, and no fault at all also yields the
        // HTTP code.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }

    /**
     * Submits a password-reset request for the account, using the token t and code c supplied by
     * the caller. It returns 0 on success or a numeric error code under the same mapping used by
     * the other int methods.
     */
    public static int forgetPassword(Context context, String lenovoaccount,
                                     String token, String code) {
        String account_type;
        if (lenovoaccount.contains("@"))
            account_type = ACCOUNT_EMAIL;
        else
            account_type = ACCOUNT_MSISDN;
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        // The account type and account go in the query string, while the token, code, source and
        // language go in the POST body.
        String url = ussUrl + "accounts/1.2/passwd/forgot"
                + "?" + account_type + "=" + lenovoaccount;
        // The token and code are concatenated without URL encoding, so they must already be safe
        // for a form body.
        String content = "t" + "=" + token + "&c" + "=" + code + "&source"
                + "=" + ToolUtil.getSource(context) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context);

        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        int ret;
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }

        return ret;
    }

    /**
     * Exchanges the stored login ticket for a new one and returns the new ticket or a "USS-" code.
     * It records analytics events for the attempt, the success and each kind of failure.
     */
    public static String getNewTgtData(Context context) {
        String ret = null;
        String tgtdata = PsPushUserData
                .getValue(
                        context,
                        "LenovoUser",
                        "TgtData");
        // A missing stored ticket returns "USS-0202" before any analytics event or request is
        // made.
        if (tgtdata == null) {
            ret = "USS-0202";
            return ret;
        }

        // Every trackEvent in this method is preceded by setParam(5, …) with the same arguments,
        // and any new event should keep that pairing.
        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt", "", 0);
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "authen/1.2/tgt/renew";
        String content = "lpsutgt" + "=" + tgtdata + "&source"
                + "=" + ToolUtil.getSource(context) + "&lang"
                + "=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        if (map.code == HttpURLConnection.HTTP_OK) {
            // A 200 reply with no parsable new ticket records two failure events and returns
            // "USS-0200".
            ret = PsXmlDataToolkit.parseNewTgtData(map.reader);
            if (ret == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_error", "renew_tgt_r_f", "", 0);
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_USS-0200", "", 0);
                ret = "USS-0200";
            } else {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_s", "", 0);
            }
        } else {
            // A general failure event is recorded first, and the second event then carries the
            // final code, either the server's "USS-" fault or "USS-0" plus the HTTP code.
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
            AnalyticsTracker.getInstance().trackEvent("lenovoid_renewtgt", "renew_tgt_r_f", "", 0);
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + "USS-0" + String.valueOf(map.code), "", 0);
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + ret, "", 0);
                } else {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_renew_tgt_r_f", "error_" + "USS-0" + String.valueOf(map.code), "", 0);
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }
        return ret;
    }

    /**
     * Fetches a service ticket for the given realm using the stored login ticket and returns it or
     * a "USS-" code. The realm is also embedded in every analytics event name and label.
     */
    public static String getStData(Context context, String realm) {
        String ret = null;
        String tgtdata = PsPushUserData
                .getValue(
                        context,
                        "LenovoUser",
                        "TgtData");
        if (tgtdata == null) {
            ret = "USS-0202";
            return ret;
        }

        AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
        AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st", realm, 0);
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        // Here the ticket, realm, source and language travel in the query string of a GET, not in
        // a POST body, and they are concatenated without encoding.
        String url = ussUrl + "authen/1.2/st/get"
                + "?lpsutgt=" + tgtdata + "&realm=" + realm + "&source="
                + ToolUtil.getSource(context) + "&lang="
                + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            // The GET path follows the same rule as the POSTs: retry HTTPS once on -1 and fall
            // back to plain HTTP on -2.
            map = mRequest.executeHttpsGet(context, url);
            if (map.code == -1) {
                map = mRequest.executeHttpsGet(context, url);
            } else if (map.code == -2) {
                map = mRequest.executeHttpGet(context, url);
            }
        } else {
            map = mRequest.executeHttpGet(context, url);
        }
        if (map.code == HttpURLConnection.HTTP_OK) {
            // An empty parse of a 200 reply is reported as "USS-0200", with both a generic error
            // event and a realm-specific event.
            ret = PsXmlDataToolkit.parseSTData(map.reader);
            if (ret == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_error", realm + "get_st_r_f", realm, 0);
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0200", realm, 0);
                ret = "USS-0200";
            } else {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_getst", realm + "_get_st_r_s", realm, 0);
            }
        } else {
            // The failure branch records a general event before parsing the fault, then records
            // the resolved code. For example, realm "abc" with HTTP 500 and no fault gives the
            // event "error_USS-0500".
            AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
            AnalyticsTracker.getInstance().trackEvent("lenovoid_error", realm + "_get_st_r_f", realm, 0);
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(map.code), realm, 0);
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_" + ret, realm, 0);
                } else {
                    AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
                    AnalyticsTracker.getInstance().trackEvent("lenovoid_" + realm + "_get_st_r_f", "error_USS-0" + String.valueOf(map.code), realm, 0);
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }
        return ret;
    }

    /**
     * Convenience form for the ordinary password login that forwards with isOneKpass set to false.
     */
    public static String getTgtData(Context context,
                                    String lenovoAccount, String pwd){
        return getTgtData(context, lenovoAccount, pwd, false);
    }

    /**
     * Logs in with the account and either a password or a one-key pass and returns the ticket from
     * parseTgtData or a "USS-" code. It follows the same device-id check, pid fallback and body
     * layout as bindingThirdPartyAccount, but without the third-party fields.
     */
    public static String getTgtData(Context context, String lenovoAccount,
                                    String pwd, boolean isOneKpass) {
        String ret = null;
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            ret = "USS-0201";
            return ret;
        }

        // 获取pid,pidpwd
        String pid = PsPushUserData.getPidAndPwd(context, 0);
        String pidPwd = PsPushUserData.getPidAndPwd(context, 1);
        if (pid == null || pid.equalsIgnoreCase("") || pidPwd == null
                || pidPwd.equalsIgnoreCase("")) {
            PsUserServerToolkit.registerAccount(context); // 注册账号
            pid = PsPushUserData.getValue(context,
                    "PushUser",
                    "UserName");
            pidPwd = PsPushUserData.getValue(context,
                    "PushUser",
                    "Password");
        }
        String account_type;
        if (lenovoAccount.contains("@"))
            account_type = ACCOUNT_EMAIL;
        else
            account_type = ACCOUNT_MSISDN;
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url;
        String content;
        // The one-key-pass and password modes differ in path suffix (get2 vs get) and in body
        // field name; only the password mode URL-encodes its value.
        if (isOneKpass) {
            url = ussUrl + "authen/1.2/tgt/user/get2?"
                    + account_type + "=" + lenovoAccount;
            content = "onekpass" + "=" + pwd;
        } else {
            url = ussUrl + "authen/1.2/tgt/user/get"
                    + "?" + account_type + "=" + lenovoAccount;
            content = "password" + "=" + URLEncoder.encode(pwd);
        }
        content += "&source"
                + "=" + ToolUtil.getSource(context) + "&deviceidtype"
                + "=" + PsDeviceInfo.getDeviceidType(context) + "&deviceid"
                + "=" + deviceid + "&devicecategory"
                + "=" + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor"
                + "=" + PsDeviceInfo.getDeviceVendor(context) + "&devicefamily"
                + "=" + PsDeviceInfo.getDeviceFamily(context) + "&devicemodel"
                + "=" + PsDeviceInfo.getDeviceModel(context) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context);

        // 是否绑定到当前设备登录的账号，此处需要pid
        if (pid != null && !pid.equalsIgnoreCase(""))
            content += "&bindpid" + "=" + pid;
        if (pidPwd != null && !pidPwd.equalsIgnoreCase(""))
            content += "&pidpwd" + "=" + pidPwd;
        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (imsi != null)
            content += "&imsi" + "=" + imsi;
        PsPushHttpReturn map;
        // As in the binding call, the one-key-pass mode bypasses the HTTPS branch and always uses
        // executeHttpPost.
        if (!isOneKpass && url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        // A 200 reply without a parsable ticket becomes "USS-0200", and a non-USS or missing fault
        // becomes "USS-0" plus the HTTP code.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = PsXmlDataToolkit.parseTgtData(map.reader);
            if (ret == null) {
                ret = "USS-0200";
            }
        } else {
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (!ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }

        return ret;
    }

    /**
     * Asks the server for the stored token of the named third-party account and returns what
     * parseTokenData finds or a "USS-" code. Unlike the renewal and service-ticket calls, it does
     * not check the stored ticket for null.
     */
    public static String getThirdAccount(Context context, String thirdname) {
        String ret = null;
        String tgtdata = PsPushUserData
                .getValue(
                        context,
                        "LenovoUser",
                        "TgtData");

        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "authen/1.2/user3rd/gettoken";
        String content = "lpsutgt" + "=" + tgtdata + "&thirdname" + "="
                + thirdname + "&source" + "="
                + ToolUtil.getSource(context) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        if (map.code == HttpURLConnection.HTTP_OK) {
            // An empty token parse on HTTP 200 is reported as "USS-0200".
            ret = PsXmlDataToolkit.parseTokenData(map.reader);
            if (ret == null) {
                ret = "USS-0200";
            }
        } else {
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (!ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }
        return ret;
    }

    /**
     * Checks the account and password against the verification-info endpoint and returns 0 on
     * success or a numeric error code. The password is URL-encoded, but the account in the query
     * is not.
     */
    public static int getVerifyInfo(Context context, String lenovoaccount,
                                    String pwd) {
        String account_type;
        if (lenovoaccount.contains("@"))
            account_type = ACCOUNT_EMAIL;
        else
            account_type = ACCOUNT_MSISDN;
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "accounts/1.2/v/getinfo"
                + "?" + account_type + "=" + lenovoaccount;
        String content = "password" + "=" + URLEncoder.encode(pwd) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context) + "&source" + "="
                + ToolUtil.getSource(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        int ret;
        // Example: a 401 whose fault reads "USS-0105" returns 105, and a 401 with no fault returns
        // 401.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }

    /**
     * Queries the verification status for the stored ticket using a GET. It returns what
     * parseVerificationData yields, "USS-0202" when no ticket is stored, or another "USS-" code.
     */
    public static String getverificationstatus(Context context){
        Log.d(TAG, "getverificationstatus");
        String ret = null;
        String tgtdata = PsPushUserData
                .getValue(context,
                        "LenovoUser",
                        "TgtData");
        if (tgtdata == null) {
            ret = "USS-0202";
            return ret;
        }
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "accounts/1.2/v/getverificationstatus" +
                        "?lpsutgt=" + tgtdata +
                        "&source=" + ToolUtil.getSource(context) +
                        "&lang=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsGet(context, url);
            if (map.code == -1) {
                map = mRequest.executeHttpsGet(context, url);
            } else if (map.code == -2) {
                map = mRequest.executeHttpGet(context, url);
            }
        } else {
            map = mRequest.executeHttpGet(context, url);
        }
        // This logs the PsPushHttpReturn object itself, so the output depends on that class's
        // toString.
        Log.d(TAG, "getverificationstatus:  ret == " + map);

        if (map.code == HttpURLConnection.HTTP_OK) {
            // A 200 reply that parseVerificationData cannot read becomes "USS-0200".
            ret = PsXmlDataToolkit.parseVerificationData(map.reader);
            if (ret == null) {
                ret = "USS-0200";
            }
        } else {
            ret = PsXmlDataToolkit.parseFault(context, map.reader);
            if (ret == null) {
                ret = "USS-0" + String.valueOf(map.code);
            } else {
                if (!ret.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = "USS-0" + String.valueOf(map.code);
                }
            }
        }
        return ret;
    }

    /**
     * Ends the server session for the stored ticket and returns 0 on HTTP 200 or a numeric error
     * code. It does not clear any locally stored data itself.
     */
    public static int logout(Context context) {
        String tgtdata = PsPushUserData
                .getValue(
                        context,
                        "LenovoUser",
                        "TgtData");
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "authen/1.2/clientlogout";
        String content = "lpsutgt" + "=" + tgtdata + "&source" + "="
                + ToolUtil.getSource(context) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        int ret;
        // Uses the same three-way int mapping: 0 on success, the number after "USS-" for a USS
        // fault, and the HTTP code otherwise.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }

    /**
     * Creates a new account with the password, the caller's t and c values, device descriptors and
     * an optional referer. It returns 0 on success, 201 when no device id is available, or a
     * numeric error code.
     */
    public static int registerAccount(Context context, String lenovo_account,
                                      String password, String t, String c, String referer) {
        int ret = 0x00;
        String deviceid = PsDeviceInfo.getDeviceId(context);
        if (deviceid == null) {
            // This is the int counterpart of the "USS-0201" string the login methods return for
            // the same missing device id.
            ret = 201;
            return ret;
        }

        String account_type;
        if (lenovo_account.contains("@"))
            account_type = ACCOUNT_EMAIL;
        else
            account_type = ACCOUNT_MSISDN;
        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "accounts/1.2/user/new"
                + "?" + account_type + "=" + lenovo_account;
        // Only the password is URL-encoded; t, c and the device values are appended as they are.
        String content = "password" + "=" + URLEncoder.encode(password) + "&t" + "=" + t + "&c"
                + "=" + c + "&lang" + "=" + PsDeviceInfo.getLanguage(context)
                + "&source" + "=" + ToolUtil.getSource(context)
                + "&deviceidtype" + "=" + PsDeviceInfo.getDeviceidType(context)
                + "&deviceid" + "=" + deviceid + "&devicecategory" + "="
                + PsDeviceInfo.getDeviceCategory(context) + "&devicevendor"
                + "=" + PsDeviceInfo.getDeviceVendor(context)
                + "&devicefamily" + "=" + PsDeviceInfo.getDeviceFamily(context)
                + "&devicemodel" + "=" + PsDeviceInfo.getDeviceModel(context);
        // The referer is sent under the form key location, and only when it is non-null.
        if (referer != null)
            content += "&location" + "=" + referer;
        String imsi = PsDeviceInfo.getSubscriberId(context);
        if (imsi != null)
            content += "&imsi" + "=" + imsi;
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        // Success is judged purely by HTTP 200, and any reply body is not parsed in that case.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }

    /**
     * Changes the password of the account saved under LenovoUser/UserName and returns 0 on success
     * or a numeric error code.
     */
    public static int setPasswdInfo(Context context, String passwd_old,
                                    String passwd) {
        int ret = 0x00;
        String lenovoaccount = PsPushUserData.getValue(context,
                "LenovoUser",
                "UserName");
        String type = PsPushUserData.getValue(context,
                "LenovoUser",
                "AccountType");

        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        // The stored AccountType value is used directly as the query key, rather than the '@' test
        // the other methods apply to a passed-in account.
        String url = ussUrl + "accounts/1.2/passwd/modify"
                + "?" + type + "=" + lenovoaccount;
        try {
            // A null argument makes encode throw, and the catch absorbs it. The value that failed,
            // and any not yet encoded, are then used as they are.
            passwd_old = URLEncoder.encode(passwd_old, "UTF-8");
            passwd = URLEncoder.encode(passwd, "UTF-8");
        } catch (Exception ex) {
            // keep the unencoded password
        }
        String content = "password" + "=" + passwd_old + "&newpassword" + "="
                + passwd + "&source" + "=" + ToolUtil.getSource(context)
                + "&lang" + "=" + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        // The error mapping matches the other int methods, so a fault "USS-0110" yields 110.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }

    /**
     * Stores a third-party token, secret, user id and screen name against the stored ticket and
     * returns 0 on success or a numeric error code. None of these fields are URL-encoded before
     * being added to the body.
     */
    public static int setThirdAccount(Context context, String thirdname,
                                      String uidin3rd, String screenname, String accesstoken,
                                      String tokensecret) {
        int ret = 0x00;
        String tgtdata = PsPushUserData.getValue(context,
                "LenovoUser",
                "TgtData");

        String ussUrl = PsServerInfo.queryServerUrl(context, "uss");
        String url = ussUrl + "authen/1.2/user3rd/settoken";
        String content = "lpsutgt" + "=" + tgtdata + "&thirdname" + "="
                + thirdname + "&accesstoken" + "=" + accesstoken + "&tokensecret"
                + "=" + tokensecret + "&uidin3rd" + "=" + uidin3rd + "&screenname"
                + "=" + screenname + "&source" + "="
                + ToolUtil.getSource(context) + "&lang" + "="
                + PsDeviceInfo.getLanguage(context);
        PsPushHttpReturn map;
        if (url.startsWith("https://")) {
            map = mRequest.executeHttpsPost(context, url, content, CONTENTTYPE);
            if (map.code == -1) {
                map = mRequest.executeHttpsPost(context, url, content,
                        CONTENTTYPE);
            } else if (map.code == -2) {
                map = mRequest.executeHttpPost(context, url, content,
                        CONTENTTYPE);
            }
        } else {
            map = mRequest.executeHttpPost(context, url, content, CONTENTTYPE);
        }
        // Success is judged only by HTTP 200; otherwise the USS fault number or the HTTP code is
        // returned.
        if (map.code == HttpURLConnection.HTTP_OK) {
            ret = 0;
        } else {
            String fault = PsXmlDataToolkit.parseFault(context, map.reader);
            if (fault == null)
                ret = map.code;
            else {
                if (fault.substring(0, 3).equalsIgnoreCase("USS")) {
                    ret = Integer.valueOf(fault.substring(4)).intValue();
                } else
                    ret = map.code;
            }
        }
        return ret;
    }
}
