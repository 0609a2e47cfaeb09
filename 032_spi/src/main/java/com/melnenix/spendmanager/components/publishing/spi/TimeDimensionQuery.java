package com.melnenix.spendmanager.components.publishing.spi;

import java.util.Date;

/**
 * Looks up the id of a month in the cube's time dimension.
 */
public interface TimeDimensionQuery {

    /**
     * @return the id of the date's month, or null when the month is not in the time dimension.
     */
    Integer getMonthId(Date date);

    /**
     * @param dateAsTextYYYYMM the month as text, e.g. "200903"
     * @return the month's id, or null when the month is not in the time dimension.
     */
    Integer getMonthId(String dateAsTextYYYYMM);
}
