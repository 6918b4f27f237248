/*
 * Plays a video ad in a full-screen video view, feeds a countdown listener once per second and
 * reports completion to a success listener. videoStart registers the prepared and completion
 * listeners. On prepare, a Timer polls the MediaPlayer on a background thread and posts to a
 * Handler, which passes the shared totalTime and currentTime fields to the countdown listener. The
 * host must forward onResume, onPause and onDestory. While the ad is unfinished, pause saves the
 * position and cancels the timer, and resume seeks back and starts a new timer. A touch after the
 * first 100 ms opens the click-through URL.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.umeng.BBUmengAnalytics;
import com.jalnoren.utils.BBResources;
import com.jalnoren.widgets.BBFullScreenVideoView;
import com.jalnoren.widgets.BBVideoView;

import java.util.Timer;
import java.util.TimerTask;

public class BBAdVideoView extends RelativeLayout implements BBVideoView.PlayerViewCallback {
	private IBBAd.OnVideoCountDownListener mOnVideoCountDownListener;
	private IBBAd.OnVideoPlaySuccessListener mOnVideoPlaySuccessListener;
	private IBBAd.OnVideoPlayErrorListener mOnVideoPlayErrorListener;
	private BBFullScreenVideoView mBBVideoView;
	private int mVideoCurrentPosition;
	private String mVideoPath;
	/**
	 * True once playback has completed; it stops onResume, onPause and onPrepared from restarting
	 * a finished ad or its countdown.
	 */
	private boolean videoPlayIsSuccess;
	private Timer countDownTimer;
	/**
	 * Stays null until the first prepare, so onResume starts no countdown before that.
	 */
	private MediaPlayer mMediaPlayer;// 倒计时所用的播放器
	private String timeStamp;
	private String adIdFolder;
	private String adID;
	private String exprosureurl;
	private String openurl;
	/**
	 * Set by the first qualifying touch and cleared in onResume, so the URL opens only once until
	 * the user returns.
	 */
	private boolean openBrowserFlag;
	private int opentype;
	private final int RC_OPEN_BROWSER = 1;
	private final int RC_OPEN_JALNOREN_BROWSER = 2;

	public BBAdVideoView(Context context) {
		super(context);
		init(context, null, -1);
	}

	public BBAdVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, -1);
	}

	public BBAdVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// The layout and child id are looked up by name at runtime, so both resources must exist
		// under these names.
		LayoutInflater.from(context).inflate(BBResources.getIdentifier(getContext(), "bb_bbad_video_view", "layout"), this);
		mBBVideoView = findViewById(BBResources.getIdentifier(getContext(), "bb_bbad_video_view_bbvideoview", "id"));
		mBBVideoView.setExtra(false);
	}

	public void setAdID(String adID) {
		this.adID = adID;
	}

	public void setExprosureUrl(String url) {
		exprosureurl = url;
	}

	public void setOpenUrl(String url) {
		openurl = url;
	}

	public void setOpenType(int opentype) {
		this.opentype = opentype;
	}

	public void setAdIdFolderAndStamp(String adIdFolder, String timeStamp) {
		this.adIdFolder = adIdFolder;
		this.timeStamp = timeStamp;
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
		mBBVideoView.setVideoPath(mVideoPath);
	}

	public void setOnVideoCountDownListener(IBBAd.OnVideoCountDownListener l) {
		mOnVideoCountDownListener = l;
	}

	public void setOnVideoPlaySuccessListener(IBBAd.OnVideoPlaySuccessListener l) {
		mOnVideoPlaySuccessListener = l;
	}

	public void setOnVideoPlayErrorListener(IBBAd.OnVideoPlayErrorListener l) {
		mOnVideoPlayErrorListener = l;
	}

	public void onResume() {
		openBrowserFlag = false;
		if (!videoPlayIsSuccess) {
			show();
			// Resumes from the position saved in onPause, which onDestory and onPlayFinish reset
			// to 0.
			mBBVideoView.seekTo(mVideoCurrentPosition);
			mBBVideoView.start();
			// 恢复onPause中停止的倒计时
			if (mMediaPlayer != null) {
				// A cancelled Timer cannot be scheduled again, so each resume creates a new one.
				countDownTimer = new Timer();
				countDownTimer.schedule(new CountDownTimerTask(mMediaPlayer), 0, 1000);
			}
		}
	}

	public void onPause() {
		if (!videoPlayIsSuccess) {
			mVideoCurrentPosition = mBBVideoView.getCurrentPosition();
			mBBVideoView.pause();
			// 停止倒计时
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}

		}
	}

	public void onDestory() {
		mBBVideoView.clearFocus();
		mBBVideoView.clearAnimation();
		mBBVideoView.stopPlayback();// 释放资源
		// 停止倒计时
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		mVideoCurrentPosition = 0;
	}

	// 视频播放开始
	public void videoStart() {

		show();
		videoPlayIsSuccess = false;
		// Always starts from the beginning, even if the view already played part of the video.
		mBBVideoView.seekTo(0);
		// 准备好监听
		mBBVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (!videoPlayIsSuccess) {
					// 停止之前的倒计时
					if (countDownTimer != null) {
						// Cancelling first keeps a repeated prepare from running two countdown
						// tasks at once.
						countDownTimer.cancel();
					}
					mMediaPlayer = mp;
					// 计时器
					countDownTimer = new Timer();
					// 每1000ms计算一下
					countDownTimer.schedule(new CountDownTimerTask(mp), 0, 1000);
				}
			}
		});
		// 播放完毕
		mBBVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onPlayFinish();
			}
		});
		mBBVideoView.start();
	}

	// 打开跳转URL
	private void openBrowser(String openurl) {
		BBUmengAnalytics.get().sendEvent(getContext(), "e87ac27e64644f7da889edbef41d369c", adID);
		// The cast requires the view's context to be an Activity.
		App.get().openBrowser((Activity) getContext(), openurl, RC_OPEN_BROWSER);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event reaches this check. The flag stops repeats, and touches in the first
		// 100 ms are ignored. All touches are consumed.
		if (!openBrowserFlag && isShowing() && mBBVideoView.getCurrentPosition() > 100) {
			openBrowserFlag = true;
			openBrowser(openurl);
		}
		return true;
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

	// 视频播放完毕
	@Override
	public void onPlayFinish() {
		// Called by the completion listener. It resets the position and marks success so later
		// lifecycle calls leave the finished ad alone.
		BBUmengAnalytics.get().sendEvent(getContext(), "f3bd31b004f842928a448045f89d8dfc", adID);
		mBBVideoView.clearFocus();
		mBBVideoView.stopPlayback();// 释放资源
		// 停止倒计时
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		mVideoCurrentPosition = 0;
		videoPlayIsSuccess = true;
		mOnVideoPlaySuccessListener.onSuccess(adIdFolder, timeStamp);
	}

	private class CountDownTimerTask extends TimerTask {
		private MediaPlayer mp;
		private boolean sendEventUmengFlag = false;

		public CountDownTimerTask(MediaPlayer mp) {
			this.mp = mp;
		}


		@Override
		public void run() {
			// Runs on the Timer's thread and writes the fields that the Handler reads on its own
			// thread.
			try {
				totalTime = mp.getDuration();
				currentTime = mp.getCurrentPosition();

				// Integer division makes this true only from 6000 ms. At 5900 ms it gives 5 and
				// nothing is sent. At 6200 ms it gives 6 and the event is sent once.
				if (!sendEventUmengFlag && currentTime / 1000 > 5) {
					sendEventUmengFlag = true;
					BBUmengAnalytics.get().sendEvent(getContext(), "9ce08a6bd96f452d891ea4d434f1d73d", adID);
				}

				// Whole seconds left. For example, 15000 total and 14300 current give 700 / 1000 =
				// 0, which cancels the timer.
				int lastTime = (int) ((totalTime - currentTime) / 1000);
				// The message is posted before the zero check, so the listener also gets the final
				// tick.
				sendCountDownMessage();
				if (lastTime == 0) {
					sendEventUmengFlag = false;
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
				}
			} catch (Exception e) {
				// Exceptions are only logged and the timer keeps running.
				e.printStackTrace();
			}
		}
	}

	private long totalTime;
	private long currentTime;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so countDown
	 * runs there.
	 */
	private Handler mCountDownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mOnVideoCountDownListener.countDown(totalTime, currentTime);
		}

	};

	private void sendCountDownMessage() {
		// The message is empty. The handler reads the fields when it runs, so it may see newer
		// values than were current when the message was posted.
		Message message = new Message();
		mCountDownHandler.sendMessage(message);
	}

}
