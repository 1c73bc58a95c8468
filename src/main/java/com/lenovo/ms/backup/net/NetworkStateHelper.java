/*
 * Classifies the current connection from ConnectivityManager's active network, reached through
 * AppConstant's application context, which must be set first. No active network, or an unavailable
 * one, gives NOTHING; TYPE_MOBILE gives MOBILE; every other type, such as Ethernet, gives WIFI.
 */
package com.lenovo.ms.backup.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.ms.backup.core.AppConstant;

/**
 * 网络状态帮助类
 * 
 */
public class NetworkStateHelper {

	/**
	 * 表明网络类型的常量
	 */
	public enum NetworkType {
		/**
		 * 没有网络
		 */
		NOTHING,
		/**
		 * 移动网络
		 */
		MOBILE,
		/**
		 * WIFI网络
		 */
		WIFI
	};

	public static NetworkType getNetworkType() {
		NetworkType type = NetworkType.NOTHING;
		ConnectivityManager cmManager = (ConnectivityManager) AppConstant
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cmManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = NetworkType.MOBILE;
			} else {
				type = NetworkType.WIFI;
			}
		}
		return type;
	}

}
