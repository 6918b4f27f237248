/*
 * VideoView that plays an asset video by first copying it to the cache folder. When playback
 * completes, it calls the Lua function whose handle is in fnCompleteHandler, passing
 * PluginVideoView.PLAY_SUCCESS. Both static fields are shared by all instances: isAlive turns true
 * in the constructor and false in stopPlayback, and fnCompleteHandler must be set before playback
 * ends.
 */
package com.jalnoren.widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView;
import com.jalnoren.bbmodule.utils.frameworkutils.ReflectLuaCallerUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 视频视图：播放assets中的视频，播放完成时以PLAY_SUCCESS调用脚本函数fnCompleteHandler
 */
public class BBVideoView extends VideoView {

	/** 是否有视频视图在显示（创建时为true，停止播放后为false） */
	public static boolean isAlive = false;
	/** 播放完成时调用的脚本函数 */
	public static int fnCompleteHandler;

	/**
	 * 播放结束回调
	 */
	public interface PlayerViewCallback {
		void onPlayFinish();
	}

	public BBVideoView(Context context) {
		super(context);
		isAlive = true;
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The handle is read when playback completes, so the latest value set on the
				// static field is used.
				ReflectLuaCallerUtil.callLuaFunctionV_IS(fnCompleteHandler, String.valueOf(PluginVideoView.PLAY_SUCCESS));
			}
		});
	}

	/**
	 * 播放assets中的视频（复制到缓存目录后播放）
	 */
	public void setVideoAssetsPath(String assetsPath) {
		// Slashes become underscores, so each asset path maps to one flat cache file name:
		// "video/intro.mp4" becomes "video_intro.mp4".
		File file = new File(getContext().getCacheDir(), assetsPath.replace('/', '_'));
		try {
			InputStream in = getContext().getAssets().open(assetsPath);
			try {
				// REPLACE_EXISTING overwrites an earlier copy of the same asset.
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even when the copy failed, so playback then uses whatever file is at that path, if
		// any.
		setVideoPath(file.getAbsolutePath());
	}

	@Override
	public void stopPlayback() {
		isAlive = false;
		super.stopPlayback();
	}
}
