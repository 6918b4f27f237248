/*
 * Shows an HTML startup ad inside a WebView stacked over the current Activity. The constructor
 * inflates the layout and sizes its containers by screen orientation. Callers then call setUrl,
 * which also derives requestId, and setActivity before loadAd. On success the listener configures
 * the WebView, loads the first HTML string, exposes JsOperation to page script as "bbad" and
 * attaches this view to the Activity's content. requestId and requestUrl are shared by the
 * request, the analytics event and the script bridge, and addAdSuccess records whether the view
 * was attached.
 */
package com.jalnoren.bbmodule.plugin.babybusad.haoye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.umeng.BBUmengAnalytics;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.UIUtil;

import java.util.List;

/**
 * h5广告view
 */
@SuppressLint("NewApi")
public class HaoyeStartupAdview extends RelativeLayout {

    private WebView mWebView;
    /**
     * Containers looked up from the inflated layout by name; setAdSize replaces their layout
     * params.
     */
    private LinearLayout bb_html_adview_frame, bb_html_adview_frame_01,
            bb_html_adview_content_02, bb_html_adview_content_02_top,
            bb_html_adview_content_02_bottom, bb_html_adview_frame_03;
    private Activity act;
    /**
     * Stays empty until setUrl; if loadAd runs first, the request goes out with an empty URL and
     * id.
     */
    private String requestId = "";
    private String requestUrl = "";
    /**
     * Only addAdView sets this, and only when it actually attaches the view.
     */
    private boolean addAdSuccess = false;
    private Context mContext;

    public HaoyeStartupAdview(Context context) {
        super(context);
        init(context, null, -1);
    }

    public HaoyeStartupAdview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HaoyeStartupAdview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        // Inflating with this as root attaches the children, so the findViewById calls below must
        // come after it; ids are resolved by name at runtime through BBResources.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_html_adview", "layout"), this);
        mWebView = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_webview", "id"));
        bb_html_adview_frame = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_frame", "id"));
        bb_html_adview_frame_01 = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_frame_01", "id"));
        bb_html_adview_content_02 = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_content_02", "id"));
        bb_html_adview_content_02_top = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_content_02_top", "id"));
        bb_html_adview_content_02_bottom = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_content_02_bottom", "id"));
        bb_html_adview_frame_03 = findViewById(BBResources.getIdentifier(getContext(), "bb_html_adview_frame_03", "id"));

