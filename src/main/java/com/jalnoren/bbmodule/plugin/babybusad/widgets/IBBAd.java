/*
 * Groups the callbacks an ad view reports through: closing, package load success, failure and
 * progress, video success, failure and countdown, ad completion, replay, and installing the
 * advertised app.
 */
package com.jalnoren.bbmodule.plugin.babybusad.widgets;

/**
 * 广告视图的回调接口
 */
public interface IBBAd {

	/** 关闭广告 */
	interface OnAdCloseListener {
		void onClose();
	}

	/** 广告包加载成功 */
	interface OnAdLoadingSuccessListener {
		void onSuccess(String adIdFolder, String timestamp);
	}

	/** 广告包加载失败 */
	interface OnAdLoadingErrorListener {
		void onError();
	}

	/** 广告包加载进度 */
	interface OnAdLoadingListener {
		void loading(int progress);
	}

	/** 视频播放完成 */
	interface OnVideoPlaySuccessListener {
		void onSuccess(String adIdFolder, String timestamp);
	}

	/** 视频播放失败 */
	interface OnVideoPlayErrorListener {
		void onError();
	}

	/** 视频倒计时 */
	interface OnVideoCountDownListener {
		void countDown(long totalTime, long currentTime);
	}

	/** 广告播放完成 */
	interface OnAdCompletionListener {
		void onCompletion();
	}

	/** 再播放一次 */
	interface OnAdPlayAgainListener {
		void onPlay();
	}

	/** 安装广告中的应用 */
	interface OnAdInstallAppListener {
		void onInstall();
	}
}
