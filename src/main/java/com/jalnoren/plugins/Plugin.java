/*
 * Base class for plugins. Every hook is an empty default that BBPluginManager calls on each
 * created plugin, so subclasses override only what they need. mActivity is read from App when the
 * plugin object is constructed and does not follow later changes.
 */
package com.jalnoren.plugins;

import android.app.Activity;
import android.content.Intent;

import com.jalnoren.app.App;

/**
 * 插件基类，由BBPluginManager创建并转发主界面的生命周期
 */
public abstract class Plugin {

	/** 创建时的主界面 */
	protected Activity mActivity = App.get().mainActivity;

	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onFinish() {
	}

	public void onDestory() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
