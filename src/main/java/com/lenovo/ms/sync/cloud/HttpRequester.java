/*
 * Performs HTTP GET and POST calls for the sync code with the Apache HttpClient and turns
 * responses into parsed results, JSON objects or raw entities. The public methods go through
 * requestEntity, which picks a GET, form POST or string POST helper. Each helper goes through
 * executeRequest, which checks connectivity, builds a client with timeouts chosen by URL and
 * accepts only status 200. Most failures end up as a null entity rather than an exception, so
 * callers must check for null.
 */
package com.lenovo.ms.sync.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.ms.sync.database.FailedMediaCache;
import com.lenovo.ms.sync.json.JsonResponseParser;
import com.lenovo.ms.sync.utility.SyncException;
import com.lenovo.ms.sync.utility.SyncUtils;
import com.lenovo.ms.sync.utility.SyncUtils.NetworkType;

public class HttpRequester {
    public enum HttpMethod {
        GET, POST;
    }

    public enum ResponseType {
        CUSTOM, INPUTSTREAM;
    }
    
    /**
     * A single shared instance keeps the Context passed by the first getInstance call for all
     * later requests.
     */
    private static HttpRequester instance;
    private Context context;
    
    private HttpRequester(Context context){
    	this.context = context;
    }
    
    public static HttpRequester getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequester(context);
        }
        return instance;
    }

    /**
     * The JSON text is sent as a UTF-8 body. Any exception from executeRequest, including the
     * no-network SyncException, is swallowed here, and null is returned.
     */
    private HttpEntity postString(final String url,
            final String jsonString) throws SyncException,
            ClientProtocolException, IOException {
        HttpPost httpPost = new HttpPost(url);
        StringEntity jsninparams = new StringEntity(jsonString, "UTF-8");
        httpPost.setEntity(jsninparams);
        HttpEntity entity = null;
        try {
            entity = executeRequest(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Names and values are appended as given, without encoding. Example: pairs a=1 and b=2 give
     * url?a=1&b=2. Unlike the POST helpers, exceptions from executeRequest propagate.
     */
    private HttpEntity getWithParams(final String url,
            final List<BasicNameValuePair> params) throws SyncException,
            ClientProtocolException, IOException {
        StringBuffer buffer = new StringBuffer(url);
        if (null != params && params.size() > 0) {
            buffer.append("?");
            for (BasicNameValuePair nameValuePair : params) {
                buffer.append(nameValuePair.getName());
                buffer.append("=");
                buffer.append(nameValuePair.getValue());
                if (params.indexOf(nameValuePair) != params.size() - 1) {
                    buffer.append("&");
                }
            }
        }
        HttpGet get = new HttpGet(buffer.toString());
        return executeRequest(get);
    }
    
    private HttpEntity executeRequest(HttpUriRequest request)
            throws SyncException, ClientProtocolException, IOException {
        // This check runs before the try block, so the SyncException reaches the caller unless a
        // POST helper catches it.
        if (SyncUtils.getNetworkType(context) == NetworkType.NOTHING) {
            throw new SyncException(1);
        }
        // content requests carrying a token get a longer connection timeout
        boolean isMetadata = false;
        if (request != null) {
            String url = request.getURI().toString();
            if (url != null) {
                // Example: a URL containing "/content?" and "lpsust=" gets the 45 s connection
                // timeout. Any other URL, including the v1/metadata ones, gets 20 s.
                if( url.indexOf("/content?")!= -1 
                		&& url.indexOf("lpsust=")!= -1){
                	isMetadata = true;
                }
            }
        } 
        HttpClient httpClient = createHttpClient(isMetadata);
        // Every request gets this header, whatever its body type.
        request.setHeader("Content-Type", "text/xml; charset=utf-8");
        Log.d("MediaSyncService",
                "http client connection timeout "
                        + httpClient.getParams().getParameter(
                                "http.connection.timeout"));
        Log.d("MediaSyncService",
                "http client socket timeout "
                        + httpClient.getParams().getParameter(
                                "http.socket.timeout"));
        HttpResponse response = null;
        HttpEntity entity = null;
        try {
            Log.d("MediaSyncService", "exec....................");
            response = httpClient.execute(request);
            if (response == null) {
                throw new SyncException("Connect Fail!");
            }
            StatusLine status = response.getStatusLine();
            int httpCode = status.getStatusCode();
            Log.d("MediaSyncService", "http code is " + httpCode);
            // The SyncException thrown here is caught by the catch below. A non-200 status
            // therefore reaches callers only as a null entity.
            if (httpCode != HttpStatus.SC_OK) {
                httpClient.getConnectionManager().shutdown();
                if (httpCode == 403) {
                    throw new SyncException(403);
                }
                throw new SyncException(2);
            }
            entity = response.getEntity();

        } catch (Exception e) {
            Log.w("MediaSyncService", "connection was aborted!", e);
        }
        return entity;
    }

    @SuppressWarnings("deprecation")
    private HttpClient createHttpClient(boolean isMetadata)
            throws SyncException {
        NetworkType type = SyncUtils.getNetworkType(context);
        if (NetworkType.NOTHING == type) {
            throw new SyncException("No Sign");
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // set socket timeout 30s
        httpClient.getParams().setParameter("http.socket.timeout",
                new Integer(30 * 1000));
        // The socket timeout is 30 s in both cases; only the connection timeout depends on
        // isMetadata.
        if (isMetadata) {
            // set connection timeout 45s
            httpClient.getParams().setParameter("http.connection.timeout",
                    new Integer(45 * 1000));
        } else {
            // set connection timeout 20s
            httpClient.getParams().setParameter("http.connection.timeout",
                    new Integer(20 * 1000));
        }

        return httpClient;
    }

    private HttpEntity postForm(final String url,
            final List<BasicNameValuePair> params) throws SyncException,
            ClientProtocolException, IOException {
        HttpPost post = new HttpPost(url);
        // With null or empty params, the POST is sent with no body.
        if (params != null && params.size() > 0) {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                    HTTP.UTF_8);
            post.setEntity(entity);
        }
        HttpEntity entity = null;
        try {
            entity = executeRequest(post);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return entity;
    }

    public Object request(String url,
    		List<BasicNameValuePair> params,
    		String json,
    		HttpMethod method,
            ResponseType responseType, 
            String category, 
            boolean isFromQueue, int extrInfo) throws ClientProtocolException, SyncException, IOException {
        Object result = null;
        HttpEntity entity = null;
        try {
            // For POST, the helpers catch SyncException themselves, so this branch is reached only
            // on the GET path. The body is then cached under category unless the request came from
            // the retry queue.
            entity = requestEntity(url, params, json, method);
        } catch (SyncException e) {
            Log.e("MediaSyncService", e.getMessage(), e);
            if (!isFromQueue) {
                FailedMediaCache.recordFailedMedia(
                        context, category, json, extrInfo);
            }
        } 
        switch (responseType) {
        case CUSTOM:
            if (entity != null) {
                String resultString = EntityUtils.toString(entity, HTTP.UTF_8);
                Log.i("MediaSyncService", "jdoe1"+resultString);
                // An empty body leaves result null, just as a missing entity does.
                if (!TextUtils.isEmpty(resultString)) {

                    result = JsonResponseParser
                            .parseResult(resultString);
                }
            }
            break;
        case INPUTSTREAM:
            result = entity.getContent();
            break;
        }

        return result;
    }
    
	/**
	 * Exceptions from requestEntity are not caught here. A body that is not a JSON object raises
	 * JSONException, and a missing entity gives null.
	 */
	public JSONObject requestJson(String url, List<BasicNameValuePair> params,
			String json, HttpMethod method) throws ClientProtocolException,
			SyncException, IOException, JSONException {
			JSONObject result = null;
	        HttpEntity entity = null;
	        entity = requestEntity(url, params, json, method);              
	        if (entity != null) {
	            String resultString = EntityUtils.toString(entity, HTTP.UTF_8);
	            result = new JSONObject(resultString);
	        }
	        return result;
	}
	
	public HttpEntity requestEntity(String url, List<BasicNameValuePair> params,
			String json, HttpMethod method) throws ClientProtocolException,
			SyncException, IOException {
        HttpEntity entity = null;
        switch (method) {
        case GET:
            entity = getWithParams(url, params);
            break;
        case POST:
            // Form params take priority over json. When both are null, the last branch sends an
            // empty form POST.
            if (params != null) {
                entity = postForm(url, params);
            } else if (json != null) {
                entity = postString(url, json);
            } else {
                entity = postForm(url, params);
            }
            break;
        }        
        return entity;
	}

    
}
