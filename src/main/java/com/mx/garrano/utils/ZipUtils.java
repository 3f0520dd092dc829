package com.mx.garrano.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件
 */
public class ZipUtils {

	/**
	 * 把目录srcDir中名字以suffix结尾的文件压缩到zipPath
	 */
	public static void zip(String srcDir, String zipPath, String suffix) throws IOException {
		File dir = new File(srcDir);
		File zipFile = new File(zipPath);
		// Missing parent directories are created so that opening the output stream does not fail.
		if (zipFile.getParentFile() != null && !zipFile.getParentFile().exists()) {
			zipFile.getParentFile().mkdirs();
		}
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			// Only the top level of srcDir is read. Subdirectories are skipped, and a missing or
			// unreadable directory gives an empty zip.
			File[] files = dir.listFiles();
			if (files != null) {
				byte[] buffer = new byte[4096];
				for (File file : files) {
					// A null suffix takes every file.
					if (!file.isFile() || (suffix != null && !file.getName().endsWith(suffix))) {
						continue;
					}
					// Entries use the bare file name, with no directory path.
					out.putNextEntry(new ZipEntry(file.getName()));
					InputStream in = new FileInputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.closeEntry();
				}
			}
		} finally {
			out.close();
		}
	}
}
