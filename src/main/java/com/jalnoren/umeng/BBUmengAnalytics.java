/*
 * Singleton wrapper that forwards events to Umeng's MobclickAgent.
 */
package com.jalnoren.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class BBUmengAnalytics {

	private BBUmengAnalytics() {
	}

	public static synchronized BBUmengAnalytics get() {
		return BBUmengAnalyticsHolder.INSTANCE;
	}

	/**
	 * 发送事件eventId，值为value
	 */
	public void sendEvent(Context context, String eventId, String value) {
		// value is passed as the event's label under eventId.
		MobclickAgent.onEvent(context, eventId, value);
	}

	/**
	 * 发送带时长（秒）的事件
	 */
	public void sendDuration(Context context, String eventId, String value, int duration) {
		// Seconds become milliseconds in long arithmetic, so 3 becomes 3000 and large values
		// cannot overflow an int.
		MobclickAgent.onEventDuration(context, eventId, value, duration * 1000L);
	}

	private static class BBUmengAnalyticsHolder {
		private static final BBUmengAnalytics INSTANCE = new BBUmengAnalytics();
	}
}
