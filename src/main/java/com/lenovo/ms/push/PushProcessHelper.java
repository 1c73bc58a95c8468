/*
 * Sends the current push ticket and its expiry to the server: updatePt checks its inputs, looks up
 * the server address for the device sid, fetches a token for the device realm, builds a query URL
 * and passes it to doHttpRequest, which reports success only for an HTTP 200 response. Any failed
 * step logs and returns false.
 */
package com.lenovo.ms.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.lds.PsServerInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class PushProcessHelper
{
	private static final String TAG = "PushProcessAgent";
	
	/**
	 * Issues a GET, or a POST when ispost is true, on a new client; an exception is logged and
	 * leaves the response null, which returns false, and the connection manager is shut down after
	 * every attempt.
	 */
	private static boolean doHttpRequest(String Url, boolean ispost)
	{
		if(TextUtils.isEmpty(Url))
		{
			return false;
		}
		long now = System.currentTimeMillis();
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpUriRequest request = new HttpGet(Url);
		HttpUriRequest post = null;
		HttpResponse response = null;
		if(ispost ) 
		{
			post = new HttpPost(Url);
			request = post;
		}
		try{
			response = httpClient.execute(request);
		} catch (Exception e) 
		{
			Log.i(TAG, "Exception : ", e);
		}
		httpClient.getConnectionManager().shutdown();
		if(null != response) 
		{			
			int status = response.getStatusLine().getStatusCode();
			Log.i(TAG, " Status = " + status);
			long used = System.currentTimeMillis()-now;
			Log.i(TAG, "http time : " + used);
			if(status == 200)
			{
				return true;
			}
		} else
		{
			Log.i(TAG, "response == null");
		}
		return false;
	}	
	
	private static String getUST(Context context, String realmId, boolean isNew)
	{
		return PsAuthenServiceL.getStData(context, realmId, isNew);
	}
	
	public static boolean updatePt(Context context, String pt, String expired)
	{	
		if(TextUtils.isEmpty(pt) || TextUtils.isEmpty(expired))
    	{
    		Log.i(TAG, "st is empty");
    		return false;
    	}
		
		String serverUrl = PsServerInfo.queryServerUrl(context, Constants.DEVICE_SID);
		
		if (TextUtils.isEmpty(serverUrl))
		{
			Log.i(TAG, "server url is empty");
			return false;
		} 
		
		String ust = getUST(context, Constants.DEVICE_REALMID, false);
        		
		if (TextUtils.isEmpty(ust))
		{
			Log.i(TAG, "lpsust is empty");
			return false;
		}
		
		// Values are concatenated as given; with server address S, token U, ticket P and expiry E
		// the request is S/1.0/updatept?lpsust=U&pt=P&expired=E.
		String requestUrl = serverUrl + "/1.0/updatept?lpsust=" + ust
				+ "&pt=" + pt
				+ "&expired=" + expired;

		return doHttpRequest(requestUrl, false);      	
	}
}
