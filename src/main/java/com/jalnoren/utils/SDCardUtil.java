/*
 * Resolves storage paths inside the app's private files directory, and creates, checks and deletes
 * files there by full path.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

import java.io.File;
import java.io.IOException;

/**
 * 广告等缓存文件的存储工具：文件放在应用私有存储中，其他应用不能改写
 */
public class SDCardUtil {

	/** 应用在存储根路径下的文件夹（相对路径） */
	public static final String JALNOREN_PATH = "jalnoren/";

	/**
	 * 存储根路径（应用私有存储），以"/"结尾
	 */
	public static String getSDPATH() {
		// getFilesDir() plus "/", so callers append relative paths such as JALNOREN_PATH directly.
		return App.get().getFilesDir().getAbsolutePath() + "/";
	}

	public static boolean checkFileExist(String fullPath) {
		return new File(fullPath).exists();
	}

	public static boolean deleteFile4SDCard(String fullPath) {
		// Returns false for a missing file or a non-empty directory.
		return new File(fullPath).delete();
	}

	/**
	 * 在目录dir下创建文件name（目录不存在时一并创建）
	 */
	public static File createFile2SDCard(String dir, String name) throws IOException {
		// The mkdirs result is not checked, since it is false for an existing directory.
		// createNewFile leaves an existing file untouched, and its IOException reaches the caller.
		new File(dir).mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		return file;
	}
}
