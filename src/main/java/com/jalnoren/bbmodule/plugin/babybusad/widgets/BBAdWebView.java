/*
 * Shows the ad's closing HTML page from storage and turns user actions on it into callbacks.
 * setUrl turns on JavaScript, loads the local file, registers a JsOperation bridge named
 * "activity" and keeps every link inside the WebView. The page calls rePlayAd and openAdUrl to
 * reach the replay and install listeners set by the owner. The first touch while visible opens
 * openurl in a browser with RC_OPEN_BROWSER. onActivityResult with that code tells the host
 * Activity it has resumed, and onResume allows that touch once more.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.umeng.BBUmengAnalytics;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.ReflectUtil;
import com.jalnoren.utils.SDCardUtil;

/**
 * 描述：广告网页视图，加载存储中的广告网页
 */
@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class BBAdWebView extends RelativeLayout {

    private WebView mWebView;// 网页视图

    private IBBAd.OnAdPlayAgainListener mOnAdPlayAgainListener;
    private IBBAd.OnAdInstallAppListener mOnAdInstallAppListener;

    // adID is the label of the Umeng event sent on a touch and on openAdUrl.
    private String adID;
    private String exprosureurl;//曝光地址
    private String openurl;//链接地址
    private int opentype;//打开方式

    public BBAdWebView(Context context) {
        super(context);
        init(context, null, -1);
    }

    public BBAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_web_view", "layout"), this);
        mWebView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_web_view_webview", "id"));
    }

    // Clearing the flag lets the next touch open the browser again after returning from it. The
    // bridge is registered again so the page keeps access to it.
    public void onResume() {
        // 初始化
        openBrowserFlag = false;
        // 注册JS调用
        if (mWebView != null) {
            mWebView.addJavascriptInterface(new JsOperation((Activity) getContext()), "activity");
        }
    }

    public void onPause() {

    }

    public void onDestory() {

    }

    /**
     * 处理回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_OPEN_BROWSER is handled: the host's onResumeByOtherActivity is called by
        // reflection, and any failure is only printed. Other request codes are ignored.
        switch (requestCode) {
            case RC_OPEN_BROWSER:
                try {
                    ReflectUtil.invokeMethod(getContext(), "onResumeByOtherActivity");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setExprosureUrl(String exprosureUrl) {
        exprosureurl = exprosureUrl;
    }

    public void setOpenUrl(String openUrl) {
        openurl = openUrl;
    }

    public void setOpenType(int opentype) {
        this.opentype = opentype;
    }

    // The request code given to App.openBrowser and matched in onActivityResult.
    private final int RC_OPEN_BROWSER = 1;// 打开浏览器
    private final int RC_OPEN_JALNOREN_BROWSER = 2;// 打开宝宝巴士浏览器

    public void setAdID(String adID) {
        this.adID = adID;

    }

    /**
     * 设置广告再播放接口
     *
     * @param listener
     */
    public void setOnAdPlayAgainListener(IBBAd.OnAdPlayAgainListener listener) {
        this.mOnAdPlayAgainListener = listener;
    }

    /**
     * 设置安装广告接口
     *
     * @param listener
     */
    public void setOnAdInstallAppListener(IBBAd.OnAdInstallAppListener listener) {
        this.mOnAdInstallAppListener = listener;
    }

    // url is relative to the SD root. Each call applies the settings, starts the load and installs
    // a new bridge and new clients.
    public void setUrl(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);// 关键点

        // JavaScript is turned on before this load starts, so the page's scripts run on the first
        // load.
        mWebView.loadUrl("file://" + SDCardUtil.getSDPATH() + url);

        // 只添加JS接口
        mWebView.addJavascriptInterface(new JsOperation((Activity) getContext()), "activity");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }

        });

        // 对页面加载状态进行监听
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, http included, is loaded again in this same view. Returning true
                // stops the system from handing the link to another app.
                view.loadUrl(url);// 使当前的WebView进行url跳转，注意这时候仍然在当前的webview中，没有跳出webview
                return true;// 返回true，代表当前的webview处理url，而不是让其他浏览器处理
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 页面开始加载
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完成
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {

                // 证书有任何错误时取消加载
                if (!error.hasError(SslError.SSL_DATE_INVALID) // The date of the certificate is invalid
                        && !error.hasError(SslError.SSL_EXPIRED) // The certificate has expired
                        && !error.hasError(SslError.SSL_IDMISMATCH) // Hostname mismatch
                        && !error.hasError(SslError.SSL_INVALID) // A generic error occurred
                        && !error.hasError(SslError.SSL_NOTYETVALID) // The certificate is not yet valid
                        && !error.hasError(SslError.SSL_UNTRUSTED)) { // The certificate authority is not trusted
                    // Proceeds only when the error has none of the six listed codes; otherwise the
                    // load is cancelled.
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }

        });
    }

    /**
     * 视图显示
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视图隐藏
     */
    public void hide() {
        if (isShowing()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * 视图是否显示
     *
     * @return
     */
    public boolean isShowing() {
        // Visibility gates both touches and bridge calls. A hidden page neither opens the browser
        // nor forwards rePlayAd or openAdUrl.
        return (getVisibility() == View.VISIBLE);
    }

    /**
     * 打开浏览器
     */
    private void openBrowser(String openurl) {
        // Sends the same click event as openAdUrl, then opens the link with RC_OPEN_BROWSER so the
        // result can reach onActivityResult.
        BBUmengAnalytics.get().sendEvent(getContext(), "e87ac27e64644f7da889edbef41d369c", adID);
        App.get().openBrowser((Activity) getContext(), openurl, RC_OPEN_BROWSER);
    }

    // Set by the first touch while visible and cleared only in onResume, so the browser opens once
    // per resume.
    private boolean openBrowserFlag;// 打开浏览器的Flag

    /**
     * 打开浏览器
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs before the event is dispatched, and the touch still goes on to the
        // WebView. A tap on the visible page opens the browser and also acts on whatever it hits;
        // later taps before onResume only reach the page.
        if (!openBrowserFlag && isShowing()) {
            openBrowserFlag = true;
            // 打开浏览器
            openBrowser(openurl);
        }
        return super.dispatchTouchEvent(ev);
    }

    // Its @JavascriptInterface methods are called from page script as activity.rePlayAd() and
    // activity.openAdUrl(). The WebView runs them off the UI thread.
    class JsOperation {

        Activity mActivity;

        public JsOperation(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void rePlayAd() {
            // Ignored while hidden, so a page that stays loaded behind other views cannot start a
            // replay.
            if (isShowing()) {
                if (mOnAdPlayAgainListener != null) {
                    mOnAdPlayAgainListener.onPlay();
                }
            }
        }

        @JavascriptInterface
        public void openAdUrl() {
            if (isShowing()) {
                // Sends the same click event as openBrowser, then calls the install listener,
                // which BBAdView uses to open the current ad's link.
                String key = "e87ac27e64644f7da889edbef41d369c";
                BBUmengAnalytics.get().sendEvent(getContext(), key, adID);
                if (mOnAdInstallAppListener != null) {
                    mOnAdInstallAppListener.onInstall();
                }
            }

        }
    }
}
