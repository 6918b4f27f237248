/*
 * VideoView whose measured size can ignore the video. Unless extra is set, it takes the full size
 * the parent offers.
 */
package com.jalnoren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满父视图的VideoView；extra为true时按视频比例测量
 */
public class BBFullScreenVideoView extends VideoView {

	private boolean extra;

	public BBFullScreenVideoView(Context context) {
		super(context);
	}

	public BBFullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No requestLayout is made here, so the new value applies at the next measure pass.
	 */
	public void setExtra(boolean extra) {
		this.extra = extra;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (extra) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// With a preferred size of 0, getDefaultSize returns the spec size for AT_MOST and
			// EXACTLY and 0 for UNSPECIFIED. The view therefore stretches to its parent whatever
			// the video's aspect ratio.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		}
	}
}
