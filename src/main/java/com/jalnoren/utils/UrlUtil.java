/*
 * Returns the management server base URL. The JVM system property jalnoren.manager.url takes
 * precedence over the manifest value, and the result is null when neither is set.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 服务器地址
 */
public class UrlUtil {

	/**
	 * 管理后台地址，以"/"结尾：系统属性jalnoren.manager.url，未设置时取清单的JALNOREN_MANAGER_URL
	 */
	public static String getURL4JalnorenManager() {
		return System.getProperty("jalnoren.manager.url", App.get().METADATA.getString("JALNOREN_MANAGER_URL"));
	}
}
