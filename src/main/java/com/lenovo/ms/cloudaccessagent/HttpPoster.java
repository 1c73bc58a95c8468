/*
 * Sends a string as a UTF-8 POST body through a fresh DefaultHttpClient and reduces the outcome to
 * a code. It returns 0 for HTTP 200, -1 for any other status or a failed request, and 100 when no
 * address is given. The service's postData uses it to deliver query results.
 */
package com.lenovo.ms.cloudaccessagent;

import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPoster {
	/**
     * 向指定地址post一个字符串，成功返回0
     * @param sRequest 地址
     * @param params 请求体
     */
    public static int post(String sRequest, String params) throws SyncException, ClientProtocolException, IOException {
        if (TextUtils.isEmpty(sRequest)) {
            return 100;
        }
        
        // This starting value is always overwritten below; callers only ever receive 0, -1 or 100.
        int responseCode = 200;

        HttpResponse resp = null;
        long start = System.currentTimeMillis();
        HttpClient client = new DefaultHttpClient();  
        HttpUriRequest req = new HttpPost(sRequest);
        StringEntity se = new StringEntity(params, "UTF-8");     	
        ((HttpPost) req).setEntity(se);
        
        // Exceptions from the request are caught and logged here, so a network failure yields -1
        // instead of an exception; only building the StringEntity above can still throw.
        try {
            //发起http请求
        	resp = client.execute(req);
        } catch (Exception e) {
            Log.i("CloudAccessAgent", "Exception : ", e);
            resp = null;
        }
        if (resp != null) {
        	responseCode = resp.getStatusLine().getStatusCode();
            Log.i("CloudAccessAgent", " Status = " + responseCode);
            Log.i("CloudAccessAgent",
                    "http time : " + (System.currentTimeMillis() - start));
            if (responseCode != 200) {
            	responseCode = -1;
            } else {
            	responseCode = 0;
            }
        } else {
        	responseCode = -1;
            Log.i("CloudAccessAgent", "response == null");
        }
        // Shuts down this one-off client's connection manager. It runs whether or not the request
        // succeeded, because execute failures were already caught.
        client.getConnectionManager().shutdown();
        
        return responseCode;
    }
}
