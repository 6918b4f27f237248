/*
 * Plays a video by starting VideoActivity for a result and reports that result to a script
 * callback when the host resumes. playMovie stores the callback handle and play options,
 * onActivityResult records the code sent back in the Intent extras, and the next resumeLogic
 * passes it on once.
 */
package com.jalnoren.bbmodule.plugin.videoview;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnoren.bbmodule.plugin.base.Plugin;
import com.jalnoren.bbmodule.plugin.videoview.activity.VideoActivity;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectLuaCallerUtil;

public class PluginVideoView777 extends Plugin {
    public PluginVideoView777(FragmentActivity activity) {
        super(activity);
    }

    public PluginVideoView777() {
    }

    @Override
    public void load() {

    }

    @Override
    public void unload() {

    }

    public void init(ViewGroup midLayoutv) {

    }


    /**
     * 播放视频初始化
     */
    public void playMovie(final String path, final String soundPath, final Integer fnCallback, final Boolean isShowButtonClose,
                          final Boolean isShowControllerBar, Float x, Float y, Float w, Float h, String pathClose) {
        // Stores the settings (most of these fields are static and shared by all instances) and
        // starts VideoActivity, whose result comes back through onActivityResult.
        this.handlerCallback = fnCallback;
        this.showButtonCloseFlag = isShowButtonClose;
        this.showControllerBarFlag = isShowControllerBar;
        this.videoPath = path;
        PluginVideoView777.soundPath = soundPath;
        activity.startActivityForResult(new Intent(activity, VideoActivity.class), REQUEST_CODE);
    }


    /**
     * 准备播放
     */
    public static void prepareMovie(final String path) {

    }

    /**
     * 关闭播放
     */
    public static void closeMovie() {

    }

    public static String videoPath;//视频播放路径
    public static String soundPath;//音频播放路径

    private VideoActivity videoActivity;
    private FrameLayout videoLayout;

    public static boolean showButtonCloseFlag = false;
    public static boolean showControllerBarFlag = false;

    private int videomsc;

    public static final int PLAY_SUCCESS = 11;//播放成功
    public static final int PLAY_CANCEL = 12;//播放取消
    public static final int PLAY_ERROR = 13;//播放错误
    public static final int REQUEST_CODE = 1;//请求码

    private int result = -1;//调用方法结果:'-1'无返回结果 `13`播放错误 `12`播放按钮被点击`11`播放结束

    private int handlerCallback = 0;//回调方法

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Reads the "result" extra whatever resultCode is; data and its extras must be present
            // whenever the request code matches.
            result = data.getExtras().getInt("result");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void resumeLogic() {
        //判断是否播放失败或播放结束
        if (result != -1) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Sleeps one second on the UI thread, then calls the Lua function handle
                        // with the result as text, so 11 becomes "11". Resetting result to -1
                        // afterwards reports each result once, while an interrupt skips the call
                        // and leaves result set for the next resume.
                        Thread.sleep(1000);
                        ReflectLuaCallerUtil.callLuaFunctionV_IS(handlerCallback, result + "");
                        result = -1;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            });

        }
        super.resumeLogic();
    }

    @Override
    public void pauseLogic() {
        super.pauseLogic();
    }


}
