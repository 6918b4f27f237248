/*
 * A RelativeLayout that inflates a banner layout holding a WebView, fixes that WebView at 320×50
 * dp, and requests ad HTML through HaoyeAdRequest using a URL and an id parsed from that URL. When
 * the request returns at least one page, the first page is loaded with JavaScript on and a "bbad"
 * bridge that serves device and request values. The view then attaches itself to the activity.
 * setParams or setUrl must run before loadAd, because loadAd sends requestUrl and requestId as
 * they are at that moment.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.UIUtil;

import java.util.List;

/**
 * 横幅广告
 */
@SuppressLint("NewApi")
public class HaoyeBannerAdview extends RelativeLayout {
	
	private String requestUrl = "";
	
	private Context mContext;
	private WebView mWebView;
	private String requestId = "";
	private Integer layout;
	private Activity act;
	private boolean addAdSuccess = false;
	
	public HaoyeBannerAdview(Context context) {
		super(context);
		// init ignores both attrs and defStyle, so -1 here has no effect.
		init(context, null, -1);
	}
	
	public HaoyeBannerAdview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	public HaoyeBannerAdview(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.mContext = context;
		LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_html_adview_banner", "layout"), this);
		// The inflated layout must contain a view with this id, because setAdSize uses it right
		// away.
		mWebView = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_webview_banner", "id"));
		setAdSize();
	}
	
	/**
	 * 展示广告
	 */
	public void show() {
		if (!isShowing()) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏广告
	 */
	public void hide() {
		if (isShowing()) {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * 广告是否显示
	 * @return 显示true 相反false
	 */
	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}
	
	public boolean isAddAdSuccess(){
		return addAdSuccess;
	}
	
	/**
	 * 设置参数
	 */
	public void setParams(String data, Activity activity, Integer layout){
		this.act = activity;
		this.requestUrl = data;
		setRequestId(getIdFromUrl(data));
		this.layout = layout;
	}
	
	/**
	 * 添加横幅广告到界面
	 */
	public void addAdView(){
		// Checking the removal flag stops a banner that was removed while loading from appearing
		// afterwards.
		if(!HaoyeADSystem.getInstance().isRemoveBanner()){//非移除状态，添加广告
			// When the camera plugin is present, the banner goes into its own WindowManager
			// window; otherwise it is added to the activity's content view.
			if(BBPluginManager.get().checkPluginIsExist("com.jalnoren.bbmodule.plugin.camera.PluginCamera")){
				WindowManager mWindowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.addView(HaoyeBannerAdview.this, PluginJalnorenAd.getWindowManagerADLayoutParams(layout));
			}else{
				act.addContentView(this, PluginJalnorenAd.getADLayoutParams(layout));
			}
			// Set only after an actual attach; HaoyeADSystem.removeBanner relies on it before
			// detaching.
			addAdSuccess = true;
		}
	}
	
	/**
	 * 设置广告大小
	 */
	private void setAdSize() {
		// 320×50 dp is converted to pixels for the current screen density.
		RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(UIUtil.dip2Px(320),UIUtil.dip2Px(50));
		mWebView.setLayoutParams(paramsWebView);
	}
	
	/**
	 * 联网获取广告内容
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled") 
	public void loadAd(){
		// mContext is cast to Activity, so this view must be built with an Activity context.
		HaoyeAdRequest.getInstance().buildHaoye((Activity)mContext, requestUrl, requestId, mOnHaoyeGetAllHtmlSucessListener);
	}
	
	public void setUrl(String data){
		requestUrl = data;
		setRequestId(getIdFromUrl(data));
	}

	private void setRequestId(String data) {
		 requestId = data;
	}
	
	private String getIdFromUrl(String data){
		// For "...&_m=a_b_c&_rt=x", the split on "&_rt=" keeps "...&_m=a_b_c", the split on "&_m="
		// gives "a_b_c", and the third "_" part is "c". If "&_m=" is missing, or there are fewer
		// than three parts, an ArrayIndexOutOfBoundsException is thrown.
		return data.split("&_rt=")[0].split("&_m=")[1].split("_")[2];
	}
	
	private IHaoyeAd.onHaoyeGetAllHtmlSucessListener mOnHaoyeGetAllHtmlSucessListener = new IHaoyeAd.onHaoyeGetAllHtmlSucessListener() {
		@Override
		public void onSuccess(List<String> responseHtmls) {
			// A null or empty list loads nothing, and the view is never attached.
			if (responseHtmls != null && responseHtmls.size() > 0) {
				final WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
		        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		        mWebView.addJavascriptInterface(new JsOperation((Activity) mContext), "bbad");
		    	webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				// 第一个参数baseUrl表示基准的url，用于解析相对路径。
				mWebView.loadDataWithBaseURL(null, responseHtmls.get(0), "text/html", "utf-8", null);
				mWebView.clearCache(true);
				mWebView.destroyDrawingCache();
				// Attached after the load has started, so the view never appears empty before a
				// page exists.
				addAdView();//加载成功后，再显示广告
			}
		}

		@Override
		public void onError() {}
	};
    
	class JsOperation {
		Activity mActivity;
		
        public JsOperation(Activity activity){  
        	mActivity = activity;  
        }

        // @JavascriptInterface目前Android只支持API17及以上版本注解。若某些方法无法注解并导致崩溃，请检查此方法是否标有@JavascriptInterface注解。  
        @JavascriptInterface  
        public  String getDeviceType(){  
        	// Uses the same device codes as HaoyeApi.getDvt: "3" for tablets, "2" otherwise.
        	String type = "2";
        	if(App.get().isTablet()){
        		type = "3";
        	}
            return type;  
        }
        
        @JavascriptInterface  
        public  String getCarrier(){
        	return App.get().getCarrier();  
        }
        
        @JavascriptInterface  
        public  String getMobileMake(){  
        	return App.get().getDeviceVendor();  
        }
        
        @JavascriptInterface  
        public  String getOS(){  
        	return "android";  
        }
        
        @JavascriptInterface  
        public  String getOSVersion(){  
        	return App.get().getDeviceOperationVersion();  
        }
        
        @JavascriptInterface  
        public  String getHardwareVersion(){  
        	return UIUtil.getDeviceModel();  
        }
        
        @JavascriptInterface  
        public  String getScreenSize(){  
        	return UIUtil.getScreenSize();  
        }
        
        @JavascriptInterface  
        public  String getScreenHeight(){  
        	return App.get().screenHight + "";  
        }
        
        @JavascriptInterface  
        public  String getScreenWidth(){  
        	return App.get().screenWidth + "";  
        }
        
        @JavascriptInterface  
        public  String getDevicePixelRatio(){  
        	return UIUtil.getDevicePixelRatio() + "";  
        }
        
        @JavascriptInterface  
        public  String getConnectType(){  
        	return UIUtil.getConnectType();  
        }
        
        @JavascriptInterface  
        public  String getIDFA(){  
        	return App.get().getUUID();  
        }
        
        @JavascriptInterface  
        public  String getRequestID(){  
        	// Returns the id parsed in setParams or setUrl, or "" if neither has run.
        	return requestId;  
        }
        
        @JavascriptInterface  
        public String getRequestURL(){  
        	return requestUrl;  
        }
        
    }
	
	/**
	 * 广告类型
	 */
	public class BBAdSize {
		public static final int BANNER = 1;
        public static final int STARTUP = 2;
        public static final int SHUTDOWN = 3;
	}
	
}
