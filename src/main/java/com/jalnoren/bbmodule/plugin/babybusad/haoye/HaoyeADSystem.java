/*
 * Keeps at most one startup ad view and one banner ad view for a stored activity, creating,
 * loading and removing them on that activity's UI thread. startUp must come first, because every
 * other method dereferences the activity. The two removal flags record that a view was taken down.
 * The banner view reads isRemoveBanner before attaching itself, so a removal that happens while
 * its ad is still loading prevents the later attach.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;

public class HaoyeADSystem {
	
	private Activity activity = null;
	private HaoyeStartupAdview mStartupAdview;
	private HaoyeBannerAdview mBannerAdview;
	
	private boolean removeStartUpAd = false;
	private boolean removeBannerAd = false;
	
	/**
	 * Bound to the Looper of the thread that first builds the instance; each message it receives
	 * is the five-second startup timeout.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			removeStartup();
		};
	};
	
	private HaoyeADSystem(){}
	
	/**
	 * 单例模式
	 * @return
	 */
	public static synchronized HaoyeADSystem getInstance(){
		return HaoyeADSystemHolder.INSTANCE;
	}
	
	/**
	 * 设置Activity
	 * @param act
	 */
	public void startUp(Activity act){
		activity = act;
	};
	
	/**
	 * 添加开机广告
	 */
	public void addStartup(final String url){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check makes repeated calls do nothing until removeStartup clears the
				// field.
				if(mStartupAdview == null){
					removeStartUpAd = false;
					mStartupAdview = new HaoyeStartupAdview(activity);
					mStartupAdview.setUrl(url);
					mStartupAdview.setActivity(activity);
					mStartupAdview.loadAd();
				}
			}
		});
		
		// Queued even when no new view was created, so every call adds another removal five
		// seconds later.
		mHandler.sendMessageDelayed(new Message(), 5000);//5秒后取消显示
	};
	
	/**
	 * 取消显示开机广告
	 */
	public void removeStartup(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only a view that reported a successful attach is detached; a view that never
				// reached the screen is simply dropped.
				if (mStartupAdview != null && mStartupAdview.isAddAdSuccess()) {
					((ViewGroup) mStartupAdview.getParent()).removeView(mStartupAdview);
				}
				mStartupAdview = null;
				removeStartUpAd = true;
			}
		});
	}
	
	/**
	 * 显示横幅广告
	 */
	public void addBanner(final Integer layout){
		// The URL is read on the calling thread before posting; a null or empty URL means no
		// banner is created.
		final String url = BBADSystem.get().getADData4WebSource();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mBannerAdview == null && url != null && !"".equals(url)){
					removeBannerAd = false;
					mBannerAdview = new HaoyeBannerAdview(activity);
					mBannerAdview.setParams(url, activity, layout);
					mBannerAdview.loadAd();
				}
			}
		});
	}
	
	/**
	 * 取消显示横幅广告
	 */
	public void removeBanner(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBannerAdview != null && mBannerAdview.isAddAdSuccess()) {
					// Detaching goes through PluginJalnorenAd because the banner may sit either in
					// a WindowManager window or in the content view.
					PluginJalnorenAd.removeADView(activity, mBannerAdview);
				}
				mBannerAdview = null;
				removeBannerAd = true;
			}
		});
	}
	
	public boolean isRemoveStartUp(){
		return removeStartUpAd;
	}
	
	public boolean isRemoveBanner(){
		return removeBannerAd;
	}
	
	private static class HaoyeADSystemHolder{
		private static final HaoyeADSystem INSTANCE = new HaoyeADSystem();
	}
}
