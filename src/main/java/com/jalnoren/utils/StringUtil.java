/*
 * String helpers: swapping the last two characters, and replacing several keys in one pass.
 */
package com.jalnoren.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 交换最后两个字符
	 */
	public static String swapLastTwoChars(String s) {
		int n = s.length();
		// Example: "abcd" gives "abdc". The input needs at least two characters; shorter input
		// throws StringIndexOutOfBoundsException.
		return s.substring(0, n - 2) + s.charAt(n - 1) + s.charAt(n - 2);
	}

	/**
	 * 把s中的每个键替换为它的值（较长的键先替换，null值替换为空串）
	 */
	public static String replace(String s, Map<String, String> map) {
		List<String> keys = new ArrayList<String>(map.keySet());
		// Longest keys go first, so a key that contains a shorter one is replaced whole. With keys
		// "ab" and "a", "ab" is handled before "a" can split it.
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String key : keys) {
			String value = map.get(key);
			// Replacements run in sequence, so a value that contains a later key gets replaced
			// too.
			s = s.replace(key, value == null ? "" : value);
		}
		return s;
	}
}
