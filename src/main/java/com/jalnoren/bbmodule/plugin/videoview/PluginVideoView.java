/*
 * Overlays a BBVideoView, with an optional sound effect and back button, on the container found as
 * "jalnoren_top_view", and lets callers play, pause, seek, replace and close it. Every playback
 * control method only packs its arguments into a Message and posts it to mHandler. handleMessage
 * then dispatches on msg.what to one worker, so view changes happen on the Looper the handler was
 * bound to when the plugin was built. Geometry, path, sound id and playback positions live in
 * static fields that the posting side writes and the handler reads, while rootView and videoview
 * belong to each instance. The host lifecycle ties in through pause, destroy and resume: pause
 * saves the position, destroy drops rootView but keeps that position, and resume either restarts
 * the existing view or builds a new one there.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.utils.BBMediaPlayerUtil;
import com.jalnoren.bbmodule.utils.BitmapUtil;
import com.jalnoren.utils.BBResources;
import com.jalnoren.utils.ReflectUtil;
import com.jalnoren.widgets.BBVideoView;

/**
 * Plugin that overlays a BBVideoView on the "jalnoren_top_view" layout. Its public methods only
 * post messages, and all view work runs in mHandler. Most state is static, so every instance
 * shares it.
 */
public class PluginVideoView extends Plugin {
    public PluginVideoView(FragmentActivity activity) {
        super(activity);
    }

    public PluginVideoView() {
    }

    @Override
    public void load() {
        // Sets up the shared BBMediaPlayerUtil with the activity, which the sound calls in the
        // handler use later, then clears the back button lock.
        BBMediaPlayerUtil.getInstance().onInit(activity);
        initData();
    }

    public void initData() {
        backBtnLock = false;
    }

    @Override
    public void unload() {
    }


    public void init(ViewGroup midLayoutv) {
    }

    /**
     * Message codes for mHandler; each code maps to exactly one worker method in handleMessage.
     */
    private static final int WHAT_PLAYMOVIE = 1;
    private static final int WHAT_RESUMELOGIC = 2;
    private static final int WHAT_PASUELOGIC = 3;
    private static final int WHAT_STOPLOGIC = 4;
    private static final int WHAT_DESTORYLOGIC = 5;
    private static final int WHAT_STARTMOVIE = 6;
    private static final int WHAT_RESUMEMOVIE = 7;
    private static final int WHAT_PAUSEMOVIE = 8;
    private static final int WHAT_STOPMOVIE = 9;
    private static final int WHAT_PLAYTOMOVIE = 10;
    private static final int WHAT_CLOSEMOVIE = 11;
    private static final int WHAT_PLAYTO = 12;
    private static String path = "";
    private static String soundpath = "";
    /**
     * -1 means no sound is tracked; the handler only pauses, resumes or stops a sound when soundId
     * differs from -1.
     */
    private static int soundId = -1;

    public static boolean showButtonCloseFlag = false;
    public static boolean showControllerBarFlag = false;
    private FrameLayout rootView;
    private BBVideoView videoview;
    private static int videomsc;
    /**
     * Margins and size in pixels for the video's FrameLayout.LayoutParams; stop, close and a
     * replacing start all put these four back to 0, 0, -1, -1.
     */
    private static int x = 0;
    private static int y = 0;
    private static int w = -1;
    private static int h = -1;
    private static int duration;
    /**
     * Position in ms saved by pause and by movieCurrentPosition; resume seeks back to it while the
     * view still exists, and destroy copies it into powerOffCurrentPosition.
     */
    private static int currentPosition;
    //用于记录电源断开时 视频的播放进度
    private static int powerOffCurrentPosition;
    public static final int PLAY_SUCCESS = 11;
    public static final int PLAY_CANCEL = 12;
    public static final int PLAY_ERROR = 13;
    public static final int REQUEST_CODE = 1;

