package com.melnenix.spendmanager.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time stamps for names of archive files and folders.
 */
public class TimeHelper {

	/**
	 * @return the current time as yyyyMMdd_HHmmss (e.g. 20090315_142501), which holds no character
	 *         that a file name cannot take.
	 */
	public static String getCurrentTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// time is in the default time zone.
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}
}
