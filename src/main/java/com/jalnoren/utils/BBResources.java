/*
 * Looks up a resource id by name and type, for example ("icon", "drawable"), in the app's own
 * package. 0 means not found.
 */
package com.jalnoren.utils;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class BBResources {

	/**
	 * 资源id，找不到时为0
	 */
	public static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