    /**
     * Start offset in ms; playMovie adds it to the bundle only when it is above zero, and the
     * handler reads it back with getInt, which gives 0 for an absent key, so no seek follows.
     */
    private static int position = 0;

    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * plugin; the workers below run there one message at a time and never overlap each other.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_PLAYMOVIE://播放视频
                    excutePLayMovie(msg);
                    break;
                case WHAT_RESUMELOGIC://恢复进程。。。
                    excuteResumeLogic(msg);
                    break;
                case WHAT_PASUELOGIC://暂停进程。。。
                    excutePauseLogic(msg);
                    break;
                case WHAT_STOPLOGIC://停止进程。。。
                    excuteStopLogic(msg);
                    break;
                case WHAT_DESTORYLOGIC://销毁进程。。。
                    excuteDestoryLogic(msg);
                    break;
                case WHAT_STARTMOVIE:// 开始视频。。。。。
                    excuteStartMovie(msg);
                    break;
                case WHAT_RESUMEMOVIE://恢复视频播放。。。
                    excuteResumeMovie(msg);
                    break;
                case WHAT_PAUSEMOVIE://暂停播放视频。。。
                    excutePauseMovie(msg);
                    break;
                case WHAT_STOPMOVIE://停止播放视频。。。
                    excuteStopMovie(msg);
                    break;
                case WHAT_PLAYTOMOVIE://播放到视频。。。。
                    excutePlayToMovie(msg);
                    break;
                case WHAT_CLOSEMOVIE://关闭视频。。。
                    excuteCloseMovie(msg);
                    break;
                case WHAT_PLAYTO://播放到
                    excutePlayTo(msg);
                    break;
                default:
                    break;
            }
        }

        /**
         * 播放视频方法。
         */
        private void excutePLayMovie(Message msg) {
            // Keeps path in the static field so a resume after destroy can rebuild the view from
            // it.
            path = (String) msg.getData().get("path");
            soundpath = (String) msg.getData().get("soundpath");
            position = msg.getData().getInt("position");
            // The container is looked up by a layout resource id through BBResources; startMovie,
            // stop and close later add to or clear this rootView.
            rootView = activity.findViewById(BBResources.getIdentifier(activity, "jalnoren_top_view", "layout"));
            videoview = new BBVideoView(activity);

            // Uses the geometry playMovie stored just before posting; for example x=100, y=50,
            // w=640, h=360 places a 640x360 view 100 px from the left and 50 px from the top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            rootView.addView(videoview, params);

            videoview.setVideoAssetsPath(path);
            videoview.start();
            // A failure to start the sound is caught and printed, so the video still runs and the
            // back button is still added; soundId then keeps the -1 set by playMovie.
            try {
                if (soundpath != null && !"".equals(soundpath)) {
                    //播放音效
                    soundId = BBMediaPlayerUtil.getInstance().playSound(soundpath, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position > 0) {
                videoview.seekTo(position);
            }
            //添加返回按钮
            addBackBtn();
        }

        // Two cases: if rootView is still set (only a pause happened), the existing view is
        // rewound to the position pause saved and restarted; if destroy cleared rootView, a fresh
        // view is built from the stored geometry and path and sought to powerOffCurrentPosition.
        private void excuteResumeLogic(Message msg) {
            if (rootView != null) {
                videoview.seekTo(currentPosition);
                videoview.start();
                if (soundId != -1) {
                    BBMediaPlayerUtil.getInstance().resumeSound(soundId);
                }
            } else {
                rootView = activity.findViewById(BBResources.getIdentifier(activity, "jalnoren_top_view", "layout"));
                videoview = new BBVideoView(activity);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                rootView.addView(videoview, params);

                videoview.setVideoAssetsPath(path);
                videoview.seekTo(powerOffCurrentPosition);
                videoview.start();
                if (soundId != -1) {
                    BBMediaPlayerUtil.getInstance().resumeSound(soundId);
                }
                // 重建的视图需要新的返回按钮，未重建时原按钮仍在
                addBackBtn();
            }
        }

        // Saves the position before pausing so resume can seek back to it; without a view it does
        // nothing.
        private void excutePauseLogic(Message msg) {
            if (videoview != null) {
                currentPosition = videoview.getCurrentPosition();
                videoview.pause();
                if (soundId != -1) {
                    BBMediaPlayerUtil.getInstance().pauseSound(soundId);
                }
            }
        }

        private void excuteStopLogic(Message msg) {
        }

        // Only the first destroy after a play acts, since rootView is null afterwards; it keeps
        // the saved position for the rebuild in resume and calls onDestory on the media helper,
        // while videoview stays referenced.
        private void excuteDestoryLogic(Message msg) {
            if (rootView != null) {
                rootView = null;
                powerOffCurrentPosition = currentPosition;
                BBMediaPlayerUtil.getInstance().onDestory();
            }
        }

        // An existing view is stopped, removed along with every other child of rootView, and the
        // geometry is reset, so the replacement fills the parent at 0,0; with no view the geometry
        // from playMovie is kept. rootView must already have been set by an earlier playMovie.
        private void excuteStartMovie(Message msg) {
            if (videoview != null) {
                videoview.stopPlayback();
                rootView.removeAllViews();
                videoview = null;
                x = 0;
                y = 0;
                w = -1;
                h = -1;
                currentPosition = 0;
                powerOffCurrentPosition = 0;
            }
            videoview = new BBVideoView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            rootView.addView(videoview, params);

            path = msg.getData().getString("path");

            videoview.setVideoAssetsPath(path);
            videoview.start();
        }

        private void excuteResumeMovie(Message msg) {
            // Starts only a view that is not already playing, so a second resume does nothing.
            if (videoview != null && !videoview.isPlaying()) {
                videoview.start();
            }
        }

        private void excutePauseMovie(Message msg) {
            if (videoview != null) {
                currentPosition = videoview.getCurrentPosition();
                videoview.pause();
            }
        }

        private void excuteStopMovie(Message msg) {
            if (videoview != null) {
                videoview.stopPlayback();
                // removeAllViews also drops the back button and any other child of rootView.
                rootView.removeAllViews();
                videoview = null;
                x = 0;
                y = 0;
                w = -1;
                h = -1;
                currentPosition = 0;
                powerOffCurrentPosition = 0;
            }
        }

        private void excutePlayToMovie(Message msg) {
            if (videoview != null) {
                // playToMovie passes the target in milliseconds in arg1, so each message seeks to
                // its own target. videomsc keeps the last one until it is cleared here.
                videoview.seekTo(msg.arg1);
                videoview.start();
                videomsc = 0;
            }
        }

        // Moves back by range ms from the current position and clamps to 0..duration; at 30000 ms,
        // playTo(10) gives a range of 10000 and seeks to 20000, while at 5000 ms it clamps to 0. A
        // negative range moves forward, and the upper clamp stops it at the end.
        private void excutePlayTo(Message msg) {
            if (videoview != null) {
                int msc = videoview.getCurrentPosition() - msg.getData().getInt("range");
                if (msc < 0) {
                    msc = 0;
                } else if (msc > (videoview.getDuration())) {
                    msc = videoview.getDuration();
                }
                videoview.seekTo(msc);
                videoview.start();
            }


        }

        // Same teardown as stop, plus clearing focus and animation; the view reference is dropped
        // before rootView is emptied.
        private void excuteCloseMovie(Message msg) {
            if (videoview != null) {
                videoview.clearFocus();
                videoview.clearAnimation();
                videoview.stopPlayback();
                videoview = null;
                rootView.removeAllViews();

                currentPosition = 0;
                x = 0;
                y = 0;
                w = -1;
                h = -1;
                currentPosition = 0;
                powerOffCurrentPosition = 0;
            }
        }

        private void addBackBtn() {
            // The button is added only when playMovie was asked to show it.
            if (showButtonCloseFlag) {
                int screenHeight = pluginPo.getScreen_height();
                int baseWidth = pluginPo.getBase_width();
                Bitmap bitmap = BitmapUtil.getBitmapFromResId(activity, BBResources.getIdentifier(activity, "btnback", "drawable"));
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Scales the bitmap to two thirds and then by screen height over base width, with
                // integer division left to right; a 90 px tall bitmap, screen height 720 and base
                // width 1080 give 180, /3=60, *720=43200, /1080=40 px, and a top margin of 4 px.
                int desHeight = bitmapHeight * 2 / 3 * screenHeight / baseWidth;
                int desWidth = bitmapWidth * 2 / 3 * screenHeight / baseWidth;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(desWidth, desHeight);
                params.topMargin = desHeight / 10;
                params.leftMargin = desWidth / 10;
                Button backbtn = new Button(activity);
                backbtn.setLayoutParams(params);
                backbtn.setBackgroundResource(BBResources.getIdentifier(activity, "btnback", "drawable"));
                backbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // backBtnLock stops a repeated tap from running the teardown twice; it is
                        // released at the end, and playMovie and initData also clear it.
                        if (!backBtnLock) {
                            backBtnLock = true;
                            System.out.println("--bb-- videoview backbtn click");
                            System.out.println("--bb-- videoview backbtn click");
                            System.out.println("--bb-- videoview backbtn click");
                            System.out.println("--bb-- videoview backbtn click");
                            try {
                                // Creates the native bridge by reflection and posts
                                // PLAY_MOVIE_CALLBACK; a failure there is printed and the teardown
                                // below still runs.
                                Object callnative = ReflectUtil.newInstance("com.jalnoren.bbmodule.system.jni.CallNative");
                                ReflectUtil.invokeMethod(callnative, "postNotification", new Object[]{"PLAY_MOVIE_CALLBACK"});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            rootView.removeAllViews();
                            // Clearing isAlive stops resumeLogic, pauseLogic, stopLogic and
                            // destoryLogic from posting their messages.
                            BBVideoView.isAlive = false;
                            videoview.stopPlayback();
                            videoview.clearAnimation();
                            videoview.clearFocus();
                            videoview.destroyDrawingCache();
                            // Stops the sound and sets soundId back to -1 so later pause and
                            // resume skip it.
                            if (soundId != -1) {
                                BBMediaPlayerUtil.getInstance().stopSound(soundId);
                                soundId = -1;
                            }
                            backBtnLock = false;
                        }
                    }
                });
                rootView.addView(backbtn);
            }
        }
    };

    private static boolean backBtnLock = false;

    @Override
    public void resumeLogic() {
        // Posts only while BBVideoView.isAlive is set; the superclass hook runs either way, before
        // the posted message is handled.
        if (BBVideoView.isAlive) {
            Message msg = Message.obtain();
            msg.what = WHAT_RESUMELOGIC;
            mHandler.sendMessage(msg);
        }
        super.resumeLogic();
    }


    @Override
    public void pauseLogic() {
        if (BBVideoView.isAlive) {
            Message msg = Message.obtain();
            msg.what = WHAT_PASUELOGIC;
            mHandler.sendMessage(msg);
        }
        super.pauseLogic();
    }


    @Override
    public void stopLogic() {
        if (BBVideoView.isAlive) {
            Message msg = Message.obtain();
            msg.what = WHAT_STOPLOGIC;
            mHandler.sendMessage(msg);
        }
        super.stopLogic();
    }


    @Override
    public void destoryLogic() {
        if (BBVideoView.isAlive) {
            Message msg = Message.obtain();
            msg.what = WHAT_DESTORYLOGIC;
            mHandler.sendMessage(msg);
        }
        super.destoryLogic();
    }


    /**
     * Stores the options in static fields on the caller's thread and then posts, so the handler
     * reads the geometry from this call. The Boolean and Float arguments are unboxed and must not
     * be null, and floats are truncated, so 100.9 becomes 100. fnCallback goes to
     * BBVideoView.fnCompleteHandler.
     */
    public void playMovie(final String path, final String soundPath, Integer fnCallback, final Boolean isShowButtonClose, Boolean isShowControllerBar, Float x, Float y, Float w, Float h, final String pathClose) {
        soundId = -1;
        showButtonCloseFlag = isShowButtonClose;
        showControllerBarFlag = isShowControllerBar;
        backBtnLock = false;
        BBVideoView.fnCompleteHandler = fnCallback;
        // 视频的位置和大小，宽高为-1时充满父视图
        PluginVideoView.x = x.intValue();
        PluginVideoView.y = y.intValue();
        PluginVideoView.w = w.intValue();
        PluginVideoView.h = h.intValue();

        Message msg = Message.obtain();
        msg.what = WHAT_PLAYMOVIE;
        Bundle data = new Bundle();
        data.putString("path", path);
        data.putString("soundpath", soundPath);
        if (position > 0) {
            data.putInt("position", position);
        }
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 方法说明:替换当前视频并开始播放
     *
     * @param path
     */
    public void startMovie(String path, Integer fnCallback) {
        Message msg = Message.obtain();
        msg.what = WHAT_STARTMOVIE;
        Bundle data = new Bundle();
        data.putString("path", path);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    public void resumeMovie() {
        Message msg = Message.obtain();
        msg.what = WHAT_RESUMEMOVIE;
        mHandler.sendMessage(msg);
    }

    public void pauseMovie() {
        Message msg = Message.obtain();
        msg.what = WHAT_PAUSEMOVIE;
        mHandler.sendMessage(msg);
    }

    public void stopMovie() {
        Message msg = Message.obtain();
        msg.what = WHAT_STOPMOVIE;
        mHandler.sendMessage(msg);
    }

    public void playToMovie(Integer msce) {
        // Converts seconds to milliseconds, so 10 becomes 10000. The value reaches the handler
        // in the message's arg1.
        Message msg = Message.obtain();
        msg.what = WHAT_PLAYTOMOVIE;
        videomsc = msce * 1000;
        msg.arg1 = videomsc;
        mHandler.sendMessage(msg);
    }

    /**
     * range is given in seconds and converted to ms, so 10 becomes 10000; the handler moves back
     * by it.
     */
    public void playTo(Integer range) {
        Message msg = Message.obtain();
        msg.what = WHAT_PLAYTO;
        Bundle data = new Bundle();
        data.putInt("range", range * 1000);
        msg.setData(data);
        mHandler.sendMessage(msg);

    }

    public void closeMovie() {
        Message msg = Message.obtain();
        msg.what = WHAT_CLOSEMOVIE;
        mHandler.sendMessage(msg);
    }

    /**
     * Returns 0 unless a view exists and is playing, so a paused video reports 0; it reads the
     * view on the caller's thread rather than through mHandler and caches the value in duration.
     */
    public Integer movieDuration() {
        Integer result = 0;
        if (null != videoview && videoview.isPlaying()) {
            duration = videoview.getDuration();
            result = duration;
        }
        return result;
    }

    /**
     * Follows the same rule as movieDuration and also overwrites currentPosition, which a later
     * resume seeks back to.
     */
    public Integer movieCurrentPosition() {
        Integer result = 0;
        if (null != videoview && videoview.isPlaying()) {
            currentPosition = videoview.getCurrentPosition();
            result = currentPosition;
        }
        return result;
    }

    public boolean movieIsPlaying() {
        boolean flage = false;
        if (null != videoview) {
            flage = videoview.isPlaying();
        }
        return flage;
    }
}
