/*
 * Decodes Base64 text, XORs each byte with the UTF-8 bytes of sk, and reads the result as UTF-8.
 */
package com.jalnoren.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 广告服务器协议的编码：Base64后与密钥sk循环异或
 */
public class CodeC {

	/**
	 * Must be set before decode. The key repeats, so data byte 5 with a 4-byte key uses key byte 1
	 * (5 % 4).
	 */
	public static String sk;

	public static String decode(String s) {
		byte[] data = Base64.decode(s, Base64.DEFAULT);
		byte[] key = sk.getBytes(Charset.forName("UTF-8"));
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return new String(data, Charset.forName("UTF-8"));
	}
}
