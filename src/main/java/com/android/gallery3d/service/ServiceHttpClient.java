/*
 * Sends GET and POST requests with Apache HttpClient and returns either the body parsed into a
 * MediaPage or the raw body stream. requestContent calls requestEntity, which picks executeGet,
 * postForm, postBody or a bare POST, and every path ends in execute. execute checks the stored
 * sign-in state through AuthUtil, builds a fresh client via createClient, sends the request and
 * turns any non-200 status into a SyncException. One shared instance holds the Context used for
 * those auth checks.
 */
package com.android.gallery3d.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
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

/**
 * 网络数据连接类
 * 
 */
public class ServiceHttpClient {

  private static ServiceHttpClient instance = null;

  private Context context = null;

  private ContextHolder contextHolder = null;

  private ServiceHttpClient(Context context) {
    this.context = context;
    // Also puts the context into ContextHolder's static field when it is non-null.
    this.contextHolder = new ContextHolder(context);
  }

  /**
   * The first call creates the instance and fixes its Context; the Context argument of later calls
   * is ignored.
   */
  public static ServiceHttpClient getInstance(Context context) {
    if (instance == null) {
      instance = new ServiceHttpClient(context);
    }
    return instance;
  }

  public enum ResponseType {
    CUSTOM, INPUTSTREAM
  }

  public enum HttpMethod {
    GET, POST
  }

  /**
   * 连接服务器并返回结果
   * 
   * @throws SyncException
   */
  public Object requestContent(String url, List<BasicNameValuePair> params, String data,
      HttpMethod method, ResponseType responseType) throws ClientProtocolException, SyncException,
      IOException {

    // Result is null for an empty CUSTOM body; otherwise it is a MediaPage or an InputStream,
    // depending on responseType.
    Object result = null;
    HttpEntity entity = requestEntity(url, params, data, method);

    // 根据返回结果类型转换结果
    switch (responseType) {
      case CUSTOM:
        // CUSTOM reads the whole body as UTF-8 text before parsing it.
        String retValue = EntityUtils.toString(entity, HTTP.UTF_8);
        if (!TextUtils.isEmpty(retValue)) {
          result = MediaJsonParser.parseMediaInfo(retValue);
        }
        break;
      case INPUTSTREAM:
        // INPUTSTREAM hands back the entity's stream unread, so the caller does the reading.
        result = entity.getContent();
        break;
      default:
        ;
    }
    return result;
  }

  /**
   * 连接服务器并返回结果HttpEntity
   */
  public HttpEntity requestEntity(String url, List<BasicNameValuePair> params, String data,
      HttpMethod method) throws ClientProtocolException, SyncException, IOException {

    HttpEntity entity = null;
    // 根据提交方式使用不同的提交方法
    switch (method) {
      case GET:
        entity = executeGet(url, params);
        break;

      case POST:
        // Form params take priority over a raw body, so data is ignored when both are given; with
        // neither, an empty POST is sent.
        if (params != null) {
          entity = postForm(url, params);
        } else if (data != null) {
          entity = postBody(url, data);
        } else {
          entity = execute(new HttpPost(url));
        }
        break;
    }
    return entity;
  }

  /**
   * 通过POST方式提交请求到服务器
   */
  private HttpEntity postBody(String url, String data) throws SyncException,
      ClientProtocolException, IOException {
    HttpPost post = new HttpPost(url);
    if (data != null) {
      post.setEntity(new StringEntity(data, HTTP.UTF_8));
    }
    return execute(post);
  }

  /**
   * 通过GET方式提交请求到服务器
   */
  private HttpEntity executeGet(String url, List<BasicNameValuePair> params)
      throws SyncException, ClientProtocolException, IOException {

    StringBuffer urlPlusParamsBuffer = new StringBuffer(url);
    if (params != null && params.size() > 0) {
      urlPlusParamsBuffer.append("?");
      for (BasicNameValuePair param : params) {
        urlPlusParamsBuffer.append(param.getName());
        urlPlusParamsBuffer.append("=");
        urlPlusParamsBuffer.append(param.getValue());
        if (params.indexOf(param) != (params.size() - 1)) {
          urlPlusParamsBuffer.append("&");
        }
      }
    }

    HttpGet get = new HttpGet(urlPlusParamsBuffer.toString());
    return execute(get);
  }

