/*
 * Creates one directory; mkdir returns false when it already exists or the parent directory is
 * missing.
 */
package com.fendano.Utility;

import java.io.File;

public class FileUtility {
	
	public static boolean createDirectory(String path) {
		File file = new File(path);
		return file.mkdir();
	}

}
