/*
 * Plugin that opens a URL in whatever app handles an ACTION_VIEW intent, started from the activity
 * the plugin was created with. Only url is used.
 */
package com.jalnoren.bbmodule.plugin.webview;

import android.content.Intent;
import android.net.Uri;

import com.jalnoren.plugins.Plugin;

/**
 * 网页插件：在浏览器中打开广告链接
 */
public class PluginWebView extends Plugin {

	public PluginWebView() {
	}

	/**
	 * 在浏览器中打开url
	 */
	public void openLink(String url, String appKey, String appName, String umKey, Integer openType) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
