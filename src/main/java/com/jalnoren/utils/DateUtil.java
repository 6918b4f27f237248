/*
 * Formats today's date as yyyy-MM-dd in the default time zone.
 */
package com.jalnoren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 当前日期，格式yyyy-MM-dd
	 */
	public static String getCurDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
