/*
 * Shows a full-screen ad inside a frame: first a loading screen, then the video, then a closing
 * web page. init inflates the child views, sets the same margins on every content view and wires
 * the listeners. When loading succeeds the video starts. When the video ends, the web page
 * replaces it and the host Activity finishes 2000 ms later. The frame's close button finishes it
 * at once. Play time and the completion, click and view flags are shared by these callbacks and
 * sent to BBADSystem on close, replay or install. The host must forward its lifecycle calls here,
 * and its Context must be an Activity.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADSystem;
import com.jalnoren.bbmodule.plugin.babybusad.logic.BBADUnitData;
import com.jalnoren.managers.BBPluginManager;
import com.jalnoren.umeng.BBUmengAnalytics;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.DateUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.ReflectUtil;
import com.jalnoren.utils.SDCardUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 描述：宝宝巴士广告视图（包含加载、视频播放、网页播放、进度显示、背景边框等视图）
 */
public class BBAdView extends RelativeLayout {

    public static final String TAG = "com.jalnoren.bbmodule.plugin.baiduad2.widgets.BBAdView";

    private BBAdLoadingView mBBAdLoadingView;// 广告加载视图
    private BBAdVideoView mBBAdVideoView;// 广告视频播放视图
    private BBAdWebView mBBAdWebView;// 广告网页播放视图
    private BBAdProgressView mBBAdProgressView;// 广告进度显示视图

    private BBAdFrameView mBBAdFrameView;// 边框

    private String mUrl;
    private String adID;
    private boolean isCompleted;// 是否播放完成（视频播完时为true）
    private boolean isClicked;// 是否点击了按钮（下载）
    private boolean isViewed;// 是否已观看
    /**
     * Both times are in milliseconds and are overwritten on every countdown tick. They stay 0
     * until the first tick, which is why the Umeng duration is only sent when currentTime > 0.
     */
    private long totalTime;// 广告总时长（毫秒）
    private long currentTime;// 广告播放时长（毫秒）
    /**
     * Holds JSON array text of URLs, parsed in sendExprosureUrl. It is also given to the video
     * view at once, and to the web view when the video completes.
     */
    private String exprosureurl;//曝光上报地址
    private String openurl;//链接上报地址
    private int opentype;//打开方式

    /**
     * 广告结束后的延时处理句柄
     */
    private Handler mHandler = new Handler() {
        // Any message finishes the host Activity with fade animations. It is posted 2000 ms after
        // the video completes and removed when a replay starts, so the finish can be cancelled
        // until it fires.
        @Override
        public void handleMessage(Message msg) {
            // The cast fails with ClassCastException if this view was created with a Context that
            // is not an Activity.
            Activity act = (Activity) getContext();
            act.finish();
            act.overridePendingTransition(BBResources.getIdentifier(act, "fade_in", "anim"), BBResources.getIdentifier(act, "fade_out", "anim"));
        }
    };

    public BBAdView(Context context) {
        super(context);
        init(context, null, -1);
    }

