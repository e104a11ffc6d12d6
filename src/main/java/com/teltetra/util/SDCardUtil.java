/*
 * Makes the folder and its parents, and returns it even if mkdirs failed.
 */
package com.teltetra.util;

import java.io.File;

public class SDCardUtil {

	public static File createFolder(String path) {
		File folder = new File(path);
		folder.mkdirs();
		return folder;
	}
}
