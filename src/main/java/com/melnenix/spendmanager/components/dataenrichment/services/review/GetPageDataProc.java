package com.melnenix.spendmanager.components.dataenrichment.services.review;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This wraps the ReturnPage stored procedure, which returns one page of rows for a given select,
 * ordering and row range.
 */
public class GetPageDataProc extends StoredProcedure
{
	/** The logger. */
	private static final Logger logger = Logger.getLogger(GetPageDataProc.class);

	private static final String STORED_PROC_NAME = "ReturnPage";

	private static final String OUTPUT_RESULTSET_NAME = "rsOut";

	private static final String SELECT_NAME = "Select";

	private static final String ORDERBY_NAME = "OrderBy";

	private static final String START_ROW_NAME = "StartRow";

	private static final String END_ROW_NAME = "EndRow";

	public GetPageDataProc(DataSource dataSource, RowMapper rsRowMapper)
	{
		super(dataSource, STORED_PROC_NAME);
		// The result set is declared before the input parameters, and the inputs are declared in
		// the order the procedure expects.
		declareParameter(new SqlReturnResultSet(OUTPUT_RESULTSET_NAME, rsRowMapper));
		declareParameter(new SqlParameter(SELECT_NAME, java.sql.Types.VARCHAR));
		declareParameter(new SqlParameter(ORDERBY_NAME, java.sql.Types.VARCHAR));
		declareParameter(new SqlParameter(START_ROW_NAME, java.sql.Types.INTEGER));
		declareParameter(new SqlParameter(END_ROW_NAME, java.sql.Types.INTEGER));
		compile();
	}

	/**
	 * This returns the rows built by the row mapper given to the constructor. The select and
	 * orderBy strings are passed to the procedure as text.
	 */
	public List execute(String select, String orderBy, Integer startRow, Integer endRow)
	{
		Map inParams = new HashMap();
		inParams.put(SELECT_NAME, select);
		inParams.put(ORDERBY_NAME, orderBy);
		inParams.put(START_ROW_NAME, startRow);
		inParams.put(END_ROW_NAME, endRow);
		long start = System.currentTimeMillis();
		Map out = super.execute(inParams);
		long end = System.currentTimeMillis();
		// The log line includes the elapsed time of the call.
		logger.info("Retrieving page data for startRow=" + startRow + ",endRow=" + endRow + ",orderBy=" + orderBy + ",select=" + select
				+ ", Time spent: " + (end - start) + "(ms).");
		return (List) out.get(OUTPUT_RESULTSET_NAME);
	}
	
	/**
	 * Not null, not empty string uniqueIdColName is a must to sort the result
	 * for guaranteed unique so that when split up into multiple page, each page
	 * won't have duplicate records
	 * 
	 * @param uniqueIdColName
	 *            name of unique column
	 * @param colName
	 *            can be null or empty if uniqueIdColName is unique
	 * @param isDescending
	 *            descending or ascending
	 * @return the order by clause
	 */
	public static String buildOrderBy(String colName, boolean isDescending, String uniqueIdColName)
	{
		// The unique column always ends the clause so that ties in colName cannot move rows
		// between pages. It takes the same direction as colName. For example, ("name", true, "id")
		// gives "name DESC, id DESC", and (null, false, "id") gives "id ASC".
		if (uniqueIdColName == null || uniqueIdColName.trim().length() == 0)
		{
			throw new IllegalArgumentException("Missing parameter value: uniqueIdColName can't be null or empty string");
		}
		String orderBy = "";
		if (colName != null && colName.trim().length() > 0)
		{
			orderBy = colName;
			if (isDescending)
			{
				orderBy += " DESC";
			}
			else
			{
				orderBy += " ASC";
			}
		}
		
		if (orderBy.length() > 0)
		{
			orderBy += ", ";
		}
		if (isDescending)
		{
			orderBy += uniqueIdColName + " DESC";
		}
		else
		{
			orderBy += uniqueIdColName + " ASC";
		}
		return orderBy;
	}
}
