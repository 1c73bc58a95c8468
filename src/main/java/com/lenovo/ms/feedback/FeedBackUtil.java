/*
 * Builds a JSON feedback record and POSTs it to a commit endpoint, reporting success as a Boolean.
 * submitFeedback adds the device model to the advice, module and score, and takes the URL from
 * shared preferences. postFeedback does the HTTP exchange and counts as success only a 200 reply
 * whose JSON body has "result" true. Every failure, including network, HTTP and parse errors,
 * yields false rather than an exception. Both the activity's upload thread and the sync thread
 * call it, so it must not run on the UI thread.
 */
package com.lenovo.ms.feedback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackUtil {
	public static String TAG = "FeedBackUtil";

	/** Preferences file and key that may point the commit URL at another server. */
	public static final String PREFS = "feedback";
	public static final String PREF_COMMIT_URL = "commit_url";

	public static Boolean submitFeedback(Context context, String content, String module,
			float score) {
		Boolean res = false;
		JSONObject jsonObj = new JSONObject();
		// A JSONException is only logged, and the request is still sent with whatever fields were
		// set.
		try {
			jsonObj.put("advice", content);
			jsonObj.put("module", module);
			jsonObj.put("deviceType", Build.MODEL);
			jsonObj.put("score", score);

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		// A stored "commit_url" preference replaces the built-in default endpoint.
		res = postFeedback(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(PREF_COMMIT_URL, "http://api.example/fbapi/commit/"), jsonObj);
		return res;
	}

	public static Boolean postFeedback(String commitUrl, JSONObject jsonobj) {
		Boolean success = false;
		String jsonStr = jsonobj.toString();
		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(commitUrl);
			urlConnection = (HttpURLConnection) url
					.openConnection();
			// Only the connect wait is limited (5000 ms); the response wait uses the connection
			// default.
			urlConnection.setConnectTimeout(5000);
			// 开启输出流
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type",
					"application/jsonrequest;charset=utf-8");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			DataOutputStream outputStream = new DataOutputStream(
					urlConnection.getOutputStream());
			Log.i(TAG, "commit:" + jsonStr);
			outputStream.write(jsonStr.getBytes());
			outputStream.flush();
			outputStream.close();
			// Any status other than 200 leaves success false without reading the body.
			int httpResponseCode = urlConnection.getResponseCode();
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				String responseStr = new String(readStream(is));
				is.close();
				JSONObject jsonObject = new JSONObject(responseStr);
				// getBoolean throws when "result" is absent or not boolean, which the catch below
				// turns into false.
				boolean commitSuccess = jsonObject.getBoolean("result");
				if (commitSuccess) {
					Log.i(TAG, "save user feedback success!");
					success = true;
				}

			}
		} catch (Exception e) {
			// Covers bad URLs, IO failures and unparsable replies alike; the caller sees only
			// false.
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the connection even after an exception.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return success;
	}

	/**
	 * Joins the response lines without separators, reading with the platform default charset. On
	 * an IOException it returns the text read so far, which may be empty.
	 */
	static String readStream(InputStream is) {
		InputStreamReader isr;
		String result = "";
		try {
			String line = "";
			isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				result += line;
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		return result;
	}

}
