package com.jalnoren.widgets;

import android.content.Context;
import android.widget.VideoView;

/**
 * 视频视图
 */
public class BBVideoView extends VideoView {

	/**
	 * 播放结束回调
	 */
	public interface PlayerViewCallback {
		void onPlayFinish();
	}

	public BBVideoView(Context context) {
		super(context);
	}
}
