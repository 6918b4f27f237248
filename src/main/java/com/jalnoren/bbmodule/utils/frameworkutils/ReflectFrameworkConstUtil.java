/*
 * Reads a public static boolean field of Const by name through reflection, so callers need no
 * compile-time link to that class.
 */
package com.jalnoren.bbmodule.utils.frameworkutils;

/**
 * 通过反射读取框架常量类Const
 */
public class ReflectFrameworkConstUtil {

	private static final String CONST_CLASS = "com.ralbetec.framework.constant.Const";

	/**
	 * 读取Const中的静态boolean属性，不存在时返回false
	 */
	public static boolean getStaticPropertyB_S(String name) {
		try {
			// A missing class or field, or a field that is not boolean, throws, and the catch
			// turns that into false.
			return Class.forName(CONST_CLASS).getField(name).getBoolean(null);
		} catch (Exception e) {
			return false;
		}
	}
}
