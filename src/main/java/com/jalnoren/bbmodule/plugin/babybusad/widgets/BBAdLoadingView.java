/*
 * Makes sure an ad's video is on storage before it plays, downloading and unpacking a zip package
 * when needed and reporting progress, success or failure through three listeners. setUrl either
 * reports success at once, when mov.mp4 already exists, or hands the work to a one-shot background
 * thread. That thread checks the folder, downloads ads.zip while a Timer polls its size, unzips
 * it, deletes the zip and trims the oldest ad folder when the pool is full. Results return through
 * mLoadingHandler, so setAdId and all three listeners must be set before setUrl.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalnoren.bbmodule.plugin.babybusad.PluginJalnorenAd;
import com.jalnoren.utils.BBFileUtil;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.SDCardUtil;
import com.jalnoren.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载动画包到内存卡中并进行加载
 */
@SuppressLint("NewApi")
public class BBAdLoadingView extends RelativeLayout {

    /** 下载广告准备前运行 */
    private static final int MSG_LOADING_PREPARED = 0;
    /** 下载广告正在下载中运行 */
    private static final int MSG_LOADING_RUNNING = 1;
    /** 下载广告下载完成后运行 */
    private static final int MSG_LOADING_COMPLETED = 2;
    /** 下载广告时出现异常 */
    private static final int MSG_LOADING_ERROR = 3;

    /**
     * Ad number as the caller set it; the background thread rewrites it to the a_-prefixed folder
     * name, and that form is what the success listener then receives.
     */
    private String adId;
    /**
     * Version subfolder name, taken from the package URL.
     */
    private String timestamp;
    private String mUrl;
    private ImageView mImageView;
    private int urlContentFileSize;//广告包文件大小
    private int downloadFileSize;//下载文件大小
    /**
     * Polls the zip size every 500 ms while downloading; it is cancelled either by its own task
     * when the size reaches the expected length, or by mLoadingHandler on completion or error.
     */
    private Timer loadingTimer;

    private IBBAd.OnAdLoadingSuccessListener mOnAdLoadingSuccessListener;//加载成功时回调函数
    private IBBAd.OnAdLoadingErrorListener mOnAdLoadingErrorListener;//加载失败时回调函数
    private IBBAd.OnAdLoadingListener mOnAdLoadingListener;//加载过程中回调函数信息

    public BBAdLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public BBAdLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public BBAdLoadingView(Context context) {
        super(context);
        init(context, null, -1);
    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_loading_view", "layout"), this);
        mImageView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_loading_imageview", "id"));
        int width = PluginJalnorenAd.AD_FRAME_WIDTH_UNIT * 50;
        // Keeps a 3.45 to 1 aspect ratio: with a unit of 10 px the image is 500 px wide, and 500 /
        // 3.45 = 144.9, which truncates to 144 px high.
        int height = (int) (width / 3.45f);
        RelativeLayout.LayoutParams paramsImageView = new RelativeLayout.LayoutParams(width, height);
        paramsImageView.addRule(CENTER_IN_PARENT);
        mImageView.setLayoutParams(paramsImageView);
    }

