/*
 * Connects the ad module to the host plugin framework. It holds static ad settings: the
 * interstitial frame size derived from the screen scale, cache folder paths under
 * SDCardUtil.JALNOREN_PATH, and a buffer pool size. It forwards requests, playback, availability
 * checks, data lookups and banner handling to the BBADSystem singleton, and banner removal also
 * goes to HaoyeADSystem. The AD_FRAME_* values stay 0 until onCreate runs, so anything sizing a
 * view from them depends on that call having happened first. Static helpers build layout params
 * for six banner alignments and detach an ad view from whatever holds it.
 */
package com.jalnoren.bbmodule.plugin.babybusad;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.haoye.HaoyeADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.plugins.Plugin;
import com.jalnoren.utils.SDCardUtil;

/**
 * AD模块插件
 *
 */
public class PluginJalnorenAd extends Plugin{
	
	/**
	 * Evaluated during class initialization, before the _APPKEY folder paths below, which read
	 * this value.
	 */
	public static String AD_APPKEY = App.get().getPackageName();
	
	// 插屏广告窗口宽高的缩放比例
	public static float SCALE_AD = 0.8f;

	// 插屏广告窗口宽
	public static int AD_FRAME_WIDTH = 0;
	// 插屏广告窗口高
	public static int AD_FRAME_HEIGHT = 0;
	// 插屏广告窗口宽的百分之一
	public static int AD_FRAME_WIDTH_UNIT = 0;
	// 插屏广告窗口高的百分之一
	public static int AD_FRAME_HEIGHT_UNIT = 0;
	
	//广告信息缓存池大小
	public static int AD_BUFFER_POOL_SIZE = 10;
	
	/**
	 * 广告缓存文件夹路径定义
	 */
	
	public static final String AD_FOLDER = SDCardUtil.JALNOREN_PATH + "ads/";
	/**
	 * Each type folder is AD_FOLDER plus one subfolder name, ending in a slash so a file name can
	 * be appended directly.
	 */
	public static final String AD_FOLDER_STARTUP = SDCardUtil.JALNOREN_PATH + "ads/startup/";
	public static final String AD_FOLDER_SHUTDOWN = SDCardUtil.JALNOREN_PATH + "ads/shutdown/";
	public static final String AD_FOLDER_INFIX = SDCardUtil.JALNOREN_PATH + "ads/infix/";
	public static final String AD_FOLDER_INSIDE1 = SDCardUtil.JALNOREN_PATH + "ads/inside1/";
	public static final String AD_FOLDER_INSIDE2 = SDCardUtil.JALNOREN_PATH + "ads/inside2/";
	public static final String AD_FOLDER_INSIDE3 = SDCardUtil.JALNOREN_PATH + "ads/inside3/";
	public static final String AD_FOLDER_BANNER = SDCardUtil.JALNOREN_PATH + "ads/banner/";
	public static final String AD_FOLDER_VIDEO = SDCardUtil.JALNOREN_PATH + "ads/video/";
	public static final String AD_FOLDER_TRANSITION = SDCardUtil.JALNOREN_PATH + "ads/transition/";
	public static final String AD_FOLDER_PAUSE = SDCardUtil.JALNOREN_PATH + "ads/pause/";
	public static final String AD_FOLDER_PUSH = SDCardUtil.JALNOREN_PATH + "ads/push/";
	
	/**
	 * These paths are built once, when the class is initialized, from AD_APPKEY as initialized
	 * above. A later assignment to AD_APPKEY does not change any of these strings.
	 */
	public static final String AD_FOLDER_STARTUP_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/startup/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_SHUTDOWN_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/shutdown/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_INFIX_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/infix/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_INSIDE1_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/inside1/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_INSIDE2_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/inside2/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_INSIDE3_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/inside3/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_BANNER_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/banner/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_VIDEO_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/video/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_TRANSITION_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/transition/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_PAUSE_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/pause/" + AD_APPKEY + "/";
	public static final String AD_FOLDER_PUSH_APPKEY = SDCardUtil.JALNOREN_PATH + "ads/push/" + AD_APPKEY + "/";

	/**
	 * 获取apk包名作为前缀
	 */
	public PluginJalnorenAd() {
		AD_APPKEY= App.get().getPackageName();
	}

	/**
	 * 播放指定类型的广告
	 * @param adsystemtype 
	 */
	public void playADSystem(Integer adsystemtype){
		BBADSystem.get().playAD(adsystemtype);
	}
	
	
	/**
	 * 是否有指定类型的可用广告
	 */
	public Boolean hasAd(Integer adsystemtype){
		return BBADSystem.get().hasAd(adsystemtype);
	}
	
	/**
	 * 获取指定类型的广告数据
	 */
	public String getADData(Integer adsystemtype){
		return BBADSystem.get().getADData(adsystemtype);
	}
	
	/**
	 * 广告统计（空实现）
	 */
	public void adStatic(String exposureUrl, Integer ops){
		
	}
	
	/**
	 * 关闭时的广告统计（空实现）
	 */
	public void adStatic4Shutdown(String exposureUrl, Long clicktime, Integer ops){
		
	}
	
	
	/**
	 * 请求指定类型的广告列表
	 */
	public void requestADByType(Integer adsystemtype){
		BBADSystem.get().requestAdListing(adsystemtype);
	}
	
