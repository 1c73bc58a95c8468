/*
 * Sends a fixed GET request for a device apply call to a local HTTP server on port 9090 and prints
 * the result of one read of the reply. The activity's bind button runs it on a new thread, since
 * Android rejects network I/O on the main thread.
 */
package com.lenovo.ms.deviceserver.unittest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 申请绑定 */
class ApplyDeviceRunnable implements Runnable {
	final DeviceServerActivity activity;
	
	ApplyDeviceRunnable(DeviceServerActivity a)
	{
		activity = a;
	}
	
	@Override
	public void run() {
		try {
			String requesturl
			= "http://127.0.0.1:9090/v1/device/apply?deviceid=11111&srcappid=2222&dstappid=3333&servicetype=44444&account=5555";
			URL url = new URL(requesturl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			int responseCode=conn.getResponseCode();
			DeviceServerActivity.LOG.d("result code:"+responseCode);

			conn.connect();

			InputStream is = null;
			try {
				is = conn.getInputStream();
				byte[] fileInfoBytes = new byte[100*1024];
				int length = is.read(fileInfoBytes);
				String result = new String(fileInfoBytes, 0, length);
				System.out.println(result);
			} finally {
				// The stream is closed and the connection released even when reading throws; any
				// exception is caught and printed below.
				if (is != null) {
					is.close();
				}
				conn.disconnect();
			}
		} catch (Exception e) {
			System.out.print("ee:"+e.getMessage());
		}
	}
}
