/*
 * Sends blocking HTTP GET and POST requests with the Apache DefaultHttpClient, creating one client
 * per request and shutting its connection manager down afterwards. Each request holds a partial
 * wake lock so the CPU stays awake while it runs. The result is always a new HttpResult. When the
 * request throws, statusCode stays -1 and body becomes "". A 400 response is also parsed by
 * XmlResponseParser into errorCode, timeStamp and detail. The https constructor flag only sets the
 * static SSL context and hostname verifier.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.lenovo.ms.log.Logger;

import java.io.StringReader;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

class HttpHelper {
	private static final Logger LOG = Logger.getLogger("DEVICEDISCOVER");

	/**
	 * Static, so constructing with true replaces them for every instance.
	 */
	private static HostnameVerifier hostnameVerifier;
	private static SSLContext sslContext;

	public HttpHelper(boolean https) {
		if (https) {
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { TrustManagers.getTrustManager("", false) },
						new SecureRandom());
			} catch (Exception e) {
				e.printStackTrace();
				// A failed TLS setup leaves sslContext null.
				sslContext = null;
			}
			hostnameVerifier = new PlatformHostnameVerifier(HttpHelper.this);
		}
	}

	public HttpResult get(Context context, String url) {
		HttpResult ret = new HttpResult();
		// -1 marks a request that got no response; callers compare against 200, so it counts as
		// failure.
		ret.statusCode = -1;
		
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"DEVICEDISCOVER");
		// Every Exception in the try is caught, so the release below is reached after each
		// request.
		wakeLock.acquire();
		DefaultHttpClient httpClient = null;
		try {
			// GET uses a 2 s connect timeout and a 5 s socket timeout; POST uses 10 s for both.
			BasicHttpParams  httpParams = new BasicHttpParams();  
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 2000);  

			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 5000);  
			HttpClientParams.setRedirecting(httpParams, true);  

			httpClient = new DefaultHttpClient(httpParams);
			HttpGet httpRequest = new HttpGet(url);

			HttpResponse httpResp = httpClient.execute(httpRequest);
			
			int statusCode = httpResp.getStatusLine().getStatusCode();
			LOG.i(String.valueOf(statusCode));
			String rspBody = EntityUtils.toString(httpResp.getEntity());
			httpClient.getConnectionManager().shutdown();

			ret.statusCode = statusCode;
			ret.body = rspBody;

			// The reader wraps the body so XmlResponseParser can consume it; after a 400 it has
			// already been read to the end.
			ret.reader = new StringReader(rspBody);

			// Only 400 is parsed; any other status leaves errorCode at 0.
			if (statusCode == 400) {
				// error response, parse xml
				XmlResponseParser.parse(ret.reader, ret);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Callers can read body and reader without null checks even after a failure.
			ret.body = "";
			ret.reader = new StringReader(ret.body);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		wakeLock.release();
		
		return ret;
	}

	/**
	 * body must be non-null. Its length is read inside the try, so a null body ends in the generic
	 * catch with statusCode -1.
	 */
	public HttpResult post(Context context, String url, String body,
			String contentType) {
		
		HttpResult ret = new HttpResult();
		ret.statusCode = -1;
		
		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"DEVICEDISCOVER");
		wakeLock.acquire();
		DefaultHttpClient httpClient = null;
		try {
			BasicHttpParams  httpParams = new BasicHttpParams();  
			// 连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);  

			// 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 10000);  
			HttpClientParams.setRedirecting(httpParams, true);  

			httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpRequest = new HttpPost(url);

			// CloudApi.checkout passes "", so its request has no entity.
			if (body.length() > 0) {
				httpRequest.setEntity(new StringEntity(body, HTTP.UTF_8));
				LOG.i(body);
			}

			HttpResponse httpResp = httpClient.execute(httpRequest);
			int statusCode = httpResp.getStatusLine().getStatusCode();
			LOG.i(String.valueOf(statusCode));
			// The response is decoded as UTF-8 when it declares no charset.
			String rspBody = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
			httpClient.getConnectionManager().shutdown();

			ret.statusCode = statusCode;
			ret.body = rspBody;
			LOG.i(rspBody);

			ret.reader = new StringReader(rspBody);

			if (statusCode == 400) {
				// error response, parse xml
				XmlResponseParser.parse(ret.reader, ret);
				LOG.i(ret.detail);
				LOG.i("" + ret.errorCode);
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ret.body = "";
			ret.reader = new StringReader(ret.body);
		} catch (Exception e) {
			e.printStackTrace();
			ret.body = "";
			ret.reader = new StringReader(ret.body);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		wakeLock.release();
		return ret;
	}
}