    /**
     * 设置广告编号
     *
     * @param adId
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * 下载zip包处理器
     */
    private Handler mLoadingHandler = new Handler() {
        // The handler was created without a Looper, so it is bound to the thread that constructed
        // the view, and every listener call runs there, whichever thread sent the message.
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case MSG_LOADING_PREPARED:
                        break;
                    case MSG_LOADING_RUNNING:
                        // Multiplying by 100L works in long arithmetic, which avoids int overflow
                        // on large files: 1,500,000 of 6,000,000 bytes gives 150,000,000 /
                        // 6,000,000 = 25.
                        int progress = (int) (downloadFileSize * 100L / urlContentFileSize);
                        mOnAdLoadingListener.loading(progress);
                        break;
                    case MSG_LOADING_COMPLETED://加载完成
                        if (loadingTimer != null) {
                            loadingTimer.cancel();
                        }
                        mOnAdLoadingSuccessListener.onSuccess(adId, timestamp);
                        break;
                    case MSG_LOADING_ERROR://加载失败
                        if (loadingTimer != null) {
                            loadingTimer.cancel();
                        }
                        mOnAdLoadingErrorListener.onError();
                        break;
                }
            }
        }
    };

    /**
     * 设置url地址
     *
     * @param url
     */
    public void setUrl(String url) {
        mUrl = url;
        // The text between the last slash and the last dot becomes the timestamp, so /v12.zip
        // gives v12; without a dot after the last slash, substring throws.
        timestamp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        // Uses adId as currently set, so setAdId must be called first.
        String fullPath = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/" + "mov.mp4";
        if (SDCardUtil.checkFileExist(fullPath)) {//此处存在问题，需要验证mp4文件是不是完整：可以保存md5用于验证。
            sendLoadingMessage(MSG_LOADING_COMPLETED);
        } else {
            // Each call that needs a download starts its own HandlerThread, and the handler quits
            // that thread's looper after its single message.
            HandlerThread mThread = new HandlerThread("BBAdLoadingThread");// 创建HandlerThread
            mThread.start(); // 开启一个新线程
            BBAdLoadingHandler mHandler = new BBAdLoadingHandler(mThread.getLooper());
            mHandler.sendEmptyMessage(MSG_LOADING_PREPARED);
        }
    }

    /**
     * 显示
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 影藏
     */
    public void hide() {
        if (isShowing()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示
     *
     * @return
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 设置加载成功时回调函数
     *
     * @param listener 回调函数
     */
    public void setOnAdLoadingSuccessListener(IBBAd.OnAdLoadingSuccessListener listener) {
        this.mOnAdLoadingSuccessListener = listener;
    }

    /**
     * 设置加载失败时回调函数
     *
     * @param listener 回调函数
     */
    public void setOnAdLoadingErrorListener(IBBAd.OnAdLoadingErrorListener listener) {
        this.mOnAdLoadingErrorListener = listener;
    }

    /**
     * 设置加载过程中返回的进度
     *
     * @param listener 返回进度
     */
    public void setOnAdVideodLoadingListener(IBBAd.OnAdLoadingListener listener) {
        this.mOnAdLoadingListener = listener;
    }

    /**
     * 执行文件创建、下载，解压以及清楚工作
     */
    private class BBAdLoadingHandler extends Handler {
        public BBAdLoadingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any exception from the folder check, number parsing, network, copy or unzip ends in
            // MSG_LOADING_ERROR; a normal return always reports completion.
            try {
                handlerLoading();
                sendLoadingMessage(MSG_LOADING_COMPLETED);
            } catch (Exception e) {
                e.printStackTrace();
                sendLoadingMessage(MSG_LOADING_ERROR);
            }
            // quitSafely lets already queued messages finish and then stops the looper, so the
            // thread exits after this one load.
            getLooper().quitSafely();
        }
        /**
         * 执行文件创建、下载，解压工作
         *
         * @throws Exception
         */
        private void handlerLoading() throws Exception {
            // Strips any a_ prefix and then adds exactly one, so 7 and a_7 both become the folder
            // name a_7.
            if (adId != null && !"".equals(adId)) {
                adId = adId.replace("a_", "");
            }
            adId = "a_" + adId;
            // Runs before any directory is created, so an adId or timestamp that resolves outside
            // the video folder stops the load.
            checkAdFolder();

            if (!BBFileUtil.checkFileInSdcardDir(PluginJalnorenAd.AD_FOLDER_VIDEO)) {
                BBFileUtil.createFileToSdcardDir((Activity) getContext(), PluginJalnorenAd.AD_FOLDER_VIDEO);
            }
            File main = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO);
            String[] fileList = main.list();

            //检查当前广告的文件夹是否已存在
            boolean isExist = false;

            // lastIndex counts every a_ folder that existed before this load, including the
            // current ad's; oldest ends as the smallest number among the other ads, with 0 meaning
            // not yet set. With a_3, a_5 and a_9 and a current ad of a_5, lastIndex is 3 and
            // oldest is 3.
            int lastIndex = 0;
            int oldest = 0;// 当前最旧的动画包编号（基于a_n）
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    String file = fileList[i];
                    if (file.startsWith("a_")) {
                        lastIndex++;
                        if (adId.equals(file)) {
                            isExist = true;
                            continue;// 当前广告不作为最旧的广告删除
                        }
                        // The part after the first underscore must parse as an int; a folder such
                        // as a_x throws NumberFormatException and fails the whole load.
                        int number = Integer.parseInt(file.split("_")[1]);
                        if (oldest == 0) {
                            oldest = number;
                        }
                        if (oldest > number) {
                            oldest = number;
                        }
                    }
                }
            }

            if (!isExist) {
                //新广告文件夹
                BBFileUtil.createFileToSdcardDir((Activity) getContext(), PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/");
                handlerDownload();
            } else {
                //文件已存在
                if (BBFileUtil.checkFileInSdcardDir(PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/")) {
                    //检测文件夹下是否有内容:检测文件夹下是否只包含ads.zip，如果包含，则删除ads.zip文件
                    File mCurrentFolder = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/");
                    String[] files = mCurrentFolder.list();
                    // A version folder that can't be listed or holds a single entry is treated as
                    // an interrupted download, and any leftover ads.zip is deleted before
                    // retrying.
                    if (files == null || files != null && files.length == 1) {
                        String fullPath = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/" + "ads.zip";
                        if (SDCardUtil.checkFileExist(fullPath)) {
                            //文件包含动画包，则先删除
                            File zipFile = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/" + "ads.zip");
                            SDCardUtil.deleteFile4SDCard(zipFile.getAbsolutePath());
                        }
                    }
                    //没有mov.mp4（文件夹为空或未解压完），下载当前动画包
                    if (!new File(mCurrentFolder, "mov.mp4").exists()) {
                        handlerDownload();
                    }
                } else {
                    //新广告文件夹
                    BBFileUtil.createFileToSdcardDir((Activity) getContext(), PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/");
                    handlerDownload();
                }
            }

            //系统设定存在多少可用广告空间，如果当前广告数量超过可用空间，删除最旧的广告
            if (lastIndex > PluginJalnorenAd.AD_BUFFER_POOL_SIZE) {
                // Each load removes only one folder, a_oldest, even when lastIndex exceeds the
                // pool size by more than one.
                String path = SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + "a_" + oldest + "/";
                File mFile = new File(path);
                BBFileUtil.deleteDirectory(mFile);
            }
        }
    }

    /**
     * 检查广告文件夹位于广告目录之内
     *
     * @throws IOException
     */
    private void checkAdFolder() throws IOException {
        // Both paths are canonicalized, which resolves .. segments. The folder must start with the
        // base path plus a separator, so it lies strictly below the video folder; a timestamp such
        // as ../../x is rejected.
        File base = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO).getCanonicalFile();
        File folder = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/").getCanonicalFile();
        if (!folder.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid ad folder: " + adId + "/" + timestamp);
        }
    }

    /**
     * 下载等待处理
     *
     * @throws Exception
     */
    private void handlerDownload() throws Exception {
        // Creates ads.zip first so the timer can read its length from the start.
        SDCardUtil.createFile2SDCard(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/", "ads.zip");
        File zipFile = new File(SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/" + "ads.zip");

        URL url = new URL(mUrl);
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        // The download only goes ahead when the read timeout is 8 or less. Otherwise the
        // connection is dropped, a toast is shown and the method returns without throwing, so the
        // caller still reports completion.
        int timeout = huc.getReadTimeout();// 读取数据超时时间的设定
        if (timeout > 8) {// 如果超时时间过长 假设用户网络出现问题
            huc.disconnect();
            Toast.makeText(getContext(), "There are some problems int network", Toast.LENGTH_SHORT).show();
        } else {

            // This connection only supplies the expected length for progress; copyURLToFile
            // fetches the bytes with a second request.
            urlContentFileSize = huc.getContentLength();
            huc.disconnect();
            downloadFileSize = (int) zipFile.length();
            loadingTimer = new Timer();
            // Polling starts at once and repeats every 500 ms on the Timer's own thread while the
            // copy blocks this one.
            loadingTimer.schedule(new LoadingTimerTask(zipFile), 0, 500);

            BBFileUtil.copyURLToFile(new URL(mUrl), zipFile);
            ZipUtil.unzip(zipFile, SDCardUtil.getSDPATH() + PluginJalnorenAd.AD_FOLDER_VIDEO + adId + "/" + timestamp + "/");
            //删除已经解压的zip包
            SDCardUtil.deleteFile4SDCard(zipFile.getAbsolutePath());
        }
    }

    /**
     * 进度条TimerTask
     */
    private class LoadingTimerTask extends TimerTask {

        private File zipFile;

        public LoadingTimerTask(File zipFile) {
            this.zipFile = zipFile;
        }

        @Override
        public void run() {
            // Reports progress on every tick and stops the timer once the file reaches the length
            // the server announced.
            downloadFileSize = (int) zipFile.length();
            sendLoadingMessage(MSG_LOADING_RUNNING);
            if (downloadFileSize >= urlContentFileSize) {
                loadingTimer.cancel();
            }
        }
    }

    /**
     * 向加载处理器发送消息
     *
     * @param what 标识
     */
    private void sendLoadingMessage(int what) {
        Message message = new Message();
        message.what = what;
        mLoadingHandler.sendMessage(message);
    }


}
