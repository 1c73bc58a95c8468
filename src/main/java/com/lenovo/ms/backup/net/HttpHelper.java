/*
 * Singleton that sends GET and POST requests through Apache HttpClient and returns the response
 * entity. request picks query-string, form or JSON encoding; each path builds a request and hands
 * it to execute. execute refuses to run without a network, builds a new DefaultHttpClient per call
 * through createClient, and turns every non-200 status into an HttpException. requestJson reads
 * the returned entity as UTF-8 text and parses it into a JSONObject.
 */
package com.lenovo.ms.backup.net;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.ms.backup.net.NetworkStateHelper.NetworkType;

/**
 * 提供发送POST\GET请求帮助类
 */
public class HttpHelper {

	public enum HttpMethod {
		/**
		 * GET 请求
		 */
		GET,
		/**
		 * POST 请求
		 */
		POST
	};

	/**
	 * HttpHelper实例
	 */
	private static HttpHelper instance = null;

	/**
	 * 私有化默认构造方法
	 */
	private HttpHelper() {

	}

	/**
	 * 获取HttpHelper的实例
	 * 
	 * @return instance
	 */
	public static HttpHelper getInstance() {
		// Created on first call; HttpHelper keeps no state besides this field, so any instance
		// behaves the same.
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * 发送POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @param jsonData
	 *            JSON数据
	 * @return HttpEntity
	 * @throws HttpException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpEntity postJson(String url, String jsonData)
			throws HttpException, ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		// The body is the JSON text in UTF-8 with an explicit JSON content type, so execute keeps
		// that type instead of setting its default.
		StringEntity param = new StringEntity(jsonData, HTTP.UTF_8);
		param.setContentType("application/json; charset=utf-8");
		httpPost.setEntity(param);
		return execute(httpPost);
	}

	/**
	 * 发送Get请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return HttpEntity
	 * @throws HttpException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpEntity getWithParams(String url,
			List<BasicNameValuePair> params) throws HttpException,
			ClientProtocolException, IOException {
		// Builds url?name=value&name=value with both parts URL-encoded as UTF-8. For example,
		// pairs (a,"x y") and (b,"1") give url?a=x+y&b=1. A value goes through String.valueOf, so
		// null becomes the text "null". A null or empty list leaves the url as it is. Since "?" is
		// always added otherwise, the url must not already hold a query.
		StringBuffer paramUrl = new StringBuffer(url);
		if (params != null && params.size() > 0) {
			paramUrl.append("?");
			int index = 0;
			for (BasicNameValuePair nameValuePair : params) {
				paramUrl.append(URLEncoder.encode(nameValuePair.getName(), HTTP.UTF_8));
				paramUrl.append("=");
				paramUrl.append(URLEncoder.encode(String.valueOf(nameValuePair.getValue()), HTTP.UTF_8));
				// The pre-increment counts pairs already written, so "&" goes between pairs and
				// never after the last one.
				if (++index < params.size()) {
					paramUrl.append("&");
				}
			}
		}
		HttpGet httpGet = new HttpGet(paramUrl.toString());
		return execute(httpGet);
	}

	/**
	 * 执行Http请求
	 * 
	 * @param httpUriRequest
	 * @return
	 * @throws HttpException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private HttpEntity execute(HttpUriRequest httpUriRequest)
			throws HttpException, ClientProtocolException, IOException {
		// With no network the call fails at once with error code 1, before any client is created.
		NetworkType type = NetworkStateHelper.getNetworkType();
		if (type.equals(NetworkType.NOTHING)) {
			throw new HttpException(1);
		}
		// content requests carrying an lpsust token get the longer read timeout
		boolean upload = false;
		if (httpUriRequest != null) {
			String uri = httpUriRequest.getURI().toString();
			if (uri != null && uri.indexOf("/content?") != -1
					&& uri.indexOf("lpsust=") != -1)
				upload = true;
		}
		HttpClient client = createClient(upload);
		// Form and JSON posts keep the type of their body; other requests go out as "text/xml;
		// charset=utf-8".
		if (!(httpUriRequest instanceof HttpEntityEnclosingRequest)
				|| ((HttpEntityEnclosingRequest) httpUriRequest).getEntity() == null) {
			// A form post with a null or empty params list has no entity, so it also gets this
			// header.
			httpUriRequest.setHeader("Content-Type", "text/xml; charset=utf-8");
		}
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(httpUriRequest);
		} catch (IOException e) {
			// Each call owns its client, so the connection manager is shut down on every failure
			// path. A 200 response keeps it open so the caller can still read the entity.
			client.getConnectionManager().shutdown();
			throw e;
		}
		if (httpResponse == null) {
			client.getConnectionManager().shutdown();
			throw new HttpException("Connect Fail!");
		}
		// Any status other than 200 counts as an error, other 2xx codes such as 204 included.
		int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
		if (httpStatusCode != HttpStatus.SC_OK) {
			client.getConnectionManager().shutdown();
		}
		if (httpStatusCode == HttpStatus.SC_OK) {
			return httpResponse.getEntity();
		} else if (httpStatusCode == HttpStatus.SC_FORBIDDEN) {
			// 403, 500, 401 and 404 keep the status itself as the error code; any other status,
			// for example 400, is reported with code 2.
			throw new HttpException(HttpStatus.SC_FORBIDDEN);
		} else if (httpStatusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			throw new HttpException(HttpStatus.SC_INTERNAL_SERVER_ERROR);
		} else if (httpStatusCode == HttpStatus.SC_UNAUTHORIZED) {
			throw new HttpException(HttpStatus.SC_UNAUTHORIZED);
		} else if (httpStatusCode == HttpStatus.SC_NOT_FOUND) {
			throw new HttpException(HttpStatus.SC_NOT_FOUND);
		} else {
			throw new HttpException(2);
		}
	}

	/**
	 * 创建DefaultHttpClient
	 * 
	 * @return DefaultHttpClient
	 * @throws HttpException
	 */
	private HttpClient createClient(boolean upload) throws HttpException {
		// Repeats the network test from execute, but throws the message-only constructor, which
		// also gives error code 1.
		NetworkType type = NetworkStateHelper.getNetworkType();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (NetworkType.NOTHING == type) {
			throw new HttpException("No Sign");
		}
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParamBean paramBean = new HttpConnectionParamBean(
				httpParams);
		// Values are milliseconds: 12 s to connect for every request, and a 45 s socket read
		// timeout for uploads against 12 s otherwise.
		paramBean.setConnectionTimeout(12000);
		if (upload) {
			paramBean.setSoTimeout(45000);
		} else {
			paramBean.setSoTimeout(12000);
		}
		return httpClient;
	}

