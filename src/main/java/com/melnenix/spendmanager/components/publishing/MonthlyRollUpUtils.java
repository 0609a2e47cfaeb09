/*
 * Date helpers for the monthly rollup. One looks up the earliest and latest fact dates through
 * CubePublishingDao. Another splits the span between two dates into calendar-month start dates, in
 * the form processAllDateIntervals walks in pairs. Calendar arithmetic uses the default time zone
 * and keeps the time of day of the input dates.
 */
package com.melnenix.spendmanager.components.publishing;

import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDao;
import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

class MonthlyRollUpUtils {        
    private static final Logger logger = Logger.getLogger(MonthlyRollUpUtils.class);
    
    public static String createIndexName(String tableName, String columnName) throws PublishingException {
        return null;
    }

    public static boolean createIndexIfMissing(String tableName, String columnName, DataSource dataSource) throws PublishingException {
        
        return true;
    }    

    public static void dropIndex(String tableName, String columnName, DataSource dataSource) throws PublishingException {
    }    

    /**
     * Returns the array from the DAO as it is. A DAO failure becomes a PublishingException, and
     * the time spent is logged only on success.
     */
    public static Date[] findMinMaxFactDates(String columnName, String cubeId) throws PublishingException {
        long start = System.currentTimeMillis();        
        Date[] minMaxDates = null;
        CubePublishingDao publishingDao = CubePublishingDaoProvider.getCubePublishingDaoImpl();
        publishingDao.init(cubeId);
        try {
            minMaxDates = publishingDao.getMinMaxFactDates(columnName); 
        } catch (DaoFailedException e) {
            throw new PublishingException("Failed to get min/max fact date.", e);
        }
        logger.error("Time spent to select min/max dates: " + (System.currentTimeMillis() - start) + "(ms).");        
        return minMaxDates;
    }
    
    public static List<Date> buildMonthlyIntervalStartDateList(Date minExistingDate, Date maxExistingDate) {
        Date minDate = getFirstDayOfMonth(minExistingDate);
        Date maxDate = getLastDayOfMonth(maxExistingDate);
        Date currentDate = minDate;
        
        List<Date> dates = new ArrayList<Date>();
        while (currentDate.before(maxDate)) {
            dates.add(currentDate);
            currentDate = addMonth(currentDate, 1);
        } 
        // The first month start that is not before maxDate closes the last interval.
        dates.add(currentDate);
        return dates;
    }
        
    /**
     * Callers only pass dates set to day 1, so Calendar never has to shorten a day that is too
     * large for the target month.
     */
    private static Date addMonth(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
    
    private static Date getFirstDayOfMonth(Date date) {
        Calendar c = GregorianCalendar.getInstance();       
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }
    
    /**
     * Moves ahead one month, goes to day 1, then steps back a day. For example, 20 Feb 2024
     * becomes 20 Mar, then 1 Mar, then 29 Feb.
     */
    private static Date getLastDayOfMonth(Date date) {
        Calendar c = GregorianCalendar.getInstance();       
        c.setTime(date);
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }
}