  /**
   * 连接服务器并返回HttpEntity
   * 
   * @throws SyncException
   */
  private HttpEntity execute(HttpUriRequest uri) throws SyncException, ClientProtocolException,
      IOException {
    // A NOTHING auth state stops every request before any network call, with SyncException code 1.
    AuthUtil.AuthState authState = AuthUtil.getAuthState(context);
    if (authState.equals(AuthUtil.AuthState.NOTHING)) {
      throw new SyncException(1);
    }
    // 获取Client连接
    boolean isDownLoadMedia = false;
    // A request counts as a media download only when its URI contains both "/content?" and
    // "lpsust="; this flag only changes the read timeout in createClient.
    if (uri != null) {
      final String uriStr = uri.getURI().toString();
      if (uriStr != null && uriStr.indexOf("/content?") != -1 && uriStr.indexOf("lpsust=") != -1) {
        isDownLoadMedia = true;
      }
    }
    // A new client is built for every request, so no connections are shared between calls.
    HttpClient httpClient = createClient(isDownLoadMedia);
    if (uri != null && !(uri instanceof HttpPost
        && ((HttpPost) uri).getEntity() instanceof UrlEncodedFormEntity)) {
      // This header is set on every request except form posts, which keep the form type.
      uri.setHeader("Content-Type", "text/xml; charset=utf-8");
    }
    HttpResponse response = httpClient.execute(uri);

    // 连接失败错误异常
    if (response == null) {
      throw new SyncException("Connect Fail!");
    }
    int statusCode = response.getStatusLine().getStatusCode();
    if (statusCode != HttpStatus.SC_OK) {
      // On a non-200 status the connection manager is shut down before throwing; on 200 it is left
      // open so the returned entity can still be read.
      httpClient.getConnectionManager().shutdown();
    }
    // 403, 500, 401 and 404 raise SyncException with that code; any other non-200 status, e.g. 302
    // or 503, raises code 2.
    if (statusCode == HttpStatus.SC_OK) {
      return response.getEntity();
    } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
      throw new SyncException(403);
    } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
      throw new SyncException(500);
    } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
      throw new SyncException(401);
    } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
      throw new SyncException(404);
    } else {
      throw new SyncException(2);
    }
  }

  /**
   * 创建连接到服务器的HttpClient
   */
  private HttpClient createClient(boolean isDownLoadMedia) throws SyncException {
    // Repeats the NOTHING check from execute, but here raises a message-based SyncException.
    AuthUtil.AuthState authState = AuthUtil.getAuthState(context);
    HttpClient client = new DefaultHttpClient();
    if (AuthUtil.AuthState.NOTHING == authState) {
      throw new SyncException("No Sign");
    } else {
      HttpParams httpParams = client.getParams();
      // 超时
      HttpConnectionParamBean connParams = new HttpConnectionParamBean(httpParams);
      // Connecting may take up to 20 s; the read timeout is 45 s for media downloads and 20 s
      // otherwise.
      connParams.setConnectionTimeout(20 * 1000);

      if (isDownLoadMedia) {
        connParams.setSoTimeout(45 * 1000);
      } else {
        connParams.setSoTimeout(20 * 1000);
      }
    }
    return client;
  }

  /**
   * 通过POST方式提交请求到服务器
   */
  private HttpEntity postForm(String url, List<BasicNameValuePair> nameValuePairs)
      throws SyncException, ClientProtocolException, IOException {
    HttpPost post = new HttpPost(url);
    // A null or empty list sends a POST with no body.
    if (nameValuePairs != null && nameValuePairs.size() > 0) {
      post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
    }
    return execute(post);
  }
}
