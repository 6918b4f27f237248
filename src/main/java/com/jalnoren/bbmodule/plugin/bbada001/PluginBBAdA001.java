/*
 * Ad plugin that hands ad placement to the ThirdPartyAdManager singleton and registers itself as
 * that manager's callback in onCreate. The manager asks for two view types and builds the views
 * through buildAdView01 and buildAdView02. These read keys from the app metadata and restore them
 * by swapping the last two characters. addAd and removeAd post their work to the UI thread, and
 * resume, pause and destroy are forwarded to the manager.
 */
package com.jalnoren.bbmodule.plugin.bbada001;

import android.content.Intent;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.managers.ThirdPartyAdManager;
import com.jalnoren.plugins.Plugin;
import com.jalnoren.utils.StringUtil;
import com.baidu.appx.BDBannerAd;
import com.baidu.mobads.AdView;

/**
 * 广告插件
 */
public class PluginBBAdA001 extends Plugin implements ThirdPartyAdManager.BBAdCallback {

	private static boolean isFirstPlayGame = true;

	public PluginBBAdA001() {
	}

	/**
	 * 广告添加规则
	 * @param layout
	 */
	public void addAd(final Integer layout) {
		// Posted to the UI thread because the manager adds views to the window, which Android
		// allows only from that thread.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ThirdPartyAdManager.get().addAd(layout);
			}
		});
	}

	public void removeAd() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ThirdPartyAdManager.get().removeAd();
            }
        });
	}

	@Override
	public int getAdView01Type() {
		return ThirdPartyAdManager.BBADType.BAIDUAPPX;
	}

	@Override
	public int getAdView02Type() {
		return ThirdPartyAdManager.BBADType.BAIDUAD;
	}

	@Override
	public View buildAdView01() {
		String apk_key = App.get().METADATA.getString("and_baiduappx_apikey");
		String ad_id = App.get().METADATA.getString("and_baiduappx_adld");

		// The metadata stores each value with its last two characters swapped; swapping again
		// restores it, e.g. "abdc" becomes "abcd".
		apk_key=StringUtil.swapLastTwoChars(apk_key);
		ad_id=StringUtil.swapLastTwoChars(ad_id);

		BDBannerAd bdBannerAdView = new BDBannerAd(mActivity, apk_key, ad_id);
		bdBannerAdView.setAdSize(0);
		return bdBannerAdView;
	}

	@Override
	public View buildAdView02() {
		String adspaceid = App.get().METADATA.getString("and_baiduad_app_space_id");
		String mtajkey = App.get().METADATA.getString("BaiduMobAd_APP_ID");

		// The space id also has a leading character that is dropped before the swap, e.g. "x12354"
		// becomes "12354" and then "12345". An empty value throws StringIndexOutOfBoundsException
		// here.
		adspaceid = adspaceid.substring(1, adspaceid.length());
		adspaceid=StringUtil.swapLastTwoChars(adspaceid);
		mtajkey=StringUtil.swapLastTwoChars(mtajkey);

		AdView adViewBaidu = new AdView(mActivity, adspaceid);
		AdView.setAppSid(mActivity, mtajkey);
		return adViewBaidu;
	}

	@Override
	public void onCreate() {
		// Must run before addAd, removeAd or the lifecycle forwards, since those all go to the
		// manager set up here.
		ThirdPartyAdManager.get().init(mActivity, this, ThirdPartyAdManager.BBADChannel.BAIDU, 1000);
	}

	@Override
	public void onResume() {
		if (!isFirstPlayGame) {
			isFirstPlayGame = false;
		}
		ThirdPartyAdManager.get().onResume();
	}

	@Override
	public void onPause() {
		ThirdPartyAdManager.get().onPause();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onDestory() {
		ThirdPartyAdManager.get().onDestory();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
