/*
 * Application singleton that holds global state. onCreate publishes the instance for App.get() and
 * loads the manifest meta-data into METADATA. The other methods answer device queries such as
 * identifiers, carrier, location and screen class. App.get() returns null until onCreate has run,
 * and METADATA stays an empty Bundle when the package declares no meta-data.
 */
package com.jalnoren.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalnoren.utils.KeyChainUtil;

import java.util.UUID;

/**
 * 应用入口，保存全局信息
 */
public class App extends Application {

	private static App instance;

	public Activity mainActivity;
	public Bundle METADATA = new Bundle();
	public boolean debug;

	public int baseWidth;
	public int baseHeight;
	public int screenWidth;
	public int screenHight;
	public boolean isScreenVertical;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set in onCreate, so App.get() works anywhere once the framework has created the
		// application.
		instance = this;
		debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares none. Keeping the empty Bundle makes
			// lookups return null instead of throwing.
			if (metaData != null) {
				METADATA = metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设计尺寸到屏幕的缩放比例（取较小者）
	 */
	public float scaleValue(float bw, float bh, float sw, float sh) {
		// Takes the smaller ratio so the design fits both ways. A 1280x720 design on a 1920x1200
		// screen gives min(1.5, 1.667) = 1.5.
		return Math.min(sw / bw, sh / bh);
	}

	/**
	 * 广告开关，"0"为关闭
	 */
	public String getJalnorenAdControl() {
		// Uses get rather than getString because a numeric meta-data value is stored as an
		// Integer; toString turns 0 into "0".
		Object value = METADATA.get("JALNOREN_AD_CONTROL");
		return value == null ? null : value.toString();
	}

	public String getIMEI() {
		try {
			String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// Any failure, including a SecurityException when the permission is missing, returns
			// "", so callers never get null.
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public String getAndroidID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean isTablet() {
		// Screens in the LARGE or XLARGE size class count as tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public String getCarrier() {
		return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	public String getDeviceOperationVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceVendor() {
		return Build.MANUFACTURER;
	}

	/**
	 * 随机生成并保存的设备标识
	 */
	public String getUUID() {
		// Generated once and stored through KeyChainUtil, so later calls return the same value. An
		// empty stored value counts as missing.
		String uuid = KeyChainUtil.get().getKeyChain("uuid");
		if (uuid == null || "".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			KeyChainUtil.get().setKeyChain("uuid", uuid);
		}
		return uuid;
	}

	public String getLat() {
		Location location = getLastLocation();
		return location == null ? "" : String.valueOf(location.getLatitude());
	}

	public String getLon() {
		Location location = getLastLocation();
		return location == null ? "" : String.valueOf(location.getLongitude());
	}

	private Location getLastLocation() {
		try {
			// Returns null when no network fix is cached or the call throws; getLat and getLon
			// turn that into "".
			return ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return null;
		}
	}

	public void openBrowser(Activity activity, String url, int requestCode) {
		// The result comes back to activity's onActivityResult with the given requestCode.
		activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
	}
}
