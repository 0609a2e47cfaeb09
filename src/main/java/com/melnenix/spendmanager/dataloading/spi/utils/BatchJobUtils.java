package com.melnenix.spendmanager.dataloading.spi.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for batch job
 */
public class BatchJobUtils {

	/**
	 * Second precision only; two ids generated within the same second are equal.
	 */
	private static final String BATCH_ID_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Convert the batchId into a date object
	 * @param batchId
	 * @return date object represents the specified batchId
	 */
	public static Date convertBatchIdToDate(String batchId) {
		// A new formatter per call because SimpleDateFormat is not thread-safe.
		DateFormat df = new SimpleDateFormat(BATCH_ID_FORMAT);
		Date dt = null;
		try {
			dt = df.parse(batchId);
		} catch (ParseException e) {
			throw new RuntimeException("Failed to convert batchId into date. batchId: '"
					+ batchId + "'");
		}
		// The result is a Timestamp, a subclass of Date, so callers may receive it where a Date is
		// declared.
		Timestamp ts = new Timestamp(dt.getTime());
		return ts;
	}
	
	/**
	 * Generate date time based batch id
	 */
	public static String generateDateTimeBasedBatchId() {
		Calendar calendar = Calendar.getInstance();
		int ms = calendar.get(Calendar.MILLISECOND);
		
		// let the milli-second be round to a least significant digit, we use seconds at the moment
		ms = (ms/10)*10;
		calendar.set(Calendar.MILLISECOND, ms);
		
		Date batchIdAsDate = calendar.getTime();
		DateFormat df = new SimpleDateFormat(BATCH_ID_FORMAT);
		String batchIdAsText  = df.format(batchIdAsDate);
		return batchIdAsText;
	}
}
