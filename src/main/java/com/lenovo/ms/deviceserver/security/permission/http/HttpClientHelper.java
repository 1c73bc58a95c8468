/*
 * Wraps Apache HttpClient for the permission HTTP calls. get and post run synchronously and return
 * the body decoded as UTF-8 text, or null on any failure, while sendAsync queues a POST on one
 * background thread. Each request gets a fresh DefaultHttpClient with 15 s connect and read
 * timeouts and a text/xml UTF-8 Content-Type. Any status other than 200 is logged, the client's
 * connection manager is shut down and null is returned. readStream then consumes and closes the
 * body stream produced by the execute methods.
 */
package com.lenovo.ms.deviceserver.security.permission.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParamBean;
import org.apache.http.params.HttpParams;

import com.lenovo.ms.log.Logger;

public class HttpClientHelper {

	/**
	 * Created on the first getInstance call; UrlBuilder takes its reference when that class loads.
	 */
	private static HttpClientHelper instance;

	private static String TAG = "HttpHelper";

	 static final Logger LOG = Logger.getLogger(TAG);

	/**
	 * Uses a single worker thread, so sendAsync tasks run one after another in submission order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	public static HttpClientHelper getInstance() {
		if (instance == null) {
			instance = new HttpClientHelper();
		}
		return instance;
	}

	

	/**
	 * Executes the request and returns the response body, or null on failure.
	 */
	private InputStream executeRequest(HttpUriRequest request) {
		HttpClient httpClient = createClient();
		request.setHeader("Content-Type", "text/xml; charset=utf-8");
		InputStream result = null;
		try {

			HttpResponse response = httpClient.execute(request);

			// A null response and a non-200 status take the same path. For example, a 404 gives
			// null here, and readStream then returns null.
			if (response == null || response.getStatusLine().getStatusCode() != 200)

			{
				LOG.e("Http status is not 200!");
				httpClient.getConnectionManager().shutdown();
			} else {
				result = response.getEntity().getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LOG.e( "connection was aborted!");
		}

		return result;

	}
	
	/**
	 * Posts the entity to the request's URI and returns the response body, or
	 * null on failure.
	 */
	private InputStream executePost(HttpUriRequest request, String entity) throws ClientProtocolException,
			IOException {
		HttpClient httpClient = createClient();
		request.setHeader("Content-Type", "text/xml; charset=utf-8");
		InputStream result = null;

		// The incoming request only supplies its URI; a new HttpPost carries the UTF-8 body and
		// its own Content-Type header.
		HttpPost post = new HttpPost(request.getURI());
		StringEntity stringEntity;
		stringEntity = new StringEntity(entity, "UTF-8");
		post.setEntity(stringEntity);
		post.setURI(request.getURI());
		post.setHeader("Content-Type", "text/xml; charset=utf-8");
		try {

			HttpResponse response = httpClient.execute(post);

			if (response == null || response.getStatusLine().getStatusCode() != 200)

			{
				LOG.e("Http status is not 200!");
				httpClient.getConnectionManager().shutdown();
			} else {
				result = response.getEntity().getContent();
			}

		} catch (Exception e) {
			LOG.e("connection was aborted!");
		}

		return result;
	}


   /**
    * Same steps as executePost, but first logs the target URI at debug level; package-private so
    * SendMessageTask can call it.
    */
   InputStream executePostLogged(HttpUriRequest request, String entity) throws ClientProtocolException,
    IOException {
        LOG.d("sendMessage to " + request.getURI().toString());
        HttpClient httpClient = createClient();
        request.setHeader("Content-Type", "text/xml; charset=utf-8");
        InputStream result = null;

        HttpPost post = new HttpPost(request.getURI());
        StringEntity stringEntity;
        stringEntity = new StringEntity(entity, "UTF-8");
        post.setEntity(stringEntity);
        post.setURI(request.getURI());
        post.setHeader("Content-Type", "text/xml; charset=utf-8");
        try {

            HttpResponse response = httpClient.execute(post);

            if (response == null || response.getStatusLine().getStatusCode() != 200)

            {
                LOG.e("Http status is not 200!");
                httpClient.getConnectionManager().shutdown();
            } else {
                result = response.getEntity().getContent();
            }

        } catch (Exception e) {
            LOG.e("connection was aborted!");
        }

        return result;
    }
	private HttpClient createClient() {
		HttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParamBean httpConnectionParamBean = new HttpConnectionParamBean(
				httpParams);

		// Sets 15000 ms for establishing the connection and the same for waiting on data.
		httpConnectionParamBean.setConnectionTimeout(15000);
		httpConnectionParamBean.setSoTimeout(15000);

		return httpClient;
	}

	public String readStream(InputStream stream) {
		String result;

		if (stream == null) {
			return null;

		} else {

			// Reads in 2048-byte chunks until read returns 0 or -1. The whole body is buffered
			// before decoding, so a multi-byte UTF-8 character split across chunks still decodes
			// correctly.
			byte[] responseByte = new byte[2048];
			int num = 0;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			String encoding = "UTF-8";
			try {
				while (true) {
					num = stream.read(responseByte);

					if (num > 0) {
						baos.write(responseByte, 0, num);
					} else {
						break;
					}

				}
				result = new String(baos.toByteArray(), encoding);
			} catch (Exception e) {
				// A read error returns null after the finally block has closed both streams.
				LOG.e( "stream is closed or another exception occurs!");
				return null;
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (Exception e) {
					LOG.e( "close stream exception!");
				}
			}
		}

		return result;

	}

	public String get(String httpGetUrl) {

		InputStream respond = executeRequest(new HttpGet(httpGetUrl));
		return readStream(respond);

	}

	public String post(String url, String entity) {

		String t = null;
		try {
			// The HttpGet only carries the URL; executePost sends a POST to its URI. Exceptions
			// are swallowed, leaving t null.
			InputStream respond = executePost(new HttpGet(url), entity);
			t = readStream(respond);
		} catch (Exception e) {
		}
		return t;

	}

	/**
	 * Returns null at once; the Future from submit is dropped, so the reply never reaches the
	 * caller.
	 */
	public String sendAsync(final String url, final String message) {
		executor.submit(new SendMessageTask(this, url, message));
		return null;
	}

}
