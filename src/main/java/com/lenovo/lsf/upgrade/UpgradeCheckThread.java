package com.lenovo.lsf.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lsf.common.Device;
import com.lenovo.lsf.upgrade.vo.Apk;
import com.lenovo.lsf.upgrade.vo.Apks;
import com.lenovo.lsf.upgrade.vo.Update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 检测升级线程
 */
public class UpgradeCheckThread extends Thread {

	final Context mContext;
	 // 指定后台服务器名
    private final static String UPDATE_SERVER = "https://updates.example/upgrade/1.0/update";
	private static final String TAG = "UpgradeCheckThread";
	
	private int retryTimes = 0;

	public UpgradeCheckThread(Context context) {
		mContext = context;
	}
	
    // 获取版本信息
	private Apks getApks(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = pm
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iterator = apps.iterator();
		Apk apk = null;
		Apks apks = new Apks();
		while (iterator.hasNext()) {
			PackageInfo packageInfo = iterator.next();
			String packageName = packageInfo.packageName;
			if (packageName.equals(UpgradeManager.Constants.LENOVO_USER)) {
				apk = new Apk();
				apk.setP(UpgradeManager.Constants.LENOVO_USER);
				apk.setV(packageInfo.versionCode);
				apk.setS(UpgradeTools.MD5(UpgradeTools
						.getPublicKey(packageInfo.signatures[0].toByteArray())));
				apk.setL(UpgradeTools.getLanguage(context));
				apks.addApk(apk);

			} else if (packageName.equals(UpgradeManager.Constants.PAYMENT)) {
				apk = new Apk();
				apk.setP(UpgradeManager.Constants.PAYMENT);
				apk.setV(packageInfo.versionCode);
				apk.setS(UpgradeTools.MD5(UpgradeTools
						.getPublicKey(packageInfo.signatures[0].toByteArray())));
				apk.setL(UpgradeTools.getLanguage(context));
				apks.addApk(apk);
			} else if (packageName.equals(UpgradeManager.Constants.PUSH_ENGINE)) {
				apk = new Apk();
				apk.setP(UpgradeManager.Constants.PUSH_ENGINE);
				apk.setV(packageInfo.versionCode);
				apk.setS(UpgradeTools.MD5(UpgradeTools
						.getPublicKey(packageInfo.signatures[0].toByteArray())));
				apk.setL(UpgradeTools.getLanguage(context));
				apks.addApk(apk);
			} else if (packageName.equals(UpgradeManager.Constants.LSF)) {
				apk = new Apk();
				apk.setP(UpgradeManager.Constants.LSF);
				apk.setV(packageInfo.versionCode);
				apk.setS(UpgradeTools.MD5(UpgradeTools
						.getPublicKey(packageInfo.signatures[0].toByteArray())));
				apk.setL(UpgradeTools.getLanguage(context));
				apks.addApk(apk);
			}
		}
		return apks;
	}
	
	private String getPkgInfo(Context context) {
		Apks apks = getApks(context);
		JSONObject jo = new JSONObject();
		try {
			JSONArray ja = new JSONArray();
			if (apks != null && apks.getApks() != null) {
				for (Apk apk : apks.getApks()) {
					JSONObject j = new JSONObject();
					j.put("p", apk.getP());
					j.put("v", apk.getV());
					j.put("s", apk.getS());
					j.put("l", apk.getL());
					ja.put(j);
				}
			} else {
				JSONObject j = new JSONObject();
				j.put("p", UpgradeManager.Constants.LSF);
				j.put("v", 0);
				ja.put(j);
			}
			jo.put("apks", ja);
			jo.put("dv", Build.MANUFACTURER.toLowerCase());
			jo.put("db", Build.BRAND);
			jo.put("dm", Build.MODEL);
			jo.put("os", "android");
			jo.put("ov", Build.VERSION.RELEASE);
			jo.put("ol", Build.VERSION.SDK);
			jo.put("so", UpgradeTools.getSimOperator(context));
			String resolution = null;
			try {
				WindowManager wm = (WindowManager)context.getSystemService("window");
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				resolution = dm.widthPixels + "x" + dm.heightPixels;
			} catch(Exception e) {
			}
			jo.put("r", resolution);
			String dit = "unknow";
			try{
			    dit = Device.getDeviceidType(context);
			    }catch(Exception e){
			        
			    }
			jo.put("dit", dit);
			String di = "unknow";
            try{
                di = Device.getDeviceId(context);
                }catch(Exception e){
                    
                }
			jo.put("di", di);
		} catch (Exception e) {
			Log.e(TAG,String.valueOf(e.getMessage()));
		}
		return jo.toString();
	}


	// 解析Json字符串
	final List<Update> pkgToVO(String json,
			Context context) {
		List<Update> updateList = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			try {
				int interval = jsonObject.getInt("it");
				if(interval > 0 && !(context instanceof Activity)) {
					UpgradeManager.setIntervalDate(context, interval);
					UpgradeManager.setNextUpgradeDate(context);
				}
			} catch(Exception e) {
				//ignore
			}

			JSONArray jsonArray = jsonObject.getJSONArray("update");

			if (jsonArray.length() == 0) {
				return null;
			}
			updateList = new ArrayList<Update>();
			Update vo = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				vo = new Update();
				vo.setUrl(item.getString("url"));
				vo.setDesc(item.getString("desc"));
				updateList.add(vo);
			}
		} catch (JSONException e) {
			Log.d(TAG, "json error");
			updateList = null;
		}
		return updateList;
	}

	private void sendMsg(String json) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("value", json);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	public String getUpgradeBody(String urlStr, String body) {
		StringBuilder builder = new StringBuilder();
		InputStream stream = null;
		InputStreamReader reader = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// 设置请求参数
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(30000);
			connection.setDoOutput(true);
			// 提交参数
			OutputStreamWriter osw = new OutputStreamWriter(connection
					.getOutputStream());
			osw.write(body);
			osw.close();
			Log.v(TAG, urlStr + "|" + body);
			int responseCode = connection.getResponseCode();
			String contentType = connection.getContentType();
			// 读取返回内容
			if (responseCode == 200
					&& contentType.equals("application/json;charset=UTF-8")) {
				stream = connection.getInputStream();
				reader = new InputStreamReader(stream, "UTF8");
				BufferedReader bufReader = new BufferedReader(reader);
				String nextLine;
				while ((nextLine = bufReader.readLine()) != null) {
					builder.append(nextLine);
				}
				stream.close();
				reader.close();
			}
		} catch (Exception e) {
			Log.d("Upgrade", String.valueOf(e.getMessage()));
			if (retryTimes < 3) {
				retryTimes++;
				return getUpgradeBody(urlStr, body);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignored) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return builder.toString();
	}

	@Override
	public void run() {
		try{
			Log.d(TAG, "upgrade run");
			String json = getUpgradeBody(UpgradeTools.getServerUrl(mContext, UPDATE_SERVER),getPkgInfo(mContext));
			if (json == null || json.length() == 0){
				return;
			}
			sendMsg(json);
		} catch(Exception e){
			Log.e(TAG, "UpgradeCheckThread Handler error "+e);
		}
	}

    
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				String json = (String) bundle.getSerializable("value");
				if (json != null) {
					List<Update> updates = pkgToVO(json, mContext);
					if (updates != null) {
						UpgradeDownloadThread us = new UpgradeDownloadThread(
								mContext, updates,
								new UpgradeDownloadThread.CallBack() {
									@Override
									public void onFinish() {
									}
								});
						us.start();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "UpgradeCheckThread Handler error " + e);
			}
		}
	};

}