	/**
	 * 添加Banner广告
	 */
	public void addBannerAd(Integer type){
		BBADSystem.get().addBannerAd(type);
	}
	
	/**
	 * 移除Banner广告
	 */
	public void removeBannerAd(){
		// Removes the banner from both ad systems, so a banner is cleared whichever of them placed
		// it.
		BBADSystem.get().removeBBBanner();
		HaoyeADSystem.getInstance().removeBanner();
	}
	
	/**
	 * Banner广告对齐位置的类，含有各个对齐位置的常量
	 *
	 */
	private static class ADLayout{
		/**
		 * These keys are the only values the two params builders below recognise.
		 */
		public static int TOP_LEFT = 1;
		public static int TOP_CENTER = 2;
		public static int TOP_RIGHT = 3;
		public static int BOTTOM_LEFT = 4;
		public static int BOTTOM_CENTER = 5;
		public static int BOTTOM_RIGHT = 6;
	}
	
	/**
	 * 获取Banner的窗口Frame的参数对象
	 */
	public static FrameLayout.LayoutParams getADLayoutParams(Integer marginKey){
		
		// Stays null when marginKey matches none of the six ADLayout keys, so callers receive null
		// for an unknown key. marginKey is unboxed for each comparison, so a null key throws
		// NullPointerException.
		FrameLayout.LayoutParams params = null;
		if (marginKey == ADLayout.TOP_LEFT){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (marginKey == ADLayout.TOP_CENTER){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		} else if (marginKey == ADLayout.TOP_RIGHT){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		} else if (marginKey == ADLayout.BOTTOM_LEFT){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (marginKey == ADLayout.BOTTOM_CENTER){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		} else if (marginKey == ADLayout.BOTTOM_RIGHT){
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		
		return params;
	}
	
	/**
	 * 使用WindowManager添加BannerView的参数对象
	 */
	public static WindowManager.LayoutParams getWindowManagerADLayoutParams(Integer marginKey){
		// marginKey must be one of the six ADLayout keys; otherwise params stays null and the
		// flags assignment below throws NullPointerException.
		WindowManager.LayoutParams params = null;
		if (marginKey == ADLayout.TOP_LEFT){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (marginKey == ADLayout.TOP_CENTER){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		} else if (marginKey == ADLayout.TOP_RIGHT){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		} else if (marginKey == ADLayout.BOTTOM_LEFT){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (marginKey == ADLayout.BOTTOM_CENTER){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		} else if (marginKey == ADLayout.BOTTOM_RIGHT){
			params = new WindowManager.LayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		}
		
		/**
		 * FLAG_LAYOUT_NO_LIMITS：允许窗口扩展到屏幕之外。
		 * FLAG_NOT_FOCUSABLE：不获取焦点。
		 * FLAG_NOT_TOUCH_MODAL：不将触屏传递到本窗口外的其他事件处理。
		 * 
		 */
		
		params.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			        |   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			        |   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		// With WRAP_CONTENT the window takes the size of the banner view, and gravity alone
		// decides its corner or edge.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		return params;
	}
	
	/**
	 * 移除广告视图：有相机插件时广告直接加在WindowManager上，否则加在界面中
	 */
	public static void removeADView(Activity activity, View adView){
		// A view inside a layout has a ViewGroup parent. A view added through the WindowManager
		// does not, so that case goes to the activity's WindowManager.
		if (adView.getParent() instanceof ViewGroup) {
			((ViewGroup) adView.getParent()).removeView(adView);
		} else {
			activity.getWindowManager().removeView(adView);
		}
	}
	
	@Override
	public void onCreate(){
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	
		// The base-to-screen scale is applied to the base size, then SCALE_AD. For example, with
		// base 1280x720 and scale 1.0, the frame is (int)(1280*0.8)=1024 by (int)(720*0.8)=576.
		float scale = App.get().scaleValue(App.get().baseWidth, App.get().baseHeight, App.get().screenWidth, App.get().screenHight);
		AD_FRAME_WIDTH = (int)(App.get().baseWidth * scale * SCALE_AD);
		AD_FRAME_HEIGHT = (int)(App.get().baseHeight * scale * SCALE_AD);
		
		// Integer division gives one hundredth of the frame, truncated: 1024/100=10 and 576/100=5.
		// A frame smaller than 100 px gives a unit of 0.
		AD_FRAME_WIDTH_UNIT = AD_FRAME_WIDTH / 100;
		AD_FRAME_HEIGHT_UNIT = AD_FRAME_HEIGHT / 100;
	}
	
	
	@Override
	public void onFinish(){
		
	}
	
	@Override
	public void onDestory(){

	}

	@Override
	public void onPause(){
	}

	@Override
	public void onResume(){
	}

	@Override
	public void onStop() {

	}

	public void startUp(){
		String adControl = App.get().getJalnorenAdControl();
		// Only the exact string "0" disables ads. A null or any other value still starts the ad
		// system.
		if(!"0".equals(adControl)){
			// Any exception from BBADSystem startup is printed and swallowed, so this call never
			// throws.
			try {
			BBADSystem.get().startUp();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}
	
}
