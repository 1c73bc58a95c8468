/*
 * Sends HTTP GET and POST requests with Apache HttpClient and returns the response entity, or in
 * requestJson the body parsed as a JSONObject. One shared instance keeps the context that execute
 * needs for its network check. request picks postForm, postString or getWithParams from the method
 * and from which arguments are null. Each of these builds the request and passes it to execute,
 * which checks the network, makes a fresh client, sends the request and turns any status but 200
 * into a PlayerException. On 200 the entity is returned unread and its client stays open for the
 * caller to read the body.
 */
package com.lenovo.ms.player.playcontrol;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.ms.player.control.PlayerException;
import com.lenovo.ms.sync.utility.SyncUtils;

/**
 * http访问器类，封装了访问http的post或者get方法
 * 
 */
class HttpRequester {

	private Context appContext = null;

	private static HttpRequester instance = null;

	/**
	 * 私有化访问器，以供获取单例
	 * 
	 * @param appContext
	 */
	private HttpRequester(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * 获取httpRequester的单例对象
	 * 
	 * @param context
	 * @return httpRequester的实例
	 */
	public static HttpRequester getInstance(Context context) {
		// Created on the first call only; the context from that call is kept, and later context
		// arguments are ignored.
		if (null == instance) {
			instance = new HttpRequester(context);
		}
		return instance;
	}

	/**
	 * 
	 * @param url
	 * @param content
	 * @return entity
	 * @throws PlayerException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpEntity postString(String url, String content)
			throws PlayerException, ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		// The body is the string as UTF-8 bytes; execute later sets Content-Type to text/xml with
		// utf-8 on every request, this one included.
		StringEntity entity = new StringEntity(content, "UTF-8");
		post.setEntity(entity);
		return execute(post);
	}

	/**
	 * 
	 * @param url
	 * @param params
	 * @return entity
	 * @throws PlayerException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpEntity getWithParams(String url,
			List<BasicNameValuePair> params) throws PlayerException,
			ClientProtocolException, IOException {
		HttpUriRequest get = null;

		// 组装get请求的参数
		StringBuffer strbuff = new StringBuffer(url);
		// With null or empty params the URL is sent unchanged, with no question mark. Names and
		// values are appended as given, without URL encoding: pairs (a,1) and (b,2) give
		// url?a=1&b=2.
		if (null != params && params.size() > 0) {
			strbuff.append("?");

			for (BasicNameValuePair param : params) {
				strbuff.append(param.getName());
				strbuff.append("=");
				strbuff.append(param.getValue());
				if (params.indexOf(param) != params.size() - 1) {
					strbuff.append("&");
				}
			}
		}

		HttpGet httpGet = new HttpGet(strbuff.toString());
		get = httpGet;

		return execute(get);
	}
	
	
	private HttpEntity execute(HttpUriRequest httpRequest) throws PlayerException, ClientProtocolException, IOException{
		
		// Fails early with PlayerException(2) when SyncUtils reports network type NOTHING and
		// isWifiApEnabled is false, before any client is made.
		if (SyncUtils.getNetworkType(appContext).equals(SyncUtils.NetworkType.NOTHING) 
				&& !isWifiApEnabled(appContext))
		{
			// 抛出异常
			throw new PlayerException(2);
		}
		
		// 拉取内容的请求，读取超时时间设置为45秒
		boolean isPulling = false;
		// http get 或者post 请求
		HttpResponse response = null;
		
		String sourceUrl = null;
		// 获取到地址参数
		if ( httpRequest != null )
		{
			// 获取到源地址URL
			sourceUrl = httpRequest.getURI().toString();
			// A URI containing both /content? and lpsust=, such as .../content?lpsust=abc, counts
			// as a pull and gets a 45 second read timeout; all others get 12 seconds.
			if ((null != sourceUrl) && (-1 != sourceUrl.indexOf("/content?")) 
					&& (-1 != sourceUrl.indexOf("lpsust=")) )
			{
				isPulling = true;
			}
		}

		HttpClient httpClient = createClient(isPulling );
		httpRequest.setHeader("Content-Type", "text/xml; charset=utf-8");

		// 执行访问
		try {
			response = httpClient.execute(httpRequest);
		} catch (IOException e) {
			// The per-call client is shut down before rethrowing, so a failed request leaves no
			// open connection.
			httpClient.getConnectionManager().shutdown();
			throw e;
		}

		if (null == response) {
			httpClient.getConnectionManager().shutdown();
			throw new PlayerException("Connect Fail!");
		}

		HttpEntity entity = null;
		int statusCode = response.getStatusLine().getStatusCode();
		// A status other than 200 shuts the client down at once; on 200 it stays open because the
		// returned entity still streams from its connection.
		if (statusCode != 200) {
			httpClient.getConnectionManager().shutdown();
		}
		if (statusCode == 200) {
			entity = response.getEntity();
			return entity;
		}else if(statusCode == 403){
			throw new PlayerException(403);
		}else if(statusCode == 500){
			throw new PlayerException(500);
		}else if(statusCode == 401){
			throw new PlayerException(401);
		}else if(statusCode == 404){
			throw new PlayerException(404);
		}else if(statusCode == 501){
			throw new PlayerException(501);
		}

		throw new PlayerException(2);
	}
	
	/**
	 * create the http client
	 * 
	 * @param isPulling
	 * @return ：HttpClient
	 * @throws PlayerException
	 */
	private HttpClient createClient(boolean isPulling) throws PlayerException {
		// A new client is made for each request; connect timeout is 12000 ms and read timeout is
		// 45000 ms for pulls, 12000 ms otherwise.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// 获取http连接相关参数配置
		HttpParams params = httpClient.getParams();

		// 设置连接相关属性
		HttpConnectionParamBean connParam = new HttpConnectionParamBean(params);
		// 设置连接时延为12秒钟
		connParam.setConnectionTimeout(12000);
		if (isPulling) {
			connParam.setSoTimeout(45000);
		} else {
			connParam.setSoTimeout(12000);
		}

		return httpClient;
	}
	
	/**
	 * 
	 * @param url
	 * @param params
	 * @return entity
	 * @throws ClientProtocolException
	 * @throws PlayerException
	 * @throws IOException
	 */
	private HttpEntity postForm(String url, List<BasicNameValuePair> params)
			throws PlayerException, ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		// With null or empty params the POST goes out without a body; otherwise the pairs form a
		// UTF-8 url-encoded body.
		if (null != params && params.size() > 0) {

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");

			post.setEntity(entity);
		}
		return execute(post);
	}

	
	private boolean isWifiApEnabled(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		boolean isAPenabled = false;
		try {
			// getWifiApState is looked up by reflection, and only a return value of 13 counts as
			// enabled; any failure, such as the method being absent, is logged and gives false.
			Method isAPenabled_method = wm.getClass().getMethod(
					"getWifiApState");
			int value = (Integer) isAPenabled_method.invoke(wm);
			if (value == 13) {
				isAPenabled = true;
			} 
		} catch (Exception e) {
			Log.e("MagicShow", e.getMessage(), e);
			isAPenabled = false;
		}

		return isAPenabled;
	}
	
