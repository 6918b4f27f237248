/*
 * Reports whether the Wi-Fi or mobile network is currently connected. A device without that
 * network type, where getNetworkInfo returns null, reports false rather than throwing.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class HaoyeUtility {

	public static boolean isWifiOk(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isCellOk(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}
}