    public BBAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Resets what handleDataADfromType reports for the next ad. isViewed is not reset here, so
     * once a close or replay sets it, it stays true.
     */
    private void initUploadData() {
        totalTime = 0;
        currentTime = 0;
        isCompleted = false;// 是否播放完成
        isClicked = false;// 是否点击了按钮
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // 初始化上传数据变量
        initUploadData();

        // Resources are looked up by name at runtime, so the layout and all five view IDs must
        // exist under exactly these names.
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_view", "layout"), this);
        mBBAdLoadingView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_loading_view", "id"));
        mBBAdVideoView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_video_view", "id"));
        mBBAdWebView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_web_view", "id"));
        mBBAdProgressView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_progress_view", "id"));
        mBBAdFrameView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_frame_view", "id"));
        // 加载、视频、网页播放视图不覆盖边框
        int top = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 3;
        // Three frame width units on the top, left and right, and fourteen height units at the
        // bottom, keep the content inside the border. For example, with a width unit of 10 and a
        // height unit of 5, the insets are 30, 30, 30 and 70.
        int left = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 3;
        int right = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 3;
        int bottom = PluginJalnorenAd.AD_FRAME_HEIGHT_UNIT * 14;
        // 广告加载进度视图
        RelativeLayout.LayoutParams paramsLoadingView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsLoadingView.leftMargin = left;
        paramsLoadingView.rightMargin = right;
        paramsLoadingView.topMargin = top;
        paramsLoadingView.bottomMargin = bottom;
        mBBAdLoadingView.setLayoutParams(paramsLoadingView);
        // 广告视频播放视图
        RelativeLayout.LayoutParams paramsVideoView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsVideoView.leftMargin = left;
        paramsVideoView.rightMargin = right;
        paramsVideoView.topMargin = top;
        paramsVideoView.bottomMargin = bottom;
        mBBAdVideoView.setLayoutParams(paramsVideoView);
        // 广告网页播放视图
        RelativeLayout.LayoutParams paramsWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsWebView.leftMargin = left;
        paramsWebView.rightMargin = right;
        paramsWebView.topMargin = top;
        paramsWebView.bottomMargin = bottom;
        mBBAdWebView.setLayoutParams(paramsWebView);
        // 广告进度显示视图
        RelativeLayout.LayoutParams paramsProgressView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsProgressView.leftMargin = left;
        paramsProgressView.rightMargin = right;
        paramsProgressView.topMargin = top;
        paramsProgressView.bottomMargin = bottom;
        mBBAdProgressView.setLayoutParams(paramsProgressView);

        // Loading reports progress and, on success, starts the video. The video reports countdown
        // ticks and completion. The web page reports replay and install. The frame reports close.
        mBBAdLoadingView.setOnAdLoadingSuccessListener(mOnAdLoadingSuccessListener);
        mBBAdLoadingView.setOnAdLoadingErrorListener(mOnAdLoadingErrorListener);
        mBBAdLoadingView.setOnAdVideodLoadingListener(mOnAdLoadingListener);

        mBBAdVideoView.setOnVideoPlaySuccessListener(mOnVideoPlaySuccessListener);
        mBBAdVideoView.setOnVideoPlayErrorListener(mOnVideoPlayErrorListener);
        mBBAdVideoView.setOnVideoCountDownListener(mOnVideoCountDownListener);

        mBBAdWebView.setOnAdPlayAgainListener(mOnAdPlayAgainListener);
        mBBAdWebView.setOnAdInstallAppListener(mOnAdInstallAppListener);

        mBBAdFrameView.setOnAdCloseListener(mOnAdCloseListener);

        // Start state: the frame is shown and the loading view is left as inflated. Video, web and
        // progress stay hidden until the loading callbacks reveal them.
        mBBAdFrameView.show();
        mBBAdVideoView.hide();
        mBBAdWebView.hide();
        mBBAdProgressView.hide();
    }

    /**
     * 恢复资源
     */
    public void onResume() {
        // On resume, the web view clears its one-time browser flag and registers its JavaScript
        // bridge again.
        mBBAdVideoView.onResume();
        mBBAdWebView.onResume();
    }

    /**
     * 暂停资源
     */
    public void onPause() {
        // 广告暂停
        BBADSystem.get().pauseAD(BBADSystem.TYPE_VIDEO);
        mBBAdVideoView.onPause();
        mBBAdWebView.onPause();
    }

    /**
     * 销毁资源
     */
    public void onDestory() {
        // 停止广告
        BBADSystem.get().stopAD(BBADSystem.TYPE_VIDEO);
        mBBAdVideoView.onDestory();
        mBBAdWebView.onDestory();
    }

    /**
     * 处理回调结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理回调结果
        mBBAdWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears the click flag and reports the seconds watched, truncated; for example, currentTime
     * 7500 ms sends 7. It neither finishes the Activity nor uploads ad data through BBADSystem.
     */
    public void onBackPressed() {
        isClicked = false;// 点击返回无下载功能
        // Umeng统计
        if (currentTime > 0) {
            BBUmengAnalytics.get().sendDuration(getContext(), "f106ed35bae946b7b2eb6c93b8df84c5", adID, (int) (currentTime / 1000.0f));
        }
    }

