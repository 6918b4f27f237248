/*
 * Extracts every entry of a zip file under dir, creating folders as needed and overwriting
 * existing files.
 */
package com.jalnoren.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip解压
 */
public class ZipUtil {

	/**
	 * 解压zipFile到目录dir
	 */
	public static void unzip(File zipFile, String dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(Files.newInputStream(zipFile.toPath()));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				// Entry names are paths relative to dir, so "img/a.png" lands in dir/img/a.png.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are made here because an archive may list files without
					// separate directory entries.
					file.getParentFile().mkdirs();
					// ZipInputStream ends its stream at the current entry's end, so the copy reads
					// only this entry, and getNextEntry moves on.
					Files.copy(zin, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			// Closing the zip stream also closes the file stream it wraps.
			zin.close();
		}
	}
}