	/**
	 * 抽象http请求方法，实现了httpget和httppost的模板，该方法直接返回JSONObject对象
	 * 
	 * @param url
	 *            请求的url
	 * @param params
	 *            http请求的参数
	 * @param method
	 *            http请求的类型（get或者post）
	 * @return 将http返回的entity包装成JSONOBject
	 * @throws PlayerException
	 * @throws JSONException
	 */
	public JSONObject requestJson(String url, List<BasicNameValuePair> params,
			String postStr, HttpMethod method) throws ClientProtocolException,
			PlayerException, IOException, JSONException {

		HttpEntity entity = request(url, params, postStr, method);

		// The entity's own charset is used if it declares one, UTF-8 otherwise; a body that is not
		// a JSON object makes the constructor throw JSONException.
		String responseStr = EntityUtils.toString(entity, "UTF-8");

		return new JSONObject(responseStr);
	}
	
	public HttpEntity request(String url, List<BasicNameValuePair> params,
			String postStr, HttpMethod method) throws ClientProtocolException,
			PlayerException, IOException{
		HttpEntity entity = null;
		switch (method) {
		case POST:
			// A non-null params list wins, even when empty, and postStr is then ignored; postStr
			// is used only when params is null, and with both null the POST has no body.
			if (null != params) {
				entity = postForm(url, params);
			} else if(null != postStr) {
				entity = postString(url, postStr);
			}else {
			    entity = postForm(url, params);
			}
			break;
		case GET:
			entity = getWithParams(url, params);
			break;
		}
		
		return entity;
	}

	public static enum HttpMethod {
		GET, POST
	};

}