	private HttpEntity postForm(String url, List<BasicNameValuePair> params)
			throws HttpException, ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost(url);
		// UrlEncodedFormEntity sends the pairs as an application/x-www-form-urlencoded UTF-8 body;
		// null or empty params send a POST with no body.
		if (params != null && params.size() > 0) {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(formEntity);
		}
		return execute(httpPost);
	}

	/**
	 * 根据参数,服务器地址，请求方式获取服务器数据
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            请求类型
	 * @return HttpEntity
	 * @throws ClientProtocolException
	 * @throws HttpException
	 * @throws IOException
	 */
	public HttpEntity request(String url, List<BasicNameValuePair> params,
			String jsonData, HttpMethod httpMethod)
			throws ClientProtocolException, HttpException, IOException {
		HttpEntity entity = null;
		// A null httpMethod throws NullPointerException at this switch. For POST a non-null params
		// list, even an empty one, wins over jsonData, and with both null an empty form post is
		// sent. GET ignores jsonData.
		switch (httpMethod) {
		case POST:
			if (params != null) {
				entity = postForm(url, params);
			} else if (jsonData != null) {
				entity = postJson(url, jsonData);
			} else {
				entity = postForm(url, params);
			}
			break;
		case GET:
			entity = getWithParams(url, params);
			break;
		default:
			break;
		}
		return entity;
	}

	/**
	 * 根据参数,服务器地址，请求方式获取服务器数据
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param httpMethod
	 *            请求类型
	 * @return JSONObject 服务器返回的Json对象
	 * @throws ClientProtocolException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject requestJson(String url, List<BasicNameValuePair> params,
			String jsonData, HttpMethod httpMethod)
			throws ClientProtocolException, HttpException, IOException,
			JSONException {
		HttpEntity entity = request(url, params, jsonData, httpMethod);
		// The whole body is read into memory as UTF-8 text before parsing; text that is not a JSON
		// object throws JSONException.
		String jsonStrg = EntityUtils.toString(entity, HTTP.UTF_8);
		return new JSONObject(jsonStrg);
	}

}
