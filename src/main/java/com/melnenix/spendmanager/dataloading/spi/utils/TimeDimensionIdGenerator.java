package com.melnenix.spendmanager.dataloading.spi.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.springframework.util.Assert;

/**
 * Time Dimension ID Generator
 * 
 * <p>This class generates ID for the following dimensions:</p>
 * <ul>
 * <li>YEAR</li>
 * <li>QUARTER</li>
 * <li>MONTH</li>
 * <li>DAY</li>
 * </ul>
 * 
 * <p>The following guidelines are followed during ID generation:</p>
 * 
 * <ul>
 * <li>ID is an int</li>
 * <li>For a time before the epoch, the absolute time plus 10 extra seconds is used</li>
 * </ul>
 */
public class TimeDimensionIdGenerator {
	private static final int SECONDS_INCREMENT_FOR_YEAR_ID = 0;
	private static final int SECONDS_INCREMENT_FOR_QUARTER_ID = 100;
	private static final int SECONDS_INCREMENT_FOR_MONTH_ID = 200;
	private static final int SECONDS_INCREMENT_FOR_DAY_ID = 300;
	private static final int EXTRA_SECONDS_INCREMENT_FOR_NEGATIVE_ID = 10;
	
	/**
	 * All ids are computed in this fixed zone, whatever the server zone is. The shared calendar
	 * also makes one instance unsafe across threads.
	 */
	private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));

	/**
	 * Generate a YEAR ID
	 * @param date
	 * @return YEAR ID
	 */
	public int generateYearId(Date date) {
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		return generateYearId(year);
	}
	
	/**
	 * Generate a QUARTER ID
	 * @param date
	 * @return QUARTER ID
	 */
	public int generateQuarterId(Date date) {
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int quarter = toQuarter(month);
		return generateQuarterId(year, quarter);
	}
	
	/**
	 * Generate a MONTH ID
	 * @param date
	 * @return MONTH ID
	 */
	public int generateMonthId(Date date) {
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		return generateMonthId(year, month);
	}
	
	/**
	 * Generate a DAY ID
	 * @param date
	 * @return DAY ID
	 */
	public int generateDayId(Date date) {
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return generateDayId(year, month, day);
	}
	
	/**
	 * Generate a YEAR ID
	 * @param year
	 * @return YEAR ID
	 */
	public int generateYearId(int year)  {
		// Month 0 and day 0 give the start of the year, e.g. January 1 at midnight.
		return generateId(year, 0, 0, SECONDS_INCREMENT_FOR_YEAR_ID);
	}
	
	/**
	 * Generate a QUARTER ID
	 * @param year
	 * @param quarter
	 * @return QUARTER ID
	 */
	public int generateQuarterId(int year, int quarter)  {
		int quarterStartMonth = getFirstMonthOfQuarter(quarter);
		// Quarter start months are zero-based, matching Calendar: quarter 2 gives 3, which is
		// April.
		return generateId(year, quarterStartMonth, 0, SECONDS_INCREMENT_FOR_QUARTER_ID);
	}
	
	/**
	 * Generate a MONTH ID 
	 * @param year
	 * @param month 1..12
	 * @return MONTH ID
	 */
	public int generateMonthId(int year, int month)  {
		// The one-based month is converted to Calendar's zero-based month here.
		return generateId(year, month - 1, 0, SECONDS_INCREMENT_FOR_MONTH_ID);
	}
	
	/**
	 * Generate a DAY ID
	 * @param year
	 * @param month
	 * @param day
	 * @return DAY ID
	 */
	public int generateDayId(int year, int month, int day) {
		return generateId(year, month - 1 , day, SECONDS_INCREMENT_FOR_DAY_ID);
	}
	
	private int generateId(int year, int month, int day, int incrementInSeconds) {
		// Clears time-of-day fields so the id depends only on year, month and day.
		calendar.clear();
		// we generate the date starting as a first day of the interval, 
		// but then if we get a day ID, we'll subtract a day
		if ( day > 0 ) day--;
		calendar.set(year, month, day);
		// The different offsets of 0, 100, 200 and 300 seconds keep the four kinds of id distinct
		// for dates that coincide.
		calendar.add(Calendar.SECOND, incrementInSeconds);
		
		if ( calendar.getTimeInMillis() < 0 ) {
			// Pre-epoch times are mirrored to positive values, then shifted by 10 seconds so they
			// differ from the post-epoch ids of those values.
			calendar.setTimeInMillis(Math.abs(calendar.getTimeInMillis()));
			calendar.add(Calendar.SECOND, EXTRA_SECONDS_INCREMENT_FOR_NEGATIVE_ID);
		}

		long timeInMillis =  calendar.getTimeInMillis();
		// Dividing by 10000 keeps units of 10 seconds; e.g. 1262322000000 ms gives 126232200. The
		// offsets are multiples of 10 seconds, so they survive the division.
		int id = (int)(timeInMillis/10000); // round off last 4 (millis adjustment)
		return id;
	}
	
	
	private int getFirstMonthOfQuarter(int quarter) {
		final int MONTHS_IN_QUARTER = 3;
		// Example: quarter 4 gives 9, which is October in zero-based months. The value is not
		// range-checked.
		return (quarter - 1) * MONTHS_IN_QUARTER;
	}
	

	private int toQuarter(int month) {
        Assert.isTrue((month >= 1) && (month <= 12));
        return ((month - 1) / 3 + 1);
    }
	
	

}
