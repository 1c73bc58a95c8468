package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.push.util.PushWakeLock;
import com.lenovo.lsf.upgrade.vo.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpgradeDownloadThread extends Thread {

	private static final String TAG = "UpgradeDownloadThread";
	public static final String APP_INSTALL_INTENT_SERVICE_WAKE_LOCK = "APP_INSTALL_INTENT_SERVICE_WAKE_LOCK";
	private final CallBack mCallBack;
	private final Context mContext;
	private final List<Update> mUpdates;
	private boolean isVisable = false;
	AppInstall appInstall;
	

	public UpgradeDownloadThread(Context context, String url, boolean isVisable, AppInstall appInstall) { 
		mContext = context;
		this.isVisable = isVisable;
		this.appInstall = appInstall;
		//build list of apks that need to be downloaded
		mUpdates = new ArrayList<Update>();
		Update update = new Update();
		update.setUrl(url);
		mUpdates.add(update);
		mCallBack = new CallBack() {
			@Override
			public void onFinish() {
			}
		};
		if (this.isVisable){
		    Toast.makeText(mContext, "下载中，请稍后...", Toast.LENGTH_SHORT).show();
		}
	}

	public UpgradeDownloadThread(Context context, List<Update> updates,
			CallBack callBack) {
		mContext = context;
		mUpdates = updates;
		mCallBack = callBack;
	}

	/**
	 * Opens the file for appending, creating it if needed; null on failure.
	 */
	public static FileOutputStream getFileOutputStream(File file) {
		FileOutputStream fileoutputstream = null;
		try {
			if (file != null) {
				if (!file.exists()) {
					file.createNewFile();
				}
				fileoutputstream = new FileOutputStream(file, true);
			}
		} catch (Exception e) {
			Log.e("UpgradeDown", "init stream failed", e);
		}
		return fileoutputstream;
	}

	/**
	 * Download all updates, then notify the callback
	 * @param context
	 * @param updates
	 */
	void downloadApk(Context context, List<Update> updates) {
		for (Update update : updates) {
			String url = update.getUrl();
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			File directory = UpgradeTools.getStorageDirectory();
			boolean isMounted = false;
			String endPath;
			if (directory != null) {
				isMounted = true;
				endPath = directory.getAbsolutePath();
			} else {
				endPath = context.getFilesDir().getAbsolutePath();
			}
			update.setDesc(endPath);
			File file = new File(endPath + "/" + fileName);
			HttpURLConnection connection = null;
			InputStream in = null;
			FileOutputStream out = null;
			int downloadSize = 0;
			if (file.exists()) {
				downloadSize = (int) file.length(); // sdcard缓存文件中已存在大小
			}
			try {
				Log.v(TAG, "upgrade begin dowload...");
				URL myURL = new URL(url);
				connection = (HttpURLConnection) myURL.openConnection();
				connection.setConnectTimeout(30000);
				if (downloadSize != 0) {
					connection.setRequestProperty("RANGE", "bytes=" + downloadSize + "-"); // 断点续传
				}
				int responseCode = connection.getResponseCode();
				if (responseCode == 200 || responseCode == 206) {
					in = connection.getInputStream();// 获取下载内容流
					if (isMounted) {
						File file_new = new File(directory, fileName);
						out = getFileOutputStream(file_new);
					} else {
						out = context
								.openFileOutput(fileName, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
					}
					int data = 0;
					byte[] buffer = new byte[1024];
					while ((data = in.read(buffer)) != -1) {
						out.write(buffer, 0, data);
					}
				} else {
					Log.v(TAG, "response code is:" + responseCode);
					out = null;
					in = null;
				}
			} catch (Exception e) {
				Log.v(TAG, String.valueOf(e.getMessage()));
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		if (mCallBack != null) {
			mCallBack.onFinish();
		}
	}

	@Override
	public void run() {
		PushWakeLock.acquire(mContext,APP_INSTALL_INTENT_SERVICE_WAKE_LOCK, 180);
		try {
		    Log.i(TAG, "upgrade downloadApk");
		    downloadApk(mContext, mUpdates);
			if (isVisable) {
				UpgradeInstall.getInstance(mContext, appInstall).install(mUpdates);
			} else {
				UpgradeInstall.getInstance(mContext, appInstall).installApk(mUpdates);
			}
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        } finally {
        	PushWakeLock.release(mContext, APP_INSTALL_INTENT_SERVICE_WAKE_LOCK);
        }
	}
	
	/**
	 * Callback
	 */
	public interface CallBack {
		public void onFinish();
	}
}
