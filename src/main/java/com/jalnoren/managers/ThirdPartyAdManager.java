/*
 * Shows an ad view supplied by a BBAdCallback after a delay. init stores the activity, the
 * callback and the delay. addAd schedules a main-thread task that builds the view and adds it to
 * the activity's content, using layout params from PluginJalnorenAd. removeAd cancels a pending
 * task and detaches the current view. onPause and onResume hide and show that view, onDestory
 * removes it, and init must run before the task fires.
 */
package com.jalnoren.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;

/**
 * 第三方广告管理：延时显示第三方广告插件提供的广告视图
 */
public class ThirdPartyAdManager {

	/**
	 * 第三方广告插件提供的广告视图
	 */
	public interface BBAdCallback {
		int getAdView01Type();

		int getAdView02Type();

		View buildAdView01();

		View buildAdView02();
	}

	/** 广告视图类型 */
	public static class BBADType {
		public static final int BAIDUAPPX = 1;
		public static final int BAIDUAD = 2;
	}

	/** 广告渠道 */
	public static class BBADChannel {
		public static final int BAIDU = 1;
	}

	private Activity mActivity;
	private BBAdCallback mCallback;
	private int mDelayMillis;
	private View mAdView;
	/**
	 * Bound to the main looper, so the add task runs on the UI thread whichever thread calls
	 * addAd.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only the latest scheduled task is kept, so removeAd can cancel it before it runs.
	 */
	private Runnable mAddRunnable;

	private ThirdPartyAdManager() {
	}

	public static synchronized ThirdPartyAdManager get() {
		return ThirdPartyAdManagerHolder.INSTANCE;
	}

	public void init(Activity activity, BBAdCallback callback, int channel, int delayMillis) {
		mActivity = activity;
		mCallback = callback;
		mDelayMillis = delayMillis;
	}

	/**
	 * delayMillis后在layout位置显示广告：优先buildAdView01()，无法创建时用buildAdView02()
	 */
	public void addAd(final Integer layout) {
		// Removing first means repeated calls never stack views or pending tasks: only the last
		// addAd shows.
		removeAd();
		mAddRunnable = new Runnable() {
			@Override
			public void run() {
				View view = null;
				// An exception from buildAdView01 is treated like a null result, which leads to
				// buildAdView02.
				try {
					view = mCallback.buildAdView01();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (view == null) {
					view = mCallback.buildAdView02();
				}
				mAdView = view;
				mActivity.addContentView(mAdView, PluginJalnorenAd.getADLayoutParams(layout));
			}
		};
		// Example: with a delay of 3000 from init, the view appears three seconds later unless
		// removeAd runs first.
		mHandler.postDelayed(mAddRunnable, mDelayMillis);
	}

	public void removeAd() {
		// Before any addAd the runnable is null, and removeCallbacks then removes nothing.
		mHandler.removeCallbacks(mAddRunnable);
		// The parent check skips a view that was never attached or was already detached.
		if (mAdView != null && mAdView.getParent() != null) {
			((ViewGroup) mAdView.getParent()).removeView(mAdView);
		}
		mAdView = null;
	}

	public void onPause() {
		if (mAdView != null) {
			// GONE rather than INVISIBLE also gives up the view's layout space until onResume.
			mAdView.setVisibility(View.GONE);
		}
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		}
	}

	public void onDestory() {
		removeAd();
	}

	private static class ThirdPartyAdManagerHolder {
		private static final ThirdPartyAdManager INSTANCE = new ThirdPartyAdManager();
	}
}
