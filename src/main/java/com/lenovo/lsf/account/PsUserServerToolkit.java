/*
 * Ensures the device holds push account credentials, using a file lock so concurrent processes do
 * not register at the same time. registerAccount returns 0 at once when a pid and password are
 * already stored. Otherwise it opens a lock file under the chosen package's files directory, takes
 * an exclusive lock and checks again for a stored user name. It then calls
 * PsUserServerRequest.registerAccount and stores the returned pid and password. The lock is
 * released on each return after it is taken and on a RuntimeException.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.List;

public class PsUserServerToolkit {

	private static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
	private static final String PUSH_ENGINE = "com.lenovo.lsf";
	private static final String TAG = "RK_PUSHSDK";

	/**
	 * Picks the package whose files directory holds the lock file: the push-setting package when
	 * it is installed, else the push engine package.
	 */
	private static String getPackageName(Context context) {
		boolean pushSettingInstalled = false;
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo packageInfo : packages) {
			String packageName = packageInfo.packageName;
			if (packageName.equals("com.lenovo.leos.pushsetting")) {
				pushSettingInstalled = true;
				continue;
			}
			if (packageName.equals("com.lenovo.leos.pushsetting")) {
				pushSettingInstalled = false;
				continue;
			}
		}
		if (pushSettingInstalled) {
			return "com.lenovo.leos.pushsetting";
		}
		return "com.lenovo.lsf";
	}

	/**
	 * synchronized only serializes threads within this process; the file lock below covers other
	 * processes.
	 */
	public static synchronized int registerAccount(Context context) {
		if ((Build.DISPLAY != null) && (Build.DISPLAY.startsWith("A2107"))) {
			Intent intent = new Intent("android.action.lenovo.GET_SN");
			context.sendBroadcast(intent);
		}
		String valString = PsPushUserData.getPidAndPwd(context, 0);
		if ((valString == null) || ("".equals(valString.trim()))) {
			if (PsLogUtil.getDebugLevel(context) > 0){
				Log.i(TAG, "registerAccount(): Enter register account.");
			}
			String packageName = getPackageName(context);
			String flagPath = "/data/data/" + packageName + "/files/";
			// Creates the lock file on first use and restricts the directory to mode 700 and the
			// file to 600 through chmod.
			if (!new File(flagPath + "uss.lck").exists()) {
				new File(flagPath).mkdirs();
				File file = new File(flagPath + "uss.lck");
				try {
					file.createNewFile();
					runResult("chmod 700 /data/data/"
							+ packageName + "/files");
					runResult("chmod 600 " + flagPath + "uss.lck");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The lock file serializes registration across processes.
			RandomAccessFile accessFile = null;
			FileChannel channel = null;
			FileLock lock = null;
			try {
				accessFile = new RandomAccessFile("/data/data/"
						+ packageName + "/files/uss.lck", "rw");
				channel = accessFile.getChannel();
				// Blocks until no other process holds the lock.
				lock = channel.lock();
				if (PsLogUtil.getDebugLevel(context) > 0){
					Log.i(TAG, "registerAccount(): get file lock.");
				}
			} catch (FileNotFoundException e1) {
				if (PsLogUtil.getDebugLevel(context) > 0){
					Log.i(TAG, "registerAccount(): FileNotFoundException failure.");
				}
				e1.printStackTrace();
				// 210 is returned when the lock file cannot be opened or locked.
				return 210;
			} catch (IOException e) {
				if (PsLogUtil.getDebugLevel(context) > 0){
					Log.i(TAG, "registerAccount(): IOException failure.");
				}
				e.printStackTrace();
				if (accessFile != null) {
					try {
						accessFile.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				return 210;
			}

			// Checked again under the lock because another process may have completed registration
			// while this one waited.
			String userName = PsPushUserData.getValue(context, "PushUser",
					"UserName");
			if ((userName != null) && (!userName.equalsIgnoreCase(""))) {
				releaseLock(lock, channel, accessFile);
				if (PsLogUtil.getDebugLevel(context) > 0){
					Log.i(TAG, "registerAccount(): Leave register account.");
				}
				return 0;
			}
			try {
			String registerInfo = PsUserServerRequest.registerAccount(context);
			if (registerInfo.substring(0, 3).equalsIgnoreCase("USS")) {
				releaseLock(lock, channel, accessFile);
				if (PsLogUtil.getDebugLevel(context) > 0){
					Log.i(TAG, "registerAccount(): Leave register account.");
				}
				// Error strings such as "USS-0500" become the number after the five-character
				// prefix, here 500.
				return Integer.valueOf(registerInfo.substring(5));
			}

			String pid = null;
			String pwd = null;
			// The body is read as two key=value pairs joined by "&", in either order, such as
			// "pid=123&password=abc". A first key other than pid is taken as the password. A pid
			// found in the second pair is also stored as UserName.
			String[] data = registerInfo.split("&");
			String[] pairs = data[0].split("=");
			if (pairs[0].equalsIgnoreCase("pid")) {
				pid = pairs[1];
			} else {
				pwd = pairs[1];
			}
			pairs = data[1].split("=");
			if (pairs[0].equalsIgnoreCase("pid")) {
				PsPushUserData.setValue(context, "PushUser", "UserName",
						pairs[1]);
				pid = pairs[1];
			} else {
				pwd = pairs[1];
			}
			PsPushUserData.setPidPassword(context, pid, pwd);
			} catch (RuntimeException e) {
				releaseLock(lock, channel, accessFile);
				throw e;
			}
			releaseLock(lock, channel, accessFile);
			if (PsLogUtil.getDebugLevel(context) > 0){
				Log.i(TAG, "registerAccount(): Leave register account.");
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Does nothing when no lock was taken; otherwise releases it and closes the channel and the
	 * file.
	 */
	private static void releaseLock(FileLock lock, FileChannel channel,
			RandomAccessFile accessFile) {
		if (lock != null) {
			try {
				lock.release();
				channel.close();
				accessFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs a command, joins its standard output lines without separators and returns the trimmed
	 * text. An IOException is logged, and whatever was read so far is returned.
	 */
	private static String runResult(String command) {
		StringBuilder stringBuilder = new StringBuilder();
		Runtime runtime = Runtime.getRuntime();
		String line = null;
		Process process;
		try {
			process = runtime.exec(command);
			InputStream inputStream = process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			try {
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
			} finally {
				bufferedReader.close();
				process.destroy();
			}
		} catch (IOException e) {
			Log.w("SerialUtil", "IOException", e);
		}
		return stringBuilder.toString().trim();
	}
}
