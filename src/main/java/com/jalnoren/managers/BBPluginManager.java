/*
 * Builds the plugins named in the manifest metadata JALNOREN_PLUGINS and passes the host
 * activity's lifecycle calls and activity results on to each of them. createPlugins must run
 * first: until then the map is empty and every forwarded call does nothing. Plugins are keyed by
 * fully qualified class name, so getPlugin and checkPluginIsExist need that exact name.
 */
package com.jalnoren.managers;

import android.content.Intent;

import com.jalnoren.app.App;
import com.jalnoren.plugins.Plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件管理：按清单中的插件列表为App.mainActivity创建插件并转发生命周期
 */
public class BBPluginManager {

	/**
	 * LinkedHashMap keeps manifest order, so lifecycle calls reach plugins in the order they are
	 * listed.
	 */
	private Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	private BBPluginManager() {
	}

	public static synchronized BBPluginManager get() {
		return BBPluginManagerHolder.INSTANCE;
	}

	/**
	 * 创建清单JALNOREN_PLUGINS中列出的插件（逗号分隔的类名）
	 */
	public void createPlugins() {
		// Clearing first makes a second call rebuild the set instead of adding to it. The plugins
		// it drops get no onDestory.
		plugins.clear();
		String list = App.get().METADATA.getString("JALNOREN_PLUGINS");
		if (list == null) {
			return;
		}
		// Example: "a.B,, c.D" yields a.B and c.D. Blank names from doubled commas are skipped,
		// and surrounding spaces are trimmed.
		for (String name : list.split(",")) {
			name = name.trim();
			if ("".equals(name)) {
				continue;
			}
			try {
				// A class that fails to load, has no public no-arg constructor or is not a Plugin
				// is logged and skipped, and the rest still load. The plugin is stored before
				// onCreate, so it stays registered even if onCreate throws. A name listed twice is
				// created twice, and the second instance replaces the first.
				Plugin plugin = (Plugin) Class.forName(name).newInstance();
				plugins.put(name, plugin);
				plugin.onCreate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean checkPluginIsExist(String className) {
		return plugins.containsKey(className);
	}

	public Plugin getPlugin(String className) {
		return plugins.get(className);
	}

	public void onResume() {
		for (Plugin plugin : plugins.values()) {
			plugin.onResume();
		}
	}

	public void onPause() {
		for (Plugin plugin : plugins.values()) {
			plugin.onPause();
		}
	}

	public void onStop() {
		for (Plugin plugin : plugins.values()) {
			plugin.onStop();
		}
	}

	public void onFinish() {
		for (Plugin plugin : plugins.values()) {
			plugin.onFinish();
		}
	}

	public void onDestory() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDestory();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Plugin plugin : plugins.values()) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	private static class BBPluginManagerHolder {
		private static final BBPluginManager INSTANCE = new BBPluginManager();
	}
}
