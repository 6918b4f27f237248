/*
 * Base class that turns the com.jalnoren.plugins.Plugin lifecycle callbacks into load/unload and
 * Logic hooks for subclasses to override. onCreate builds pluginPo and then calls load. onResume,
 * onPause and onStop map to their Logic methods, and onDestory calls destoryLogic before unload.
 * The activity field starts as the parent's mActivity as it stood at construction, unless the
 * FragmentActivity constructor replaces it.
 */
package com.jalnoren.bbmodule.plugin.base;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.plugin.base.po.PluginPo;

/**
 * 插件基类（load/unload与各生命周期的Logic方法），由com.jalnoren.plugins.Plugin的生命周期驱动
 */
public abstract class Plugin extends com.jalnoren.plugins.Plugin {

	/** 宿主界面 */
	protected Activity activity = mActivity;
	/** 主界面发布的尺寸 */
	protected PluginPo pluginPo;

	public Plugin() {
	}

	public Plugin(FragmentActivity activity) {
		this.activity = activity;
	}

	public void load() {
	}

	public void unload() {
	}

	public void resumeLogic() {
	}

	public void pauseLogic() {
	}

	public void stopLogic() {
	}

	public void destoryLogic() {
	}

	@Override
	public void onCreate() {
		// Values are read at onCreate; if App has not set them by then, both are 0.
		pluginPo = new PluginPo(App.get().screenHight, App.get().baseWidth);
		load();
	}

	@Override
	public void onResume() {
		resumeLogic();
	}

	@Override
	public void onPause() {
		pauseLogic();
	}

	@Override
	public void onStop() {
		stopLogic();
	}

	@Override
	public void onDestory() {
		destoryLogic();
		unload();
	}
}
