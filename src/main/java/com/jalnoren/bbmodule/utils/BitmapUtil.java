/*
 * Decodes a resource id into a Bitmap with BitmapFactory and the context's resources. The result
 * is null when the resource cannot be decoded.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class BitmapUtil {

	public static Bitmap getBitmapFromResId(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
