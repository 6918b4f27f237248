/*
 * Screen and device values read from the App context: dp-to-pixel conversion, density, model name,
 * Wi-Fi MAC address, physical screen diagonal and the connection type from HaoyeApi.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeApi;

/**
 * 界面与设备信息工具
 */
public class UIUtil {

	public static int dip2Px(float dip) {
		// Adding 0.5 before truncation rounds the result. For example, 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dip * getDevicePixelRatio() + 0.5f);
	}

	public static String getDeviceMacAddress() {
		// Any failure, such as a missing service, yields an empty string.
		try {
			return ((WifiManager) App.get().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 屏幕对角线尺寸（英寸）
	 */
	public static String getScreenSize() {
		DisplayMetrics dm = App.get().getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches per side, and the diagonal follows from
		// Pythagoras. For example, 3 by 4 inches gives "5.0", formatted with one decimal in the
		// default locale.
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		return String.format("%.1f", Math.sqrt(width * width + height * height));
	}

	public static float getDevicePixelRatio() {
		return App.get().getResources().getDisplayMetrics().density;
	}

	/**
	 * 联网方式：2 Wi-Fi，5 移动网络，0 未知
	 */
	public static String getConnectType() {
		return HaoyeApi.getCt(App.get().mainActivity);
	}
}
