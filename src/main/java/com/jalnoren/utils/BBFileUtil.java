/*
 * File helpers for paths under SDCardUtil.getSDPATH(). That root ends in "/", so relative paths
 * such as "jalnoren/ads/" are appended without adding a separator. Also provides a recursive
 * directory delete and a URL download.
 */
package com.jalnoren.utils;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具，路径相对于SDCardUtil.getSDPATH()
 */
public class BBFileUtil {

	public static boolean checkFileInSdcardDir(String path) {
		return new File(SDCardUtil.getSDPATH() + path).exists();
	}

	/**
	 * 在存储根路径下创建文件夹path
	 */
	public static boolean createFileToSdcardDir(Activity activity, String path) {
		// mkdirs returns false when the folder already exists, so false does not always mean the
		// folder is missing.
		return new File(SDCardUtil.getSDPATH() + path).mkdirs();
	}

	/**
	 * 删除文件夹及其中所有内容
	 */
	public static boolean deleteDirectory(File dir) {
		// listFiles gives null for a missing path or a plain file; then only dir.delete() is
		// tried.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		// Children go first because a non-empty directory cannot be deleted. The result reports
		// only whether dir itself was removed.
		return dir.delete();
	}

	/**
	 * 下载url的内容到文件
	 */
	public static void copyURLToFile(URL url, File file) throws IOException {
		InputStream in = url.openStream();
		try {
			// REPLACE_EXISTING overwrites an earlier download. The stream is closed in finally
			// even when the copy fails.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
