/*
 * Stores string values in the private SharedPreferences file jalnoren_keychain of the App context.
 * A missing key reads as null.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * 键值存储（SharedPreferences）
 */
public class KeyChainUtil {

	private static final String NAME = "jalnoren_keychain";

	private KeyChainUtil() {
	}

	public static synchronized KeyChainUtil get() {
		return KeyChainUtilHolder.INSTANCE;
	}

	/**
	 * Looked up on every call. The test Launcher clears this same file before each test.
	 */
	private SharedPreferences getPreferences() {
		return App.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取，不存在时返回null
	 */
	public String getKeyChain(String key) {
		return getPreferences().getString(key, null);
	}

	public void setKeyChain(String key, String value) {
		// commit() writes synchronously, so the value is stored when setKeyChain returns. A null
		// value removes the key.
		getPreferences().edit().putString(key, value).commit();
	}

	private static class KeyChainUtilHolder {
		private static final KeyChainUtil INSTANCE = new KeyChainUtil();
	}
}
