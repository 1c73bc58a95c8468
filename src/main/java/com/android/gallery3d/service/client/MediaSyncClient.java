package com.android.gallery3d.service.client;

import android.content.Context;

import com.android.gallery3d.service.ServiceHttpClient;
import com.android.gallery3d.service.ServiceHttpClient.HttpMethod;
import com.android.gallery3d.service.ServiceHttpClient.ResponseType;
import com.android.gallery3d.service.SyncException;
import com.android.gallery3d.service.model.MediaPage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks a remote device's web server (its content library servlet, /&lt;type&gt;/version,
 * /&lt;type&gt;/browse and /&lt;type&gt;/content) for media pages and contents, through
 * ServiceHttpClient.
 */
public class MediaSyncClient {

  private final Context context;
  private final String serverUrl;
  private final String token;
  private final boolean useAccountAuth;

  public MediaSyncClient(Context context, String serverUrl, String token, boolean useAccountAuth) {
    this.context = context;
    this.serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1)
        : serverUrl;
    this.token = token;
    this.useAccountAuth = useAccountAuth;
  }

  /** The version (and result) of the device's media of the given type. */
  public MediaPage fetchPage(String type, String rootPath) throws ClientProtocolException,
      SyncException, IOException {
    List<BasicNameValuePair> params = authParams();
    params.add(new BasicNameValuePair("parent", URLEncoder.encode(rootPath, "UTF-8")));
    return request(type + "/version", params);
  }

  /** count entries of the folder parent from start on. */
  public MediaPage fetchPage(String type, String deviceId, String parent, String start,
      String count) throws ClientProtocolException, SyncException, IOException {
    List<BasicNameValuePair> params = authParams();
    params.add(new BasicNameValuePair("deviceid", deviceId));
    params.add(new BasicNameValuePair("parent", parent));
    params.add(new BasicNameValuePair("start", start));
    params.add(new BasicNameValuePair("count", count));
    return request(type + "/browse", params);
  }

  /** The content of an item; the caller closes the stream. */
  public InputStream openStream(String type, String id, String name, String itemType)
      throws ClientProtocolException, SyncException, IOException {
    List<BasicNameValuePair> params = authParams();
    params.add(new BasicNameValuePair("id", URLEncoder.encode(id, "UTF-8")));
    params.add(new BasicNameValuePair("type", itemType));
    return (InputStream) ServiceHttpClient.getInstance(context).requestContent(
        serverUrl + "/" + type + "/content", params, null, HttpMethod.GET,
        ResponseType.INPUTSTREAM);
  }

  private MediaPage request(String path, List<BasicNameValuePair> params)
      throws ClientProtocolException, SyncException, IOException {
    return (MediaPage) ServiceHttpClient.getInstance(context).requestContent(
        serverUrl + "/" + path, params, null, HttpMethod.GET, ResponseType.CUSTOM);
  }

  private List<BasicNameValuePair> authParams() {
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair(useAccountAuth ? "lpsust" : "token", token));
    return params;
  }
}
