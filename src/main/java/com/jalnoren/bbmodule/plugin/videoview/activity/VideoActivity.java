/*
 * Fullscreen player configured entirely from PluginVideoView777's static fields: video path,
 * optional sound, controller-bar flag and close-button flag. These must be set before the activity
 * starts. Completion, error, the close button and back all go through finishWithResult, which
 * stops video and sound and returns RESULT_OK with the outcome under "result". Callers therefore
 * tell outcomes apart by that extra, not by the result code.
 */
package com.jalnoren.bbmodule.plugin.videoview.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.jalnoren.bbmodule.plugin.videoview.PluginVideoView777;
import com.jalnoren.bbmodule.utils.BBMediaPlayerUtil;
import com.jalnoren.utils.BBResources;
import com.jalnoren.widgets.BBVideoView;

/**
 * 全屏播放PluginVideoView777.videoPath，结束时以"result"返回PLAY_SUCCESS、PLAY_CANCEL或PLAY_ERROR
 */
public class VideoActivity extends Activity {

	private BBVideoView mVideoView;
	/**
	 * -1 means no sound is playing; it is replaced by the id playSound returns.
	 */
	private int mSoundId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout rootView = new FrameLayout(this);
		mVideoView = new BBVideoView(this);
		rootView.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finishWithResult(PluginVideoView777.PLAY_SUCCESS);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finishWithResult(PluginVideoView777.PLAY_ERROR);
				// Under the MediaPlayer contract, returning false would also fire the completion
				// listener and report success after an error.
				return true;
			}
		});
		if (PluginVideoView777.showControllerBarFlag) {
			mVideoView.setMediaController(new MediaController(this));
		}
		if (PluginVideoView777.showButtonCloseFlag) {
			Button closeButton = new Button(this);
			closeButton.setBackgroundResource(BBResources.getIdentifier(this, "btnback", "drawable"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult(PluginVideoView777.PLAY_CANCEL);
				}
			});
			// Added after the video view, so it draws on top in the FrameLayout.
			rootView.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		setContentView(rootView);
		mVideoView.setVideoAssetsPath(PluginVideoView777.videoPath);
		mVideoView.start();
		// Sound is optional: a null or empty soundPath plays video only. A failure to start the
		// sound is logged and playback continues.
		if (PluginVideoView777.soundPath != null && !"".equals(PluginVideoView777.soundPath)) {
			try {
				BBMediaPlayerUtil.getInstance().onInit(this);
				mSoundId = BBMediaPlayerUtil.getInstance().playSound(PluginVideoView777.soundPath, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(PluginVideoView777.PLAY_CANCEL);
	}

	private void finishWithResult(int result) {
		mVideoView.stopPlayback();
		// Resetting to -1 means a later call does not stop the same sound again.
		if (mSoundId != -1) {
			BBMediaPlayerUtil.getInstance().stopSound(mSoundId);
			mSoundId = -1;
		}
		// Always RESULT_OK; the outcome is carried in the extra.
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}
}
