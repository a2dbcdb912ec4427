package com.evbevan.www.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清除
 */
public class DataCleanManager {

	/**
	 * Total size in bytes of the files under file (0 when it does not exist).
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.isFile() ? file.length() : 0;
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 格式化大小, e.g. 0B, 12.50KB, 3.20MB, 1.05GB.
	 */
	public static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB", "TB" };
		if (size < 1024) {
			return new BigDecimal(size).setScale(0, RoundingMode.HALF_UP).toPlainString() + "B";
		}
		int unit = -1;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
	}

	/**
	 * 清除目录下的文件 (the directory itself stays).
	 */
	public static void cleanCustomCache(String filePath) {
		deleteFilesIn(new File(filePath));
	}

	private static void deleteFilesIn(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFilesIn(f);
			}
			f.delete();
		}
	}
}
