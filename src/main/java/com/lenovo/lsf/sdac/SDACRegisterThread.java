/*
 * Runs one registration pass while holding a partial wake lock. It gathers device data into an
 * SdacInfo. If an IMSI is present and the device is not yet registered, it asks the check server
 * with up to three GETs and, only on the answer "0", sends the registration GET with up to three
 * tries. Separately, it posts an encrypted registration to a second server when push registration
 * is not yet recorded, and that reply can reset a start-time alarm. The check answer is a static
 * field, so any non-empty answer is reused by later runs in the same process. The finally block
 * always resets the handler's registering flag and releases the wake lock.
 */
package com.lenovo.lsf.sdac;

import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.DayPollFlagCleanProxy;
import com.lenovo.lsf.upgrade.UpgradeTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SDACRegisterThread implements Runnable {

	/**
	 * Last answer from the check server, shared by all instances. Null or empty means it is
	 * fetched again on the next run, and only "0" lets the registration GET go out.
	 */
	private static String check = null;
	private static final String SDAC_SERVER = "http://register.example/sdac/1.0/C";
	
	private static final String SDAC_LENOVO_MOBILE_SERVER = "http://203.0.113.10:108/salereg/C";
	
	private Context context;
	
	/**
	 * Interval read from the push server's JSON reply under the key "it". If the reply lacks a
	 * valid value it keeps its previous value, 30 at first, and that value is still stored.
	 */
	private int it = 30;

	public SDACRegisterThread(Context context) {
		this.context = context;
	}

	/**
	 * Sends a GET with 30-second connect and read timeouts and returns the whole body decoded as
	 * UTF-8. Returns null on a non-200 status or on an IOException, which is logged.
	 */
	public String httpConfirm(String urlStr) {
		String confirm = null;
		try {
			// Send HTTP GET Request
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpGet request = new HttpGet(urlStr);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
			httpClient.getConnectionManager();
			// Receive reply
			HttpResponse response = httpClient.execute(request);
			// an error page is no answer: the check is asked again on the next run
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			HttpEntity httpEntity = response.getEntity();
			InputStream is = httpEntity.getContent();

			BufferedInputStream bis = new BufferedInputStream(is);
			// Starts at 50 bytes and grows as the body is read one byte at a time through the
			// buffered stream.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			confirm = EncodingUtils.getString(baf.toByteArray(), HTTP.UTF_8);
			bis.close();
			} finally {
				// Runs on every path, including the early return for a non-200 status, so the
				// client's connections are always released.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
		}
		return confirm;
	}

	/**
	 * Sends a GET with the same 30-second timeouts and returns only the status code, without
	 * reading the body. Returns null when the request throws an IOException.
	 */
	public Integer httpRegister(String urlStr) {
		int resCode = 0;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpGet request = new HttpGet(urlStr);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			try {
			HttpResponse response = httpClient.execute(request);
			resCode = response.getStatusLine().getStatusCode();
			return resCode;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (MalformedURLException e1) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e1.getMessage());
		} catch (IOException e1) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e1.getMessage());
		}
		return null;
	}
	
	/**
	 * POSTs the given bytes and returns 200 only when the reply has status 200 and the exact
	 * content type "text/json;charset=utf-8". Any other status or type, or an IOException, yields
	 * null. On success the "it" value is stored as the start time and the day-poll clean alarm is
	 * rescheduled from it.
	 */
	public Integer httpRegisterSDAC(String urlStr, byte[] content) {
		int resCode = 0;
		HttpURLConnection httpURLConnection = null;
		InputStreamReader isr = null;
		StringBuilder sb = new StringBuilder();
		try {
			URL url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setConnectTimeout(30000);
			httpURLConnection.setReadTimeout(30000);
			httpURLConnection.setDoOutput(true);
			// The length comes from the byte array, so the caller must pass exactly the bytes that
			// are written below.
			httpURLConnection.setRequestProperty("Content-Length",String.valueOf(content.length));
			OutputStream os = httpURLConnection.getOutputStream();
			os.write(content);
			os.flush();
			os.close();
			resCode = httpURLConnection.getResponseCode();
			String contentType = httpURLConnection.getContentType();
			// The content type is compared as a whole string, so a header spaced or cased
			// differently, such as "text/json; charset=UTF-8", is not accepted.
			if(resCode == 200 && "text/json;charset=utf-8".equals(contentType)){
				String line = null;
				isr = new InputStreamReader(httpURLConnection.getInputStream(),"UTF8");
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				isr.close();
				try {
					JSONObject json = new JSONObject(sb.toString());
					// A missing or non-integer "it" throws JSONException, which is swallowed, so
					// the interval already held is stored below.
					it = json.getInt("it");
				} catch (JSONException e) {
				}
				SDACManager.setLsfStartTime(context, it);
				DayPollFlagCleanProxy.setDayPollFlagCleanAlarm(context, SDACManager.getLsfStartTime(context));
				PushLog.log(context, PushLog.LEVEL.INFO,
						"SDACRegisterThread.httpRegisterSDAC", "SDAC Server Response it:"+it);
				return resCode;
			}
		} catch (IOException e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "run", e.getMessage());
		} finally{
			// Closes the reader when an exception skipped the close above.
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {	
				}
			}
			if(httpURLConnection != null){
				httpURLConnection.disconnect();
			}
		}
		return null;
	}

	@Override
	public void run() {
		PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "sdac run");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SDACRegisterThread");
		// Keeps the CPU running through several possible 30-second network waits; the lock is
		// released in the finally block.
		wl.acquire();
		try {
		/**
		 * 获取sdac注册需要的信息
		 */
		SdacInfo sdacInfo = SDACDeviceInfo.getInstance().getSdacInfo(context);
		// Without an IMSI nothing is sent to either server; only the success notice below can
		// still fire from an earlier registration.
		if (sdacInfo.getImsi() != null && sdacInfo.getImsi().length() != 0) {
            if (SDACManager.getRegistered(context)==0) {
                // The check runs only when no answer is cached, so a cached answer other than "0"
                // keeps registration from being sent for the life of the process.
                if(check == null || check.length() == 0) {
                    sdacHttpCheck(sdacInfo);
                }
                if(check != null && check.equals("0")) {
                    sdacHttpRegister(sdacInfo);
                }
            }
			/**
			 * 判断是否已注册sdac推送
			 */
			if (SDACManager.getRegisteredPush() == 0) {
				sdacPushRegister(sdacInfo);
			}
		}
		/**
		 * 如果已注册sdac则通知注册成功，然后重置注册状态
		 */
		if (SDACManager.getRegistered(context) == 1) {
			SDACRegisterHandler.getInstance(context).onSuccessed();
		}
		} finally {
			// Runs even if a request throws, so the handler can start another pass later.
			SDACRegisterHandler.getInstance(context).resetRegistering();
			wl.release();
		}
	}

	/**
	 * Makes up to three check GETs with spaces in the query encoded as %20 and stops early on the
	 * answer "0". The last answer, possibly null, stays in check.
	 */
	void sdacHttpCheck(SdacInfo sdacInfo){
		String server = UpgradeTools.getServerUrl(context, SDAC_LENOVO_MOBILE_SERVER);
		for(int i = 0; i < 3; i++) {
            sdacInfo.setMethod(SdacInfo.METHOD_CHECK);
            check = httpConfirm(server
                    + "?" + sdacInfo.toString().replace(" ", "%20"));
            PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
                    "URL:" + server
                    + "?" + sdacInfo.toString() + " confirm:"
                    + check);
            if(check != null && check.equals("0")){
                break;
            }
        }
	}
	
	/**
	 * Makes up to three registration GETs. A 200 status marks the device registered in SDACManager
	 * and stops the retries; any other status, or null, is logged as a failure.
	 */
	void sdacHttpRegister(SdacInfo sdacInfo){
		String server = UpgradeTools.getServerUrl(context, SDAC_LENOVO_MOBILE_SERVER);
		for (int i = 0; i < 3; i++) {
			sdacInfo.setMethod(SdacInfo.METHOD_REG);
			Integer resCode = httpRegister(server
					+ "?" + sdacInfo.toString().replace(" ", "%20"));
			PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
					"URL:" + server
					+ "?" + sdacInfo.toString() + " resCode:" + resCode);
			if (resCode != null && resCode.intValue() == 200) {
				SDACManager.setRegistered(context);
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
						"register sdac success!");
				break;
			} else {
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
						"register sdac failed!");
			}
		}
	}
	
	/**
	 * Makes one POST whose body is the encrypted text from toSecretString. A 200 records push
	 * registration in the system setting "sdacpush" and in SDACManager. Any exception, including
	 * one from encryption, is logged and leaves the flag unset.
	 */
	void sdacPushRegister(SdacInfo sdacInfo){
		String server = UpgradeTools.getServerUrl(context, SDAC_SERVER);
		try {
			sdacInfo.setMethod(SdacInfo.METHOD_REG);
			Integer resCode = httpRegisterSDAC(
					server,
					sdacInfo.toSecretString().getBytes());
			if (resCode != null && resCode.intValue() == 200) {
				Settings.System.putInt(context.getContentResolver(), "sdacpush", 1);
				SDACManager.setRegisteredPush(1);
				PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
						"register sdac push success!" + 
						"URL:" + server
						+" resCode:"+ resCode);
			}
		} catch (Exception e) {
			PushLog.log(context, PushLog.LEVEL.INFO, "sdac", e.toString());
		}
	}
}