    /**
     * The children are found once in init, so the null checks only cover a failed lookup. adID is
     * given to the web view again when the video completes.
     */
    public void setAdID(String adID) {
        this.adID = adID;
        if (mBBAdLoadingView != null) {
            mBBAdLoadingView.setAdId(adID);
        }
        if (mBBAdVideoView != null) {
            mBBAdVideoView.setAdID(adID);
        }
        if (mBBAdWebView != null) {
            mBBAdWebView.setAdID(adID);
        }
    }

    /**
     * Only the loading view gets this URL. The web view is later given a path to a file on storage
     * instead.
     */
    public void setUrl(String url) {
        mUrl = url;
        if (mBBAdLoadingView != null) {
            mBBAdLoadingView.setUrl(mUrl);
        }
    }

    /**
     * Passed to the video view now; the web view only gets it when the video completes, so it must
     * be set before then.
     */
    public void setExprosureUrl(String exprosureUrl){
        exprosureurl = exprosureUrl;
        if (mBBAdVideoView != null){
            mBBAdVideoView.setExprosureUrl(exprosureurl);
        }
    }

    /**
     * Same as the exposure URL: stored here and copied into the web view when the video completes.
     */
    public void setOpenUrl(String openUrl){
        openurl = openUrl;
        if (mBBAdVideoView != null){
            mBBAdVideoView.setOpenUrl(openurl);
        }
    }

    public void setOpenType(int opentype){
        this.opentype = opentype;
        if (mBBAdVideoView != null){
            mBBAdVideoView.setOpenType(this.opentype);
        }
    }

    /**
     * Sends one POST for each non-empty string in the JSON array and ignores every response and
     * error. For example, ["u1","","u2"] sends two requests. A null or empty value does nothing.
     * Text that is not a JSON array throws before any request is sent.
     */
    private void sendExprosureUrl() throws JSONException {
        if (exprosureurl == null || "".equals(exprosureurl)){
            return;
        }

        JSONArray urlsJsonArray = new JSONArray(exprosureurl);
        for (int i = 0; i < urlsJsonArray.length(); i++) {
            String urlStr = urlsJsonArray.getString(i);
            if (urlStr != null && !"".equals(urlStr)){

                NetUtil.get().volleyPost((Activity) getContext(), urlStr, null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String o) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
            }
        }
    }


