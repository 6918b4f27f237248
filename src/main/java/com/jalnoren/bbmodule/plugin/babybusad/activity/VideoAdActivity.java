/*
 * Shows one ad in a BBAdView centred over a 60%-opaque black overlay, configured from intent
 * extras. The view is sized by the frame computed in PluginJalnorenAd.onCreate. In onCreate the
 * activity registers itself with BBADSystem. It then forwards its pause, resume, destroy,
 * activity-result and back-press events to the ad view.
 */
package com.jalnoren.bbmodule.plugin.babybusad.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.widgets.BBAdView;
import com.jalnoren.utils.BBResources;
import com.jalnoren.widgets.BBActivity;

/**
 * 视频广告
 *
 */
@SuppressLint("NewApi")
public class VideoAdActivity extends BBActivity{
	
	private RelativeLayout mRootLayout;
	private BBAdView mBBAdView;
	
	private static String receiveAction = "";
	/**
	 * Set in onPause, so onResume resumes the ad view only after a pause and not on the first
	 * resume.
	 */
	private boolean isFromOnPause;
	
	private int opentype;
	private String adId;
	private String detailurl;
	private String exprosureurl;
	private String openurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		BBADSystem.get().registerVideoAdActivity(this);
	}

	@Override
	public View initContentView(){

		//获取从外界传入的参数
		adId = getIntent().getStringExtra("adid");
		detailurl = getIntent().getStringExtra("detailurl");
		exprosureurl = getIntent().getStringExtra("exprosureurl");
		openurl = getIntent().getStringExtra("openurl");
		// opentype falls back to -1 when the intent carries no "opentype" extra.
		opentype = getIntent().getIntExtra("opentype", -1);
		
		//半透明黑色背景
		mRootLayout = new RelativeLayout(this);
		RelativeLayout backgroundLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 
				RelativeLayout.LayoutParams.MATCH_PARENT);
		backgroundLayout.setBackgroundColor(Color.BLACK);
		backgroundLayout.setAlpha(0.6f);
		mRootLayout.addView(backgroundLayout, backgroundLayoutParams);
	
		//居中的广告视图
		mBBAdView = new BBAdView(VideoAdActivity.this);
		mBBAdView.setAdID(adId);
		mBBAdView.setUrl(detailurl);
		mBBAdView.setExprosureUrl(exprosureurl);
		mBBAdView.setOpenUrl(openurl);
		mBBAdView.setOpenType(opentype);
		// The ad view uses the frame size computed in PluginJalnorenAd.onCreate. If that has not
		// run yet, both dimensions are 0.
		RelativeLayout.LayoutParams mBBAdViewParams = new RelativeLayout.LayoutParams(
				PluginJalnorenAd.AD_FRAME_WIDTH, 
				PluginJalnorenAd.AD_FRAME_HEIGHT);
		mBBAdViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mRootLayout.addView(mBBAdView, mBBAdViewParams);

		return mRootLayout;
	}
	
	/**
	 * 获取广告视图
	 */
	public BBAdView getBBAdView(){
		return mBBAdView;
	}

	@Override
	protected void onResume() {
		
		// Resumes the ad view only when this activity was paused before and receiveAction is not
		// the screen-off action. The flag is cleared so that each pause allows one resume.
		if (!Intent.ACTION_SCREEN_OFF.equals(receiveAction) && isFromOnPause){
			
			isFromOnPause = false;
			
			mBBAdView.onResume();
			
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		
		// The ad view is paused before super.onPause, and the flag is set so the next onResume
		// resumes it.
		mBBAdView.onPause();
		
		isFromOnPause = true;
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		
		mBBAdView.onDestory();
		
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		mBBAdView.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		
		mBBAdView.onBackPressed();
		
		// The activity finishes after the ad view has handled the back press. The fade animations
		// are looked up by resource name.
		finish();
		
		//添加关闭动画
		overridePendingTransition(
			BBResources.getIdentifier(this, "fade_in" , "anim"), 
			BBResources.getIdentifier(this, "fade_out", "anim"));
	}

}
