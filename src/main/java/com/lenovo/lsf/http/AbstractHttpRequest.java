/*
 * Base for single HTTP exchanges run on a caller-supplied HttpClient. A subclass builds the
 * request in getRequest. execute sends it, passes a 200 response to handleSuccess and any other
 * status to handleError. Static helpers build GET and form-encoded POST requests and split
 * query-style strings into maps. Transport failures reach the caller as RequestFailedException
 * wrapping the cause.
 */
package com.lenovo.lsf.http;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public abstract class AbstractHttpRequest {

    private static final String TAG               = "AbstractHttpRequest";

    private static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

    private HttpClient          httpClient        = null;

    /**
     * The client is owned by the caller. execute asserts it is non-null, a check that only runs
     * when assertions are enabled.
     */
    protected AbstractHttpRequest(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
    
    protected static HttpGet generateGetRequest(String url){
    	return new HttpGet(url);
    }
    
    /**
     * The body string is sent as-is under the form content type, so entityStr must already be
     * URL-encoded. An encoding failure is printed and the request is returned without a body.
     */
    protected static HttpPost generatePostRequest(String url, String entityStr){
    	HttpPost httpPost = new HttpPost(url);
    	httpPost.addHeader("Content-Type", CONTENT_TYPE_URLENCODED);
    	try {
			httpPost.setEntity(new StringEntity(entityStr));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httpPost;
    }
    
    /**
     * Splits on '&' and then on the first '=' only, so "a=1&b&c=x=y" gives a=1, b="", c="x=y". A
     * repeated key keeps its last value, and values are not URL-decoded.
     */
    protected static Map<String, String> parseParams(String paramsStr){
    	String[] params = paramsStr.split("&");
    	Map<String, String> retMap = new HashMap<String, String>();
    	for(String param : params){
    		String[] pair = param.split("=", 2);
    		retMap.put(pair[0], pair.length > 1 ? pair[1] : "");
    	}
    	return retMap;
    }

    public final boolean execute(boolean retry) throws RequestFailedException {
        assert httpClient != null;
        HttpUriRequest request = null;

        try {
            request = getRequest();
            // Retrying callers ask the server to keep the connection open for reuse.
            if (retry) {
                request.addHeader("Keep-Alive", "timeout=20, max=20");
            }
            Log.d(TAG, request.getURI().toString());
            HttpResponse response = httpClient.execute(request);
            // Only 200 counts as success. handleError may throw; if it returns normally, execute
            // reports false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                handleSuccess(response);
                return true;
            } else {
                handleError(response);
            }
            return false;

        } catch (ClientProtocolException cpe) {
            throw new RequestFailedException("ClientProtocolException while excuting request:"
                    + request.getURI().toASCIIString(), cpe);
        } catch (IOException ioe) {
            throw new RequestFailedException("IOException while excuting request:" + request.getURI().toASCIIString(), ioe);
        }

    }

    protected abstract HttpUriRequest getRequest();

    protected abstract void handleSuccess(HttpResponse response) throws RequestFailedException;

    protected abstract void handleError(HttpResponse response) throws RequestFailedException;

}