    /**
     * 广告加载成功
     */
    IBBAd.OnAdLoadingSuccessListener mOnAdLoadingSuccessListener = new IBBAd.OnAdLoadingSuccessListener() {

        // adIdFolder and timestamp find the downloaded files: SD root + AD_FOLDER_VIDEO +
        // adIdFolder/timestamp/mov.mp4. The same pair later finds html/index.html.
        @Override
        public void onSuccess(String adIdFolder, String timestamp) {
            String key = "41398a3c7dc349daa38fd71e14164339";
            // 友盟
            if (!"".equals(adIdFolder)) {
                // replace removes every "a_", not just a leading one, so "a_123" is reported as
                // "123". An empty folder name skips the event.
                String id_adIdFolder = adIdFolder.replace("a_", "");
                BBUmengAnalytics.get().sendEvent(getContext(), key, id_adIdFolder);
            }
            // 隐藏Loading界面
            mBBAdLoadingView.hide();
            // 试图加载完毕以后，才显示预加载信息
            mBBAdProgressView.show();
            // 显示视频视图
            mBBAdVideoView.show();
            // 传递资源文件信息
            mBBAdVideoView.setAdIdFolderAndStamp(adIdFolder, timestamp);
            // 设置视频播放地址
            mBBAdVideoView.setVideoPath(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adIdFolder + "/" + timestamp + "/mov.mp4");
            // 开始视频播放
            mBBAdVideoView.videoStart();
            // 曝光上报
            try {
                // Exposure is reported after playback has started. A bad URL list is only printed
                // and does not stop the video.
                sendExprosureUrl();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 广告加载失败
     */
    IBBAd.OnAdLoadingErrorListener mOnAdLoadingErrorListener = new IBBAd.OnAdLoadingErrorListener() {

        @Override
        public void onError() {

        }
    };

    /**
     * 视频播放成功
     */
    IBBAd.OnVideoPlaySuccessListener mOnVideoPlaySuccessListener = new IBBAd.OnVideoPlaySuccessListener() {

        // Marks the ad completed and swaps the video for the local page. The stored ad fields are
        // copied into the web view before setUrl loads the page. A finish is then queued for 2000
        // ms later, which onPlay can cancel.
        @Override
        public void onSuccess(String adIdFolder, String timestamp) {
            isCompleted = true;
            // 隐藏视频视图
            mBBAdVideoView.hide();
            // 隐藏下载进度
            mBBAdProgressView.hide();
            // 显示网页视图
            mBBAdWebView.show();
            // 传递资源文件信息
            mBBAdWebView.setAdID(adID);
            mBBAdWebView.setOpenUrl(openurl);
            mBBAdWebView.setExprosureUrl(exprosureurl);
            mBBAdWebView.setOpenType(opentype);
            mBBAdWebView.setUrl(PluginJalnorenAd.AD_FOLDER_VIDEO + adIdFolder + "/" + timestamp + "/html/index.html");
            // 2s后关闭Activity
            mHandler.sendMessageDelayed(new Message(), 2000);
        }
    };

    /**
     * 视频播放失败
     */
    IBBAd.OnVideoPlayErrorListener mOnVideoPlayErrorListener = new IBBAd.OnVideoPlayErrorListener() {

        @Override
        public void onError() {

        }
    };

    /**
     * 视频播放倒计时
     */
    IBBAd.OnVideoCountDownListener mOnVideoCountDownListener = new IBBAd.OnVideoCountDownListener() {

        @Override
        public void countDown(long totalTime, long currentTime) {
            // Stores the latest tick and shows the whole seconds left, truncated. For example,
            // total 15000 and current 9300 leave 5700 ms, which shows as 5.
            BBAdView.this.totalTime = totalTime;
            BBAdView.this.currentTime = currentTime;
            int lesstime = (int) ((BBAdView.this.totalTime - BBAdView.this.currentTime) / 1000);
            // 更新视频倒计时
            mBBAdProgressView.updateVideoCountDown(lesstime);
        }
    };

    /**
     * 广告播放完成
     */
    IBBAd.OnAdCompletionListener mOnAdCompletionListener = new IBBAd.OnAdCompletionListener() {

        @Override
        public void onCompletion() {

        }
    };

    /**
     * 播放广告关闭
     */
    IBBAd.OnAdCloseListener mOnAdCloseListener = new IBBAd.OnAdCloseListener() {

        @Override
        public void onClose() {
            // Closing always counts as viewed, even before the video ends; isCompleted tells
            // whether it finished. The data is uploaded before the Activity finishes, so this
            // close is recorded.
            isClicked = false;
            isViewed = true;
            // Umeng统计
            if (currentTime > 0) {
                // Unlike onBackPressed, the Umeng label adds the current date to adID.
                BBUmengAnalytics.get().sendDuration(getContext(), "f106ed35bae946b7b2eb6c93b8df84c5", adID + "_" + DateUtil.getCurDate(), (int) (currentTime / 1000.0f));
            }
            // 广告数据上传
            BBADSystem.get().handleDataADfromType(BBADSystem.TYPE_VIDEO,
                    totalTime, currentTime, 0, isCompleted, isClicked, isViewed);
            // 关闭广告Activity
            Activity act = (Activity) getContext();
            act.finish();
            act.overridePendingTransition(BBResources.getIdentifier(act, "fade_in", "anim"), BBResources.getIdentifier(act, "fade_out", "anim"));
        }
    };

    /**
     * 视频准备完成
     */
    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

        }
    };

    /**
     * 监听再播放按钮
     */
    IBBAd.OnAdPlayAgainListener mOnAdPlayAgainListener = new IBBAd.OnAdPlayAgainListener() {

        // onPlay is reached through the page's JavaScript bridge. Replay needs Wi-Fi; without it
        // only a toast is shown and the queued finish still fires.
        @Override
        public void onPlay() {
            // 播放广告必须使用Wi-Fi
            if (NetUtil.get().isWiFiActive()) {// Wi-Fi
                // 0.隐藏网页视图，取消2s后关闭Activity
                mBBWebViewHideHandler.sendEmptyMessage(0);
                // A null token removes every pending message, which cancels the queued finish, so
                // the Activity stays open for the next video.
                mHandler.removeCallbacksAndMessages(null);
                // 广告数据上传
                isClicked = false;
                isViewed = true;
                // The finished ad is reported with its own counters before the next ad is
                // requested. initUploadData then clears the counters for that next ad.
                BBADSystem.get().handleDataADfromType(BBADSystem.TYPE_VIDEO,
                        totalTime, currentTime, 0, isCompleted, isClicked, isViewed);
                // 数据初始化
                BBADSystem.get().requestAdListing(BBADSystem.TYPE_VIDEO);
                BBADUnitData option = BBADSystem.get().getNextADDataVideo();
                BBADSystem.get().playNextADDataVideo(option);
                // 初始化
                initUploadData();
            } else {
                Toast.makeText(getContext(), BBResources.getIdentifier(getContext(), "bb_please_turn_on_wifi", "string"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 安装游戏
     */
    IBBAd.OnAdInstallAppListener mOnAdInstallAppListener = new IBBAd.OnAdInstallAppListener() {

        // The link, app key, name, Umeng key and open type are read from BBADSystem's current ad,
        // not from this view's openurl and opentype. With no current ad, it returns after only
        // setting isClicked.
        @Override
        public void onInstall() {
            isClicked = true;
            // 当前广告数据
            BBADUnitData curAD = BBADSystem.get().getUnitDataCurrent();
            if (curAD == null) return;
            String strUrl = curAD.getOpenUrl();
            String appKey = curAD.getAppKey();
            String appName = curAD.getAppName();
            String umKey = curAD.getUmKey();//友盟key
            int isOutSite = curAD.getOpenType();

            // 广告数据上传
            isClicked = true;
            isViewed = false;
            // A click is reported with the current wall-clock time as the fourth argument, where
            // close and replay pass 0; isViewed is false here.
            BBADSystem.get().handleDataADfromType(BBADSystem.TYPE_VIDEO, totalTime,
                    currentTime, System.currentTimeMillis(), isCompleted, isClicked, isViewed);


            try {
                // The web view plugin is found by class name and openLink is called by reflection.
                // If the plugin or method is absent, the exception is only printed.
                ReflectUtil.invokeMethod(BBPluginManager.get().getPlugin("com.jalnoren.bbmodule.plugin.webview.PluginWebView"), "openLink", new Object[]{strUrl, appKey, appName, umKey, isOutSite});
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }
    };

    /**
     * 广告加载中
     */
    IBBAd.OnAdLoadingListener mOnAdLoadingListener = new IBBAd.OnAdLoadingListener() {

        // Called for each progress value. It shows the loading and progress views again every time
        // and passes progress through unchanged.
        @Override
        public void loading(int progress) {
            // 显示广告加载视图
            mBBAdLoadingView.show();
            // 显示广告加载进度
            mBBAdProgressView.show();
            // 更新广告加载进度
            mBBAdProgressView.updateLoadingProgress(progress);
        }
    };
    /**
     * Lets onPlay, which runs on the JavaScript bridge thread, hide the web view on the thread
     * that created this Handler.
     */
    private Handler mBBWebViewHideHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 隐藏网页视图
            mBBAdWebView.hide();
        }
    };


}
