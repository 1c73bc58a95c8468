/*
 * Sends HTTP GET and POST requests and packs the outcome into a PsPushHttpReturn holding the
 * status code, the body as a string and reader, or the raw bytes as a stream. The plain methods
 * build a DefaultHttpClient with 10-second connect and read timeouts and redirects turned on. The
 * HTTPS methods use AndroidHttpClient, but fall back to the plain methods on a WAP mobile
 * connection or when isSSL is false. Every method catches its own exceptions and returns an empty
 * body instead of throwing. Each client is shut down or closed before returning.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class PsPushHttpRequest {
	/**
	 * Milliseconds, applied to both the connection timeout and the socket read timeout of the
	 * plain clients.
	 */
	private static final int DEFAULTTIMEOUT = 10000;
	private static final String TAG = "RK_PUSHSDK";
	private static boolean isSSL = true;
	/**
	 * Reports a mobile network whose extra info contains "wap" (for example "cmwap"). A missing
	 * service or no active network gives false, and so does any exception, such as a null extra
	 * info.
	 */
	private boolean isWap(Context context) {
		boolean result = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				result = false;
			} else {
				NetworkInfo activeInfo = manager.getActiveNetworkInfo();
				if (activeInfo == null){
					result = false;
				}else{
					// Locale.US keeps the lowercasing stable whatever the device locale is.
					if ("mobile".equals(activeInfo.getTypeName().toLowerCase(Locale.US))) {
						String netExtra = activeInfo.getExtraInfo().toLowerCase();
						if (netExtra.indexOf("wap") >= 0) {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public PsPushHttpRequest(boolean useSSL) {
	}

	/**
	 * Returns the status code and body of a GET. On any failure the body and reader are empty and
	 * code is not set here, so it keeps the value PsPushHttpReturn starts with.
	 */
	public PsPushHttpReturn executeHttpGet(Context context, String url) {
		PsPushHttpReturn rev = new PsPushHttpReturn();
		String logmsg;
		if (PsLogUtil.getDebugLevel(context) > 0) {
			logmsg = "URL: " + url;
			// Only the logged copy has its scheme rewritten; the request still uses the original
			// URL.
			Log.i(TAG, logmsg.replace("https://", "http://"));
		}

		int responseCode = 0;
		String responsebody = null;
		DefaultHttpClient httpClient = null;
		try {
			// Only spaces are escaped, so "a b" becomes "a%20b"; any other unsafe character is
			// passed through unchanged.
			url = url.replaceAll(" ", "%20");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);

			responseCode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				logmsg = "ResponseCode: " + String.valueOf(responseCode);
				Log.i(TAG, logmsg);
			}

			responsebody = EntityUtils.toString(response.getEntity());

			if (PsLogUtil.getDebugLevel(context) > 0) {
				logmsg = "Responsebody: " + responsebody;
				Log.i(TAG, logmsg);
			}

			// Frees the connection on success; the finally block repeats this so the failure path
			// releases it too.
			httpClient.getConnectionManager().shutdown();

			rev.code = responseCode;
			rev.body = responsebody;
			// The reader wraps the same string as body, so callers can parse the response without
			// copying it.
			rev.reader = new StringReader(responsebody);
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGet() Exception : " + e.getMessage());

			rev.body = "";
			rev.reader = new StringReader("");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return rev;
	}

	public PsPushHttpReturn executeHttpGetInputStream(Context context, String url) {
		PsPushHttpReturn rev = new PsPushHttpReturn();
		// Preset to -1 so that a failure, which skips the assignment of the real status, reports
		// -1.
		rev.code = -1;
		String logmsg;
		if (PsLogUtil.getDebugLevel(context) > 0) {
			logmsg = "URL: " + url;
			Log.i(TAG, logmsg);
		}

		int responseCode = 0;
		DefaultHttpClient httpClient = null;

		try {
			url = url.replaceAll(" ", "%20");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpGet httpGet = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGet);

			responseCode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				logmsg = "ResponseCode: " + String.valueOf(responseCode);
				Log.i(TAG, logmsg);
			}

			// Reads the whole entity into memory; the stream returned to the caller is backed by
			// this array.
			byte[] bitmapbody = EntityUtils.toByteArray(response.getEntity());
			httpClient.getConnectionManager().shutdown();

			rev.code = responseCode;
			rev.stream = new ByteArrayInputStream(bitmapbody);
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpGetInputStream() Exception :" + e.getMessage() );

			// On failure the caller gets a one-byte stream holding 0 rather than null, so code -1
			// is the way to detect the error.
			byte[] temp = {0};
			rev.stream = new ByteArrayInputStream(temp);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return rev;
	}

	/**
	 * Posts postData with the given Content-Type header and returns the response like
	 * executeHttpGet, including its failure values.
	 */
	public PsPushHttpReturn executeHttpPost(Context context, String url, String postData, String contentType) {
		PsPushHttpReturn rev = new PsPushHttpReturn();
		String logmsg;
		if (PsLogUtil.getDebugLevel(context) > 0) {
			logmsg = "URL: " + url;
			Log.i(TAG, logmsg.replace("https://", "http://"));
			logmsg = "POST: " + postData;
			Log.i(TAG, logmsg);
		}

		int responseCode = 0;
		String responsebody = null;
		DefaultHttpClient httpClient = null;
		try {
			url = url.replaceAll(" ", "%20");
			// The body is escaped like the URL, so "a=b c" is sent as "a=b%20c" whatever the
			// content type is.
			postData = postData.replaceAll(" ", "%20");

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					DEFAULTTIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, DEFAULTTIMEOUT);
			HttpClientParams.setRedirecting(httpParameters, true);
			httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", contentType);
			httpPost.setEntity(new StringEntity(postData));

			HttpResponse response = httpClient.execute(httpPost);

			responseCode = response.getStatusLine().getStatusCode();
			if (PsLogUtil.getDebugLevel(context) > 0) {
				logmsg = "ResponseCode: " + String.valueOf(responseCode);
				Log.i(TAG, logmsg);
			}

			responsebody = EntityUtils.toString(response.getEntity());

			if (PsLogUtil.getDebugLevel(context) > 0) {
				logmsg = "Responsebody: " + responsebody;
				Log.i(TAG, logmsg);
			}

			httpClient.getConnectionManager().shutdown();

			rev.code = responseCode;
			rev.body = responsebody;
			rev.reader = new StringReader(responsebody);
		} catch (Exception e) {
			Log.i(TAG, "PsPushHttpRequest.executeHttpPost() Exception : " + e.getMessage());
			rev.body = "";
			rev.reader = new StringReader("");
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return rev;
	}

	/**
	 * Unlike the plain methods, this path sets code on failure: -2 for a failed TLS handshake and
	 * -1 for any other exception.
	 */
	public PsPushHttpReturn executeHttpsGet(Context context, String url) {
		PsPushHttpReturn rev = new PsPushHttpReturn();
		String logmsg;
		if (PsLogUtil.getDebugLevel(context) > 0) {
			logmsg = "URL: " + url;
			Log.i(TAG, logmsg);
		}

		// A WAP connection goes through the plain client, which uses this URL unchanged, scheme
		// included.
		if (isWap(context)) {
			Log.i(TAG, "Connect is WAP");
			rev = executeHttpGet(context, url);
		} else {
			if (isSSL) {
				AndroidHttpClient httpClient = null;
				try {
					url = url.replaceAll(" ", "%20");
					// AndroidHttpClient sends this user-agent string and uses its own default
					// timeouts, not DEFAULTTIMEOUT.
					httpClient = AndroidHttpClient.newInstance("Android-Push/0.1");
					HttpGet httpGet = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpGet);
					int responseCode = response.getStatusLine().getStatusCode();
					String responsebody = EntityUtils.toString(response.getEntity());

					rev.code = responseCode;
					rev.body = responsebody;
					// The result is filled in before logging, so a failure while logging still
					// lands in the catch and replaces it with empty values.
					rev.reader = new StringReader(responsebody);

					if (PsLogUtil.getDebugLevel(context) > 0) {
						logmsg = "ResponseCode: " + String.valueOf(responseCode);
						Log.i(TAG, logmsg);
					}

					if (PsLogUtil.getDebugLevel(context) > 0) {
						logmsg = "Responsebody: " + responsebody;
						Log.i(TAG, logmsg);
					}
				} catch (Exception e) {
					Log.i(TAG, "PsPushHttpRequest.executeHttpsGet() Exception : " + e.getMessage());

					if (e instanceof SSLHandshakeException) {
						rev.code = -2;
					} else {
						rev.code = -1;
					}

					rev.body = "";
					rev.reader = new StringReader("");
				} finally {
					// AndroidHttpClient must be closed once it is done with; the finally block
					// does this on both success and failure.
					if (httpClient != null) {
						httpClient.close();
					}
				}
			} else {
				Log.i(TAG, "Can not SSL");
				rev = executeHttpGet(context, url);
			}
		}

		return rev;
	}

	/**
	 * Does for a POST what executeHttpsGet does for a GET, with the same fallbacks and the same -2
	 * and -1 failure codes.
	 */
	public PsPushHttpReturn executeHttpsPost(Context context, String url, String postData, String contentType) {
		PsPushHttpReturn rev = new PsPushHttpReturn();
		String logmsg;
		if (PsLogUtil.getDebugLevel(context) > 0) {
			logmsg = "URL: " + url;
			Log.i(TAG, logmsg);
			logmsg = "POST: " + postData;
			Log.i(TAG, logmsg);
		}

		if (isWap(context)) {
			Log.i(TAG, "Connect is WAP");
			rev = executeHttpPost(context, url, postData, contentType);
		} else {
			if (isSSL) {
				AndroidHttpClient httpClient = null;
				try {
					url = url.replaceAll(" ", "%20");
					 // The body is escaped before it is wrapped in a StringEntity, the same way as
					 // in executeHttpPost.
					 postData = postData.replaceAll(" ", "%20");
					httpClient = AndroidHttpClient.newInstance("Android-Push/0.1");
					HttpPost httpPost = new HttpPost(url);
					httpPost.addHeader("Content-Type", contentType);
					httpPost.setEntity(new StringEntity(postData));
					HttpResponse response = httpClient.execute(httpPost);
					int responseCode = response.getStatusLine().getStatusCode();
					String responsebody = EntityUtils.toString(response.getEntity());

					rev.code = responseCode;
					rev.body = responsebody;
					rev.reader = new StringReader(responsebody);

					if (PsLogUtil.getDebugLevel(context) > 0) {
						logmsg = "ResponseCode: " + String.valueOf(responseCode);
						Log.i(TAG, logmsg);
					}

					if (PsLogUtil.getDebugLevel(context) > 0) {
						logmsg = "Responsebody: " + responsebody;
						Log.i(TAG, logmsg);
					}
				} catch (Exception e) {
					Log.i(TAG, "PsPushHttpRequest.executeHttpsPost() Exception : " + e.getMessage());

					if (e instanceof SSLHandshakeException) {
						rev.code = -2;
					} else {
						rev.code = -1;
					}

					rev.body = "";
					rev.reader = new StringReader("");
				} finally {
					if (httpClient != null) {
						httpClient.close();
					}
				}
			} else {
				Log.i(TAG, "Can not SSL");
				rev = executeHttpPost(context, url, postData, contentType);
			}
		}

		return rev;
	}
}
