/*
 * Stand-in for the cloud transfer library libcup.so (native, absent; it would load on one CPU
 * architecture only): plain Java with the one call the app makes, cupDownloadFileUrl, which really
 * downloads the URL it is given to the local path and reports progress to the callback in the
 * order the app's callback reads it (total size, bytes so far, state: 1 while transferring, 0 when
 * done, below 0 on failure); a callback answer of -1 cancels. The first commit's CupService, which
 * declares the native methods, stays out of the build (pom exclude com/lenovo/cup/CupService.java);
 * this file sits in a folder of its own so that exclude does not catch it too.
 */
package com.lenovo.cup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CupService {

	public FileTransferResult cupDownloadFileUrl(
			String clientID,
			String bucketObject,
			String localPath,
			int timeout_s,
			CupCallback cb) {
		FileTransferResult result = new FileTransferResult();
		result.url = bucketObject;
		long current = 0;
		long total = -1;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(bucketObject).openConnection();
			connection.setConnectTimeout(timeout_s * 1000);
			connection.setReadTimeout(timeout_s * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(localPath);
			try {
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
					out.write(buffer, 0, n);
					current += n;
					if (cb != null && cb.onProgressTransfer(total, current, 1) == -1) {
						result.ret = -1;
						return result;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cb != null) {
				cb.onProgressTransfer(current, current, 0);
			}
			result.ret = 0;
		} catch (IOException e) {
			if (cb != null) {
				cb.onProgressTransfer(total, current, -1);
			}
			result.ret = -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
