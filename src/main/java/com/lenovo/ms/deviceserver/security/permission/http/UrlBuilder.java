/*
 * Builds query URLs for the permission server's verify, apply and notify endpoints and sends them
 * through the shared HttpClientHelper. Each URL is server + "/" + endpoint + "?" followed by
 * name=value pairs whose values pass through Uri.encode; server itself is used as given. verify,
 * applyByGet and applyWithChallenge do a synchronous GET, apply does a synchronous POST with a
 * body, and notify queues an asynchronous POST. The synchronous ones return the response body or
 * null.
 */
package com.lenovo.ms.deviceserver.security.permission.http;

import android.net.Uri;
import android.text.TextUtils;

public class UrlBuilder {
    /**
     * Fetched when the class loads, so all notify calls share the helper's single worker thread.
     */
    private static HttpClientHelper helper = HttpClientHelper.getInstance();

    public static String verify(String server, String deviceId,
            String token, String dstAppId, String serviceType,
            String srcAppId) {
        String str = server + "/" + "verify" + "?"
                + "deviceid" + "=" + Uri.encode(deviceId) + "&" + "srcappid" + "=" + Uri.encode(srcAppId)
                + "&" + "dstappid" + "=" + Uri.encode(dstAppId) + "&" + "servicetype" + "=" + Uri.encode(serviceType)
                + "&" + "token" + "=" + Uri.encode(token);
        return helper.get(str);
    }

    /**
     * The key argument is sent as srcappid. account is appended only when non-empty, so null or ""
     * omits the parameter entirely.
     */
    public static String apply(String server, String deviceId,
            String account, String dstAppId, String serviceType, String key,
            String body) {
        StringBuilder builder = new StringBuilder();
        builder.append(server);
        builder.append("/");
        builder.append("apply");
        builder.append("?");
        builder.append("deviceid");
        builder.append("=");
        builder.append(Uri.encode(deviceId));
        builder.append("&");
        builder.append("srcappid");
        builder.append("=");
        builder.append(Uri.encode(key));
        builder.append("&");
        builder.append("dstappid");
        builder.append("=");
        builder.append(Uri.encode(dstAppId));
        builder.append("&");
        builder.append("servicetype");
        builder.append("=");
        builder.append(Uri.encode(serviceType));

        if (!TextUtils.isEmpty(account)) {
            builder.append("&");
            builder.append("account");
            builder.append("=");
            builder.append(Uri.encode(account));
        }
     
        // POSTs body to the URL; returns null on any failure or non-200 reply.
        return helper.post(builder.toString(), body);
    }

    /**
     * Builds the same query as apply but sends it as a GET with no body.
     */
    public static String applyByGet(String server, String deviceId,
            String account, String dstAppId, String serviceType, String key) {
        StringBuilder builder = new StringBuilder();
        builder.append(server);
        builder.append("/");
        builder.append("apply");
        builder.append("?");
        builder.append("deviceid");
        builder.append("=");
        builder.append(Uri.encode(deviceId));
        builder.append("&");
        builder.append("srcappid");
        builder.append("=");
        builder.append(Uri.encode(key));
        builder.append("&");
        builder.append("dstappid");
        builder.append("=");
        builder.append(Uri.encode(dstAppId));
        builder.append("&");
        builder.append("servicetype");
        builder.append("=");
        builder.append(Uri.encode(serviceType));
        
        if (!TextUtils.isEmpty(account)) {
            builder.append("&");
            builder.append("account");
            builder.append("=");
            builder.append(Uri.encode(account));
        }

     
        return helper.get(builder.toString());
    }


    /**
     * Identifies the caller with random, challenge and response parameters instead of deviceid and
     * account.
     */
    public static String applyWithChallenge(String server, String random,
            String challenge, String response,
            String dstAppId, String serviceType, String srcAppId) {
        StringBuilder builder = new StringBuilder();
        builder.append(server);
        builder.append("/");
        builder.append("apply");
        builder.append("?");
        builder.append("srcappid");
        builder.append("=");
        builder.append(Uri.encode(srcAppId));
        builder.append("&");
        builder.append("dstappid");
        builder.append("=");
        builder.append(Uri.encode(dstAppId));
        builder.append("&");
        builder.append("servicetype");
        builder.append("=");
        builder.append(Uri.encode(serviceType));

        builder.append("&");
        builder.append("random");
        builder.append("=");
        builder.append(Uri.encode(random));
        builder.append("&");
        builder.append("challenge");
        builder.append("=");
        builder.append(Uri.encode(challenge));
        
        builder.append("&");
        builder.append("response");
        builder.append("=");
        builder.append(Uri.encode(response));
     
        return helper.get(builder.toString());
    }
    
    /**
     * Sends no srcappid parameter; message becomes the POST body.
     */
    public static String notify(String server, String deviceId,
            String account, String dstAppId, String serviceType, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(server);
        builder.append("/");
        builder.append("notify");
        builder.append("?");
        builder.append("deviceid");
        builder.append("=");
        builder.append(Uri.encode(deviceId));
        builder.append("&");
        builder.append("dstappid");
        builder.append("=");
        builder.append(Uri.encode(dstAppId));
        builder.append("&");
        builder.append("servicetype");
        builder.append("=");
        builder.append(Uri.encode(serviceType));

        if (!TextUtils.isEmpty(account)) {
            builder.append("&");
            builder.append("account");
            builder.append("=");
            builder.append(Uri.encode(account));
        }
     
        // Always returns null because sendAsync only queues the request; failures appear only in
        // the log.
        return helper.sendAsync(builder.toString(), message);
    }

}
