package com.lenovo.lsf.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class UpgradeTools {

	public static String MD5(String str) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Upgrade", e.getMessage());
		}
		md.update(str.getBytes());
		byte[] b = md.digest();
		StringBuilder buf = new StringBuilder();
		for (byte aB : b) {
			if ((aB & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Long.toString(aB & 0xff, 16));
		}
		return buf.toString().substring(8, 24);
	}
	
	public static void closeActivity(Context context, boolean self) {
        if (self && (context instanceof Activity)) {
            ((Activity) context).finish();
        }
    }

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.toString()
				.replace('_', '-');
	}

	public static String getPackageName(Context context, String filePath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				filePath, PackageManager.GET_ACTIVITIES);
		if (info != null) {
			return info.applicationInfo.packageName;
		}
		return null;
	}
	
	public static String getPublicKey(byte[] signature) {
		String publicKey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream in = new ByteArrayInputStream(signature);
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(in);
			publicKey = ((RSAPublicKey) cert.getPublicKey()).getModulus().toString(16);
			Log.d("TRACK", publicKey);
		} catch (CertificateException e) {
			Log.d("Upgrade",e.getMessage());
		}
		return publicKey;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
		    return telManager.getSimOperator();
		}

		return "";
	}

	/**
	 * The address a fixed server URL is pointed at by the "server_address" setting (key: the URL),
	 * else the URL itself.
	 */
	public static String getServerUrl(Context context, String url) {
		return context.getSharedPreferences("server_address", Context.MODE_PRIVATE).getString(url, url);
	}

	public static File getStorageDirectory() {
		if (isMounted()) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
