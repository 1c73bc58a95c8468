/*
 * Performs a blocking HTTP GET under a partial wake lock and packs the status and body into a
 * FetchResult, handing 400 replies to XmlErrorParser to fill the error fields. The constructor's
 * https branch sets up a class-wide TLS context and host name verifier, and fetch builds a new
 * client on each call.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;
import android.os.PowerManager;

import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.method.cloud.TrustManagers;

import java.io.StringReader;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

class HttpFetcher {
    private static final Logger log = Logger.getLogger("DEVICEDISCOVER");
    private static SSLContext sslContext;
    private static HostnameVerifier hostnameVerifier;
    
    /**
     * Both fields are static, so each https construction replaces the context and verifier shared
     * by every instance; if TLS setup throws, the context is left null.
     */
    public HttpFetcher(boolean https) {
        if (https) {
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { TrustManagers.getTrustManager("", false) }, new SecureRandom());
            } catch (Exception e) { 
                e.printStackTrace();
                sslContext = null;
            }
            hostnameVerifier = new AcceptAllHostnameVerifier(this);
        }

    }
    
    public FetchResult fetch(Context context, String url){
        FetchResult result = new FetchResult();
        // Stays -1 when the request or the body read throws, so callers can tell a failed fetch
        // from any real HTTP status.
        result.statusCode = -1;
        
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DEVICEDISCOVER");
        // Keeps the CPU awake through the network wait; it is released after the try block on both
        // the normal path and the caught-exception path.
        wakeLock.acquire();
        
        try {
            HttpGet httpGet;
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Connecting may take up to 2 seconds and each socket read up to 5 seconds before the
            // call fails into the catch block.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 2*1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5*1000);
            HttpClientParams.setRedirecting(httpParameters, true);
            
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

            httpGet = new HttpGet(url);
            
            HttpResponse response;
            
            int statusCode;
            String body;
            try {
                response = httpClient.execute(httpGet);
                
                statusCode = response.getStatusLine().getStatusCode();
                log.i(String.valueOf(statusCode));
                body = EntityUtils.toString(response.getEntity());
            } finally {
                // Shutting the connection manager down in finally frees the per-call client even
                // when execute or the body read throws.
                httpClient.getConnectionManager().shutdown();
            }
            
            result.statusCode = statusCode;
            result.body = body;
            result.reader = new StringReader(body);
            // A 400 response carries an XML error description
            if (statusCode == 400) {
                XmlErrorParser.parse(result.reader, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.body = "";
            result.reader = new StringReader("");
        }
        wakeLock.release();
        return result;
    }
    
}
