/*
 * Shows an HTML ad in a WebView fixed at 320x50 dp, inside a layout resource looked up by name at
 * construction. Callers pass a JSON config, an ad id, the HTML and a layout code to setParams,
 * then call loadAd. loadAd configures the WebView, loads the HTML, exposes JsOperation to page
 * script under the name "activity", and attaches this view to the window. When the page calls
 * openAD, the values parsed from the JSON are handed by reflection to another plugin's openLink,
 * and an analytics event carrying the ad id is sent.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.umeng.BBUmengAnalytics;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.ReflectUtil;
import com.jalnoren.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BBBannerAdview extends RelativeLayout {

    private WebView mWebView;
    private String appName, appKey, appLink,umKey;
    private int openType;
    private String adId = "";
    private String h5Data = "";
    private Context mContext;
    private Activity act;
    private Integer layout;
    private boolean addAdSuccess = false;

    public BBBannerAdview(Context context) {
        super(context);
        init(context, null, -1);
    }

    public BBBannerAdview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBBannerAdview(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs,
                      int defStyle) {
        this.mContext = context;
        // The cast needs an Activity context; any other Context throws ClassCastException here,
        // during construction.
        act = (Activity)mContext;
        LayoutInflater.from(context).inflate(
                BBResources.getIdentifier(getContext(), "bb_html_adview_banner", "layout"),
                this);
        this.mWebView = findViewById(BBResources
                .getIdentifier(getContext(),"bb_html_adview_webview_banner","id"));
        // The WebView gets this fixed size whatever size the container has.
        setAdSize();
    }

    /**
     * Must run before loadAd, because loadAd reads h5Data and addAdView reads layout.
     */
    public void setParams(String data, String adId, String h5Data, Integer layout) {
        setOpenADParams(data);
        this.h5Data = h5Data;
        this.adId = adId;
        this.layout = layout;
    }

    /**
     * getString and getInt throw on a missing key, so parsing stops at the first absent field.
     * Fields after it keep their previous values, which are null or 0 on a first call, and the
     * exception is only printed.
     */
    private void setOpenADParams(String op) {
        try {
            JSONObject mJson = new JSONObject(op);
            this.appName = mJson.getString("appName");
            this.appKey = mJson.getString("appKey");
            this.appLink = mJson.getString("appLink");
            this.umKey = mJson.getString("umKey");
            this.openType = mJson.getInt("openType");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (isShowing()) {
            setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean isAddAdSuccess() {
        return addAdSuccess;
    }

    /**
     * 以广告形式添加View
     */
    public void addAdView() {
        // When the camera plugin is loaded, the banner goes into a separate window through
        // WindowManager instead of the activity's content view. Both branches take their layout
        // params from PluginJalnorenAd for the same layout code.
        if (BBPluginManager.get().checkPluginIsExist("com.jalnoren.bbmodule.plugin.camera.PluginCamera")) {
            WindowManager mWindowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(this, PluginJalnorenAd.getWindowManagerADLayoutParams(layout));
        } else {
            act.addContentView(this, PluginJalnorenAd.getADLayoutParams(layout));
        }
        // Set only if the add call returned without throwing; nothing in this class resets it.
        addAdSuccess = true;
    }

    /**
     * 设置布局大小
     */
    private void setAdSize() {
        LayoutParams paramsWebView = new LayoutParams(UIUtil.dip2Px(320),UIUtil.dip2Px(50));
        mWebView.setLayoutParams(paramsWebView);
    }

    /**
     * 广告类型
     */
    public class BBAdSize {
        public static final int BANNER = 1;
        public static final int STARTUP = 2;
        public static final int SHUTDOWN = 3;

    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadAd() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The HTML comes straight from the h5Data string, with no base URL.
        mWebView.loadDataWithBaseURL(null, h5Data, "text/html", "utf-8", null);
        mWebView.addJavascriptInterface(new JsOperation(act), "activity");
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示 横向滚动条
        mWebView.setVerticalScrollBarEnabled(false);//垂直不显示 纵向滚动条
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // loadAd also attaches the view, so one call both loads and shows the banner.
        addAdView();
    }

    /**
     * Bridge object that page script reaches as window.activity.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void openAD(String url) {
            try {
                ReflectUtil.invokeMethod(BBPluginManager.get().getPlugin("com.jalnoren.bbmodule.plugin.webview.PluginWebView"), "openLink",
                        new Object[]{appLink, appKey, appName, umKey, openType});
                BBUmengAnalytics.get().sendEvent(mActivity, "c2d3325b1f4e463194bacf133b56d165", adId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
