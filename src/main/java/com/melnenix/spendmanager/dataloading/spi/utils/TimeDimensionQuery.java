package com.melnenix.spendmanager.dataloading.spi.utils;

import java.util.Date;

/**
 * Query interface to get Time Dimension ID
 */
public interface TimeDimensionQuery {
	/**
	 * Get dimension id by date
	 * @param date
	 * @return Time Dimension ID
	 */
	Integer getMonthId(Date date);

	/**
	 * Get time dimension Id by text (YYYYMM)
	 * @param dateAsTextYYYYMM
	 * @return time dimension monthId
	 */
	Integer getMonthId(String dateAsTextYYYYMM);
}
