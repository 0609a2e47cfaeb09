package com.melnenix.spendmanager.dataloading.spi.utils;

import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * Time Dimension Date ID cache for data loading utilities
 */
public class TimeDimensionCache implements TimeDimensionQuery {
	private static final Logger logger = Logger.getLogger(TimeDimensionCache.class);
	
	/**
	 * An instance field shared across calls, so one cache must not be used from several threads at
	 * once.
	 */
	private final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMM");
	/**
	 * Keys are the row's "date" value as text; lookups only match when that text uses the same
	 * yyyyMM form produced below.
	 */
	private Map<String, Integer> values = new HashMap<String, Integer>(100);
	
	/**
	 * Constructor
	 * @param dataSource
	 * @param cubeId
	 * @throws Exception
	 */
	public TimeDimensionCache(DataSource dataSource, String cubeId) throws Exception {
		load(dataSource, cubeId);
	}
	
	private void load(DataSource dataSource, String cubeId) throws Exception {
		// Each row is stored as it arrives; a repeated date overwrites the earlier id.
		RowHandler rowHandler = new RowHandler() {
			@SuppressWarnings("rawtypes")
			public void handleRow(Object valueObject) {
				Map row = (Map)valueObject;
				String date = row.get("date").toString();
				// The cast assumes the query returns the id column as an Integer; any other
				// numeric type fails here.
				Integer id = (Integer) row.get("id");
				values.put(date, id);
			}
		};
		getTimeDimensionDateMapWithCustomHandler(cubeId, dataSource, rowHandler);
	}
	
	/**
	 * Get dimension id by date
	 * @param date
	 * @return Time Dimension ID
	 */
	@Override
	public Integer getMonthId(Date date) {
		String dateAsTextYYYYMM = dateFormatter.format(date);
		return getMonthId(dateAsTextYYYYMM);
	}
	
	/**
	 * Get time dimension Id by text (YYYYMM)
	 * @param dateAsTextYYYYMM
	 * @return time dimension monthId
	 */
	@Override
	public Integer getMonthId(String dateAsTextYYYYMM) {
		// Returns null for a month not loaded from the time dimension.
		return values.get(dateAsTextYYYYMM);
	}
	
	/**
	 * Query the time dimension <date,id> map, passing each row to the given handler
	 * @param cubeId cube id
	 * @param dataSource data source
	 * @param rowHandler handler for each row
	 * @throws DaoFailedException
	 */
	@SuppressWarnings("rawtypes")
	public void getTimeDimensionDateMapWithCustomHandler(String cubeId, DataSource dataSource,
			RowHandler rowHandler) throws DaoFailedException {
		try {
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(cubeId, dataSource);
			sqlMapTemplate.queryWithRowHandler("getTimeDimensionDateMap", rowHandler);
		} catch (DataAccessException sqlException) {
			String message = "Failed to get time dimension <date,id> map with custom handler.";
			logger.error(message, sqlException);
			throw new DaoFailedException(message, sqlException);
		}
	}
}