        // Runs last because it sets params on every field found above; a lookup that returned null
        // would make it throw.
        setAdSize();
    }

    /**
     * show and hide do nothing when the view is already in the requested state.
     */
    public void show() {
        if (isShowing())
            return;
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (!isShowing())
            return;
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Same flag as isAddAdSuccess: true only once addAdView has attached the view.
     */
    public boolean isRequestSunccess() {
        return addAdSuccess;
    }

    /**
     * 动态给webview和webview的子容器设置大小
     */
    private void setAdSize() {
        String frameWork = App.get().METADATA.getString("FRAME_WORK");
        RelativeLayout.LayoutParams paramsFrame = null;
        android.widget.LinearLayout.LayoutParams paramsFrame01, paramsContent02, paramsFrame03;
        // Landscape splits the frame left to right. frame_01 and frame_03 get zero width and zero
        // weight, so they collapse and content_02, with weight 1, takes the whole width.
        if (!App.get().isScreenVertical) {
            // 左右布局
            bb_html_adview_frame.setOrientation(LinearLayout.HORIZONTAL);
            paramsFrame = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            paramsFrame01 = new android.widget.LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT);
            paramsFrame01.weight = 0;
            paramsContent02 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            paramsContent02.weight = 1;
            paramsFrame03 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            paramsFrame03.weight = 0;
        } else {
            // 上下布局
            bb_html_adview_frame.setOrientation(LinearLayout.VERTICAL);
            paramsFrame = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            paramsFrame01 = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            paramsFrame01.weight = 0;
            paramsContent02 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            paramsContent02.weight = 1;
            paramsFrame03 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            paramsFrame03.weight = 0;
        }
        if (frameWork.equals("3D")) {
            paramsFrame01.weight = 0;
            paramsContent02.weight = 1;
            paramsFrame03.weight = 0;
        }
        // Inside content_02 the top and bottom share the height 5:1; for a 600px content area the
        // top gets 500px and the bottom 100px.
        bb_html_adview_content_02.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramsContent02Top = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        paramsContent02Top.weight = 5;
        LinearLayout.LayoutParams paramsContent02Bottom = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        paramsContent02Bottom.weight = 1;
        LinearLayout.LayoutParams paramsWebView = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        bb_html_adview_frame.setLayoutParams(paramsFrame);
        bb_html_adview_frame_01.setLayoutParams(paramsFrame01);
        bb_html_adview_content_02.setLayoutParams(paramsContent02);
        bb_html_adview_content_02_top.setLayoutParams(paramsContent02Top);
        bb_html_adview_content_02_bottom.setLayoutParams(paramsContent02Bottom);
        bb_html_adview_frame_03.setLayoutParams(paramsFrame03);
        mWebView.setLayoutParams(paramsWebView);
    }

    public void loadAd() {
        // The context must be an Activity or this cast throws ClassCastException. setUrl must
        // already have been called so the URL and id are filled in.
        HaoyeAdRequest.getInstance().buildHaoye((Activity) mContext, requestUrl, requestId, mOnHaoyeGetAllHtmlSucessListener);
    }

    private IHaoyeAd.onHaoyeGetAllHtmlSucessListener mOnHaoyeGetAllHtmlSucessListener = new IHaoyeAd.onHaoyeGetAllHtmlSucessListener() {

        @Override
        public void onError() {

        }

        @Override
        public void onSuccess(List<String> htmlList) {
            // A null or empty list does nothing, so the view stays detached and addAdSuccess stays
            // false.
            if (null != htmlList && htmlList.size() > 0) {
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                // Page script can call the annotated JsOperation methods through the global name
                // "bbad", for example bbad.getOS().
                mWebView.addJavascriptInterface(new JsOperation((Activity) mContext), "bbad");
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Only the first HTML string is shown, loaded with a null base URL, and the rest
                // of the list is ignored.
                mWebView.loadDataWithBaseURL(null, htmlList.get(0), "text/html", "utf-8", null);
                mWebView.clearCache(true);
                mWebView.destroyDrawingCache();
                // The view is attached as soon as loading starts, without waiting for the page to
                // finish.
                addAdView();
                // Reports the display as an analytics event, with requestId as the event value.
                BBUmengAnalytics.get().sendEvent(mContext, "a8681ea418c24f32895dae63e9dd614f", requestId);
            }
        }
    };

    public boolean isAddAdSuccess() {
        return addAdSuccess;
    }

    public void addAdView() {
        // 如果没有去除开屏广告，才展示
        if (!HaoyeADSystem.getInstance().isRemoveStartUp()) {
            act.addContentView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            addAdSuccess = true;
        }
    }

    public void setUrl(String url) {
        requestUrl = url;
        // The id is parsed at once, so a URL without the expected markers throws here rather than
        // at load time.
        setRequestId(getIdFromUrl(url));
    }

    private void setRequestId(String id) {
        requestId = id;
    }

    public void setActivity(Activity activity) {
        act = activity;
    }

    private String getIdFromUrl(String url) {
        // Takes the text between "&_m=" and "&_rt=", splits it on "_" and returns the third piece;
        // for "x&_m=a_b_c_d&_rt=9" that gives "c". A URL lacking "&_m=" or with fewer than three
        // pieces throws ArrayIndexOutOfBoundsException.
        String[] arrayId = url.split("&_rt=")[0].split("&_m=")[1].split("_");
        return arrayId[2];
    }

    /**
     * Bridge object handed to the WebView. Its getters read App, UIUtil and the outer view's
     * current requestId and requestUrl at call time, so every value is fresh on each script call.
     */
    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public String getDeviceType() {
            String deviceType = "2";
            // 2：手机， 3：Pad
            if (App.get().isTablet()) {
                deviceType = "3";
            }
            return deviceType;
        }

        @JavascriptInterface
        public String getCarrier() {
            return App.get().getCarrier();
        }

        @JavascriptInterface
        public String getMobileMake() {
            return App.get().getDeviceVendor();
        }

        @JavascriptInterface
        public String getOS() {
            return "android";
        }

        @JavascriptInterface
        public String getOSVersion() {
            return App.get().getDeviceOperationVersion();
        }

        @JavascriptInterface
        public String getHardwareVersion() {
            return UIUtil.getDeviceModel();
        }

        @JavascriptInterface
        public String getScreenSize() {
            return UIUtil.getScreenSize();
        }

        @JavascriptInterface
        public String getScreenHeight() {
            // The numeric screen values are returned as decimal strings, since each bridge method
            // here returns a String.
            return App.get().screenHight + "";
        }

        @JavascriptInterface
        public String getScreenWidth() {
            return App.get().screenWidth + "";
        }

        @JavascriptInterface
        public String getDevicePixelRatio() {
            return UIUtil.getDevicePixelRatio() + "";
        }

        @JavascriptInterface
        public String getConnectType() {
            return UIUtil.getConnectType();
        }

        /**
         * Returns App's UUID under the name the page expects.
         */
        @JavascriptInterface
        public String getIDFA() {
            return App.get().getUUID();
        }

        @JavascriptInterface
        public String getRequestID() {
            return requestId;
        }

        @JavascriptInterface
        public String getRequestURL() {
            return requestUrl;
        }
    }

    /**
     * Compile-time constants, so they can be read as HaoyeStartupAdview.BBAdSize.BANNER without an
     * instance, even though the class is an inner class.
     */
    public class BBAdSize {
        /**
         * 悬浮广告
         */
        public static final int BANNER = 1;

        /**
         * 开屏广告
         */
        public static final int STARTUP = 2;

        /**
         * 闭屏广告
         */
        public static final int SHUTDOWN = 3;
    }

}
