/*
 * Extracts every entry of a zip into a folder, creating directories as needed and copying file
 * entries with HttpConnent.copy. The zip is closed even when an entry fails, and entries extracted
 * before the failure stay on disk.
 */
package com.teltetra.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * 解压zipFile到folderPath；指向目录之外的条目抛出ZipException
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File folder = new File(folderPath).getCanonicalFile();
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File dest = new File(folder, entry.getName()).getCanonicalFile();
				// Both paths are canonical, so '..' and symlinks are resolved before the prefix
				// test. The added separator stops a sibling such as /books2 from matching /books.
				// An entry that resolves to the folder itself also throws.
				if (!dest.getPath().startsWith(folder.getPath() + File.separator)) {
					throw new ZipException("entry outside " + folderPath + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					dest.mkdirs();
					continue;
				}
				dest.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(dest);
				try {
					HttpConnent.copy(in, out);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
