package com.melnenix.spendmanager.dataloading.spi.etl.tasklet;

import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.melnenix.spendmanager.dataloading.spi.utils.TimeDimensionIdGenerator;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.batch.repeat.ExitStatus;
import org.springframework.dao.DataAccessException;
import org.springframework.util.Assert;

/**
 * This class generate the time dimension data and insert them into the detail_dimtime and hier_node_dimtime tables.
 * Start date and end date are taken from the minimum and maximum date of the fact table.
 */

@SuppressWarnings("unchecked")
public class LoadTimeDimensionTasklet extends SqlUpdateTasklet {

	private String cubeId;
	private String factDateColumn; 
	
	// start date for the time dimension
	private Date startDate;
	
	// end date for the time dimension
	private Date endDate;

	// calendar instance
	private Calendar cal;
	
	private TimeDimensionIdGenerator idGenerator;
	
	private static final String DEFAULT_TIME_DIMENSION_TABLE_NAME = "detail_dimtime";
	
	private static final String DEFAULT_TIME_DIMENSION_HIER_NODE_TABLE_NAME = "hier_node_dimtime";

	// This string delete records from the time dimension detail table
	private static final String deleteDetailDimRecs = "DELETE FROM " + DEFAULT_TIME_DIMENSION_TABLE_NAME;

	// This string delete the time dimension records from the table
	private static final String deleteDimTimeRecs = "DELETE FROM " + DEFAULT_TIME_DIMENSION_HIER_NODE_TABLE_NAME;

	// This is to insert records into detail_dimtime table
	private static final String createDetailDimTimeRecs = " INSERT INTO " + DEFAULT_TIME_DIMENSION_TABLE_NAME
			+ " (DIMTIME_ID,NODE_ID, PARENT_NODE_ID,FULL_NM,BEGIN_DATE,END_DATE,SORT_BY) VALUES (?,?,?,?,?,?,?) ";

	// This is to insert records into hier_node_dimtime table
	private static final String createDimTimeRecs = " INSERT INTO " + DEFAULT_TIME_DIMENSION_HIER_NODE_TABLE_NAME
			+ " (DIMTIME_ID,NODE_ID,PARENT_NODE_ID,FULL_NM,LEVEL_NUM,NUM_CHILDREN,BEGIN_DATE,END_DATE, SORT_BY) VALUES (?,?,?,?,?,?,?,?,?) ";

	// Hierarchy level of year records
	private static final int LEVEL_YEAR_DIMENSION = 1;

	// Hierarchy level of quarter records
	private static final int LEVEL_QRTR_DIMENSION = 2;

	// Hierarchy level of month records
	private static final int LEVEL_MNTH_DIMENSION = 3;
	
	//months in a quarter
	private static final int MNTHS_PER_QRTR = 3;
	
	//quarters in an year
	private static final int QRTRS_PER_YEAR = 4;

	/**
	 * @see org.springframework.batch.core.step.tasklet.Tasklet#execute()
	 */
	@Override
	public ExitStatus execute() throws Exception {

		// The calendar is shared state, because get and getDate both reset it, so its month after
		// a getDate call is what the month-name lookup at line 303 reads.
		cal = Calendar.getInstance();
		idGenerator = new TimeDimensionIdGenerator();

		// Both tables are emptied before reloading, so each run rebuilds the whole time dimension
		// rather than appending to it.
		setSql(deleteDetailDimRecs);
		// The parameters are cleared here because the inherited state keeps whatever array was set
		// last, and a plain DELETE takes no bind values.
		setParameters(new Object[0]);
		super.execute();
		
		// The hier_node_dimtime table is created through the cube's mapped query before it is
		// deleted from, so the DELETE on line 88 has a table to act on.
		setSql(createDimTimeDimensionHierNodeTableIfNotExist());
		super.execute();
		
		
		setSql(deleteDimTimeRecs);
		super.execute();

		// When the fact table is empty, the min and max dates come back null, and
		// loadTimeDimension then fails on the first calendar call.
		Date[] minMaxDates = getMinMaxFactDates(cubeId,factDateColumn);
		startDate = minMaxDates[0];
		endDate = minMaxDates[1];

		return loadTimeDimension();
	}

