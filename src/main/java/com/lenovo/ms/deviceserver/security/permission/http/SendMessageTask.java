/*
 * Runnable queued by HttpClientHelper.sendAsync. On the helper's worker thread, it logs the url
 * and message, then POSTs the message to the url through executePostLogged. IO and protocol errors
 * are printed and dropped.
 */
package com.lenovo.ms.deviceserver.security.permission.http;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

class SendMessageTask implements Runnable {
	private final String url;
	private final String message;
	final HttpClientHelper helper;

	SendMessageTask(HttpClientHelper helper, String url, String message) {
		this.helper = helper;
		this.url = url;
		this.message = message;
	}

	@Override
	public void run() {
		try {
		    HttpClientHelper.LOG.d("sendMessage url = " + url + " msg = "
                    + message);
			helper.executePostLogged(new HttpGet(url), message);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
