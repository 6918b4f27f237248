package com.jalnoren.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 外部存储（SD卡）文件工具
 */
public class SDCardUtil {

	/** 应用在SD卡上的文件夹（相对路径） */
	public static final String JALNOREN_PATH = "jalnoren/";

	/**
	 * SD卡根路径，以"/"结尾
	 */
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static boolean checkFileExist(String fullPath) {
		return new File(fullPath).exists();
	}

	public static boolean deleteFile4SDCard(String fullPath) {
		return new File(fullPath).delete();
	}

	/**
	 * 在目录dir下创建文件name（目录不存在时一并创建）
	 */
	public static File createFile2SDCard(String dir, String name) throws IOException {
		new File(dir).mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		return file;
	}
}
