package com.melnenix.spendmanager.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * File and directory operations of the cube jobs.
 */
public class FileDirectoryHelper {

	/** the extension of the error files that the data checks write */
	public static final String EXT = "csv";

	private static final Logger log = Logger.getLogger(FileDirectoryHelper.class);

	private static final FileDirectoryHelper instance = new FileDirectoryHelper();

	public static FileDirectoryHelper getInstance() {
		return instance;
	}

	/**
	 * Moves a file; where a plain rename can't (another file system), the file is copied and the
	 * source deleted.
	 * 
	 * @return true when the file now stands under the destination name.
	 */
	public boolean renameFile(String source, String destination) {
		File src = new File(source);
		File dest = new File(destination);
		// renameTo only answers false, without a reason, so the copy below also runs when the
		// source is missing. The FileInputStream then throws and the method returns false.
		if (src.renameTo(dest)) {
			return true;
		}
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buf = new byte[8192];
					int n;
					// read returns -1 at end of file and never 0 for a non-empty buffer, so "> 0"
					// ends the loop only at the end.
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// A failed delete still counts as a success because the destination already holds the
			// whole copy; the file then exists in both places.
			if (!src.delete()) {
				log.warn("Copied " + source + " to " + destination + " but could not delete the source");
			}
			return true;
		} catch (IOException e) {
			log.error("Cannot move " + source + " to " + destination, e);
			return false;
		}
	}
}
