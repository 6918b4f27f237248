/*
 * Forwards host lifecycle events to the BBNotificationSystem singleton. onCreate starts a fetch of
 * notification content if enough time has passed. createNotification posts what was fetched, and
 * resume and pause are forwarded; the other hooks do nothing.
 */
package com.jalnoren.bbmodule.plugin.notification;

import android.content.Intent;

import com.jalnoren.bbmodule.plugin.notification.handle.BBNotificationSystem;
import com.jalnoren.plugins.Plugin;

/**
 * 通知插件
 */
public class PluginNotification extends Plugin{

	public PluginNotification(){
	}

	/**
	 * Posts nothing unless a fetch started from onCreate has already succeeded.
	 */
	public void createNotification(){
		BBNotificationSystem.getInstance().createNotify();
	}

	@Override
	public void onCreate() {
		BBNotificationSystem.getInstance().load();
	}

	@Override
	public void onResume() {
		BBNotificationSystem.getInstance().resume();
	}

	@Override
	public void onPause() {
		BBNotificationSystem.getInstance().pause();
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