	/**
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(cubeId, "cubeId must be set");
		Assert.notNull(factDateColumn, "factDateColumn must be set");
		super.afterPropertiesSet();
	}

	/*
	 * Month names.
	 */
	private static String[] nameOfMonth = new String[] { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };

	/**
	 * This method inserts a record into detail_dimtime table
	 * 
	 * @param id  timedimension id
	 * @param parentId parentnode id
	 * @param name name of the node
	 * @param pStartDate start date
	 * @param pEndDate end date
	 * @throws Exception if failed 
	 */
	private void insertDetailDimTime(int id, int parentId, String name, Date pStartDate, Date pEndDate) throws Exception {

		String sort_by = String.valueOf(id);

		int lenth = sort_by.length();

		StringBuffer sb = new StringBuffer();

		// adding zeroes to the left of record ids to achive fixed length.
		for (int i = 0; i < 11 - lenth; i++) {
			sb.append("0");
		}
		for (int i = 0; i < lenth; i++) {
			sb.append(sort_by.substring(i, i + 1));
		}

		// DIMTIME_ID and NODE_ID both receive the same generated id.
		Object[] parameters = new Object[] { new Integer(id), new Integer(id), new Integer(parentId), name, new java.sql.Date(pStartDate.getTime()), new java.sql.Date(pEndDate.getTime()), sb.toString() };
		setSql(createDetailDimTimeRecs);
		setParameters(parameters);
		super.execute();
	}

	/**
	 * This method inserts an hierarchical level record into hier_node_dimtime table
	 * 
	 * @param id  timedimension id
	 * @param parentId parentnode id
	 * @param name name of the node
	 * @param level hierarchy level
	 * @param numDhildren number of children
	 * @param pStartDate start date
	 * @param pEndDate end date
	 * @throws Exception if failed
	 */
	private void insertDimTime(int id, int parentId, String name, int level, int numDhildren, Date pStartDate, Date pEndDate) throws Exception {
		String sort_by = String.valueOf(id);
		int lenth = sort_by.length();
		StringBuffer sb = new StringBuffer();
		// The id is padded to 11 digits in the same way as in insertDetailDimTime, so SORT_BY
		// stays comparable across both tables.
		for (int i = 0; i < 11 - lenth; i++) {
			sb.append("0");
		}
		for (int i = 0; i < lenth; i++) {
			sb.append(sort_by.substring(i, i + 1));
		}

		Object[] parameters = new Object[] { new Integer(id), new Integer(id), new Integer(parentId), name, new Integer(level), new Integer(numDhildren),
				new java.sql.Date(pStartDate.getTime()), new java.sql.Date(pEndDate.getTime()), sb.toString() };
		setSql(createDimTimeRecs);
		setParameters(parameters);
		super.execute();
	}

	/**
	 * The year of date is kept, the month is set, and the day is pinned to the first or last of
	 * that month. The time of day from date is carried over unchanged. This call overwrites the
	 * shared cal field.
	 */
	private Date getDate(Date date, int month, boolean isStart) {
		cal.setTime(new Date(date.getTime()));
		cal.set(Calendar.MONTH, month);
		if (isStart) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		else {
			// getActualMaximum is evaluated after the month has been set, so it accounts for month
			// length and leap years, for example 29 for February 2024.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return cal.getTime();
	}
	
	private Date addMonths(Date date, int monthsToBeAdded) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(date.getTime()));
		cal.add(Calendar.MONTH, monthsToBeAdded);
		return cal.getTime();
	}

	private int get(int field, Date date) {
		this.cal.setTime(date);
		return this.cal.get(field);
	}

	/**
	 * This maps a 1-based month to a 1-based quarter. For example, (1+2)/3 = 1, (3+2)/3 = 1,
	 * (4+2)/3 = 2, and (12+2)/3 = 4.
	 */
	private int getMonthQuarter(int month) {
		return (month + (MNTHS_PER_QRTR - 1)) / MNTHS_PER_QRTR;
	}

	/**
	 * This method generate the time dimension data and insert into the table.
	 * @return exit status of the tasklet
	 * @throws Exception if failed
	 */
	private ExitStatus loadTimeDimension() throws Exception {

		try {

			int dimensionStartYear = get(Calendar.YEAR, startDate);
			int dimensionEndYear = get(Calendar.YEAR, endDate);
			// Months are shifted to 1-based here, while Calendar.MONTH is 0-based, so every
			// getDate call subtracts 1 again.
			int dimensionStartMonth = get(Calendar.MONTH, startDate) + 1;
			int dimensionEndMonth = get(Calendar.MONTH, endDate) + 1;
			Date dimensionStartDate = getDate(startDate, dimensionStartMonth - 1, true);
			Date dimensionEndDate = getDate(endDate, dimensionEndMonth - 1, false);

			for (int currentYear = dimensionStartYear; currentYear <= dimensionEndYear; currentYear++) {

				Date yearStartDate = null;
				if (currentYear == dimensionStartYear) {
					yearStartDate = dimensionStartDate;
				}
				else {
					yearStartDate = getDate(startDate, 0, true);
				}

				Date yearEndDate = null;
				if (currentYear == dimensionEndYear) {
					yearEndDate = dimensionEndDate;
				}
				else {
					yearEndDate = getDate(startDate, 11, false);
				}

				// startDate is reused as the anchor for the year currently being processed, and it
				// is advanced by 12 months at the end of each iteration, so from this point it no
				// longer holds the fact minimum.
				startDate = yearStartDate;

				int yearId = idGenerator.generateYearId(currentYear);

				// Every year node records 4 children, even when the first or last year is partial
				// and fewer quarters get inserted.
				insertDimTime(yearId, 0, currentYear + "", LEVEL_YEAR_DIMENSION, QRTRS_PER_YEAR, yearStartDate, yearEndDate);
				insertDetailDimTime(yearId, 0, currentYear + "", yearStartDate, yearEndDate);
				int startQrtrIndex = 0;
				if (currentYear == dimensionStartYear) {
					startQrtrIndex = getMonthQuarter(dimensionStartMonth);
				}
				else {
					startQrtrIndex = 1;
				}

				int lastQrtrIndex = 0;
				if (currentYear == dimensionEndYear) {
					lastQrtrIndex = getMonthQuarter(dimensionEndMonth);
				}
				else {
					lastQrtrIndex = QRTRS_PER_YEAR;
				}

				for (int qrtrIndex = startQrtrIndex; qrtrIndex <= lastQrtrIndex; qrtrIndex++) {
					Date qStartDate = null;
					if (currentYear == dimensionStartYear && qrtrIndex == startQrtrIndex) {
						qStartDate = getDate(startDate, dimensionStartMonth - 1, true);
					}
					else {
						qStartDate = getDate(startDate, (qrtrIndex - 1) * MNTHS_PER_QRTR, true);
					}

					Date qEndDate = null;
					if (currentYear == dimensionEndYear && qrtrIndex == lastQrtrIndex) {
						qEndDate = getDate(startDate, dimensionEndMonth - 1, false);
					}
					else {
						// The quarter end is its third month. For example, quarter 2 gives 2*3-1 =
						// 5, which is June as a 0-based month.
						qEndDate = getDate(qStartDate, qrtrIndex * MNTHS_PER_QRTR - 1, false);
					}

					int quarterId = idGenerator.generateQuarterId(currentYear, qrtrIndex);

					insertDimTime(quarterId, yearId, currentYear + " Q" + qrtrIndex, LEVEL_QRTR_DIMENSION, MNTHS_PER_QRTR, qStartDate, qEndDate);
					insertDetailDimTime(quarterId, yearId, currentYear + " Q" + qrtrIndex, qStartDate, qEndDate);

					int lastMonth = 0;
					if (currentYear == dimensionEndYear && qrtrIndex == lastQrtrIndex) {
						// In the last quarter, months stop at the fact's end month. For example,
						// with an end month of 8 in Q3, 8-6 gives month 2 of the quarter.
						lastMonth = dimensionEndMonth - (qrtrIndex - 1) * MNTHS_PER_QRTR;
					}
					else {
						lastMonth = MNTHS_PER_QRTR;
					}

					int startMonth = 0;
					if (currentYear == dimensionStartYear && qrtrIndex == startQrtrIndex) {
						startMonth = dimensionStartMonth - (qrtrIndex - 1) * MNTHS_PER_QRTR;
					}
					else {
						startMonth = 1;
					}

					for (int mnthIndex = startMonth; mnthIndex <= lastMonth; mnthIndex++) {
						int monthInYear = (qrtrIndex - 1) * MNTHS_PER_QRTR + mnthIndex;
						Date monthStartDate = getDate(startDate, monthInYear - 1, true);
						// monthStartDate already lies in the target month, so this call only moves
						// the day to the month's last day.
						Date monthEndDate = getDate(monthStartDate, monthInYear - 1, false);

						int monthId = idGenerator.generateMonthId(currentYear, monthInYear);

						// cal.get(MONTH) reads the month left behind by the getDate call on line
						// 299, so that call must stay immediately before these two inserts.
						insertDimTime(monthId, quarterId, currentYear + " " + nameOfMonth[cal.get(Calendar.MONTH)], LEVEL_MNTH_DIMENSION, 0, monthStartDate, monthEndDate);
						insertDetailDimTime(monthId, quarterId, currentYear + " " + nameOfMonth[cal.get(Calendar.MONTH)], monthStartDate, monthEndDate);

					}
				}
				startDate = addMonths(startDate, 12);
			}

		}
		catch (DataAccessException ex) {
			// Only DataAccessException is wrapped here, and any other exception propagates
			// unchanged.
			throw new Exception("EXCEPTION IN CREATING THE TIMEDIMENSION", ex);
		}
		return ExitStatus.FINISHED;
	}

	private Date[] getMinMaxFactDates(String cubeId, String factDateColumn) {
		Date[] minMaxDates = new Date[2];
		try {
			Map parameterMap = new HashMap();
			// The fact table name is fixed, and only the date column comes from configuration.
			parameterMap.put("fact-table", "fact_spend_transaction_detail");
			parameterMap.put("fact-date-column", factDateColumn);
			String query = SqlMapConfigurer.getMappingQuery(cubeId, "getMinMaxFactDates", parameterMap);
			// queryForMap requires exactly one row. The mapped query must alias its results as
			// minDate and maxDate.
			Map row = getJdbcTemplate().queryForMap(query);
			minMaxDates[0] = (Date) row.get("minDate");
			minMaxDates[1] = (Date) row.get("maxDate");
		}
		catch (Exception sqlException) {
			String message = "Failed to get min/max date from the fact table for given date column.";
			throw new RuntimeException(message, sqlException);
		}
		return minMaxDates;
	}
	
	private String createDimTimeDimensionHierNodeTableIfNotExist() throws Exception {
			Map parameterMap = new HashMap();
			String query = SqlMapConfigurer.getMappingQuery(cubeId, "createDimTimeDimensionHierNodeTableIfNotExist", parameterMap);
			return query;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getCubeId() {
		return cubeId;
	}

	public void setCubeId(String cubeId) {
		this.cubeId = cubeId;
	}

	public String getFactDateColumn() {
		return factDateColumn;
	}

	public void setFactDateColumn(String factDateColumn) {
		this.factDateColumn = factDateColumn;
	}	
}
