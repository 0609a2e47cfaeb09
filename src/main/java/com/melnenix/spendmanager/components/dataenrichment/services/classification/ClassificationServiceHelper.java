/*
 * Supports classification in two ways. It splits the rows of a dimension table into batch index
 * ranges through iBATIS statements, and it loads the configured "uncategorized" knowledge-base
 * node with a hand-built SQL query. getStartEndIndexesForED counts rows first, then runs one range
 * query per batch. Each batch starts just after the last end index the previous query returned.
 * getUncategorizedKBNode picks node name and id from grid properties by KB type, builds the query
 * with getQryToRetrieveUncatNode and returns the first matching entry.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.melnenix.kdd.analysis.projectionapi.KBEntry;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.knowledgebase.spi.KBEntryCreator;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.dao.SqlMapConfigurer;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * This class provides the helper functions for the ClassificationProcessorBean
 * class.
 */
public class ClassificationServiceHelper {

	/**
	 * The Logger
	 */
	private static final Logger log = Logger.getLogger(ClassificationServiceHelper.class);

	/**
	 * CONSTANT for start and end array size.
	 */
	private static final int START_END_ARRAY_SIZE = 2;

	/**
	 * The calculation of start and end indexes for ed to split the work.
	 * 
	 * @param targetDimensionName
	 * @param noOfBatches
	 * @throws DaoFailedException
	 */
	public String[] getStartEndIndexesForED(String targetDimensionName,
			int noOfBatches, DataSource dataSource) throws DaoFailedException {
		
		log.debug("In getStartEndIndexesForED method of DEClassificationDBHelper ... start");
		
		StringBuffer indexesRetByProc = null;
		StringBuffer calculationMessage = null;
		
		// Slot 0 gets the comma-joined start indexes and slot 1 the end indexes, each with a
		// trailing comma, e.g. "1,4,7," and "3,6,10,". Both are "" when the table has no rows.
		String[] edStartEndIndexes = new String[START_END_ARRAY_SIZE];
		
		String targetDimensionTableName = null;
		String targetDimIdSysColName = null;
		String targetDimSysPidColName = null;

		targetDimensionTableName = DetailDimensionDbViewHelper
				.getTableNameFromDimensionName(targetDimensionName);
		targetDimIdSysColName = DetailDimensionDbViewHelper
				.getSysIdColumnName(targetDimensionName);
		targetDimSysPidColName = DetailDimensionDbViewHelper
				.getParentSysIdColumnName();
		
		try {
			
			SqlMapClientTemplate sqlMapTemplate = SqlMapConfigurer.createSqlMapClientTemplate(
					"getStartEndIndexesForED", dataSource);
			
			// The same map is reused for every query. chunkSize and minEdDimId are overwritten
			// before each batch call.
			Map parameterMap = new HashMap();
			parameterMap.put("ed-dimension-table", targetDimensionTableName);
			parameterMap.put("ed-dimension-id-column", targetDimIdSysColName);
			parameterMap.put("ed-dimension-parent-id-column", targetDimSysPidColName);
			parameterMap.put("no-of-batches", noOfBatches);
			
			int totalDimensionRows = ((Number)sqlMapTemplate.queryForObject("getExistingDimensionNodeCount", parameterMap)).intValue();
			
			final StringBuilder startIndexStringBuilder = new StringBuilder();
			final StringBuilder endIndexStringBuilder = new StringBuilder();
			final StringBuilder temp = new StringBuilder();
			// Appends each returned row's start and end to the builders and keeps only the latest
			// endIndex in temp. The batch loop reads temp to place the next batch.
			RowHandler rowHandler = new RowHandler() {
				public void handleRow(Object valueObject) {
					Map row = (Map) valueObject;
					int startIndex = 0;
					int endIndex = 0;
					
					startIndex = ((Number)row.get("startIndex")).intValue();
					endIndex = ((Number)row.get("endIndex")).intValue();

					startIndexStringBuilder.append(startIndex + ",");
					endIndexStringBuilder.append(endIndex + ",");
					temp.replace(0, temp.length(), "" + endIndex);
				}
			};
			if(totalDimensionRows > 0) {
				// Example: 10 rows in 3 batches gives chunkSize 3 and leftOverNodes 1, so the
				// batches hold 3, 3 and 4 rows. A noOfBatches of zero throws ArithmeticException
				// here.
				int chunkSize = totalDimensionRows / noOfBatches;
				int leftOverNodes = totalDimensionRows % noOfBatches;
				int minEdDimId = 0;
				
				// With fewer rows than batches, e.g. 2 rows in 5 batches, a single query fetches
				// all rows (chunkSize = leftover = 2) starting from id 0.
				if (chunkSize == 0) {
					parameterMap.put("chunkSize", leftOverNodes);
					parameterMap.put("minEdDimId", minEdDimId);
					sqlMapTemplate.queryWithRowHandler(
							"getExistingDimensionStartEndIndex",
							parameterMap, rowHandler);
				} else {
					for (int counter = 0; counter < noOfBatches; counter++) {
						if (counter == noOfBatches - 1) {
							// The last batch takes the remainder, so every row is covered.
							chunkSize += leftOverNodes;
						}
						
						parameterMap.put("chunkSize", chunkSize);
						parameterMap.put("minEdDimId", minEdDimId);
						
						sqlMapTemplate.queryWithRowHandler(
								"getExistingDimensionStartEndIndex",
								parameterMap, rowHandler);
						
						// The next batch starts one past the last end index seen. This depends on
						// the previous query having returned at least one row. Otherwise temp is
						// empty or stale.
						minEdDimId = new Integer(temp.toString());
						minEdDimId++;
					}
				}
			}
			edStartEndIndexes[0] = startIndexStringBuilder.toString();
			edStartEndIndexes[1] = endIndexStringBuilder.toString();
			log.debug("startIndexes = " + edStartEndIndexes[0]);
			log.debug("endIndexes = " + edStartEndIndexes[1]);
			
		} catch (DataAccessException accessException) {
			// Only DataAccessException is converted. The cause is logged but not passed into the
			// DaoFailedException.
			log.error("Process to calculate the start and end indexes for ed failed", accessException);
			throw new DaoFailedException("Failed to get start/end index.");
		}
		log.debug("In getStartEndIndexesForED method ... end");
		return edStartEndIndexes;
	}

	/**
	 * Method to get Uncategorized_Vendors/Uncategorized_Parts KB Node.
	 * 
	 * @param conceptTableName
	 * @param kbType
	 * @param kbdataSource
	 * @return
	 * @throws DaoFailedException
	 */
	public KBEntry getUncategorizedKBNode(String conceptTableName,
			String kbType, DataSource kbdataSource) throws DaoFailedException{
		log.debug("in getUncategorizedKBNode method of ClassificationProcessorHelper ... start");
		List kbEntryList = new ArrayList();
		KBEntry kbEntryTemp = null;

		String nodeName = null;
		String nodeId = null;

		// kbType must be non-null. Any value other than "Supplier" or "UNSPSC" leaves both name
		// and id null, and StringBuffer then writes them into the query as the text 'null'.
		if(kbType.equals("Supplier")){
			nodeName = GridTasksPropertyHandler.getInstance().getProperty(
					"UNCATEGORIZED_VENDORS_NODE_NAME");
			nodeId = GridTasksPropertyHandler.getInstance().getProperty(
					"UNCATEGORIZED_VENDORS_NODE_ID");
		}else if(kbType.equals("UNSPSC")){
			nodeName = GridTasksPropertyHandler.getInstance().getProperty(
					"UNCATEGORIZED_PARTS_NODE_NAME");
			nodeId = GridTasksPropertyHandler.getInstance().getProperty(
			"UNCATEGORIZED_PARTS_NODE_ID");
		}
		log.debug("nodeName :: " + nodeName);
		log.debug("nodeId :: " + nodeId);

		String query = getQryToRetrieveUncatNode(conceptTableName, nodeName,
				nodeId);
		try{
			MappingSqlQuery mappingSqlQuery = new MappingSqlQuery(kbdataSource,
					query) {

				{
					compile();
				}

				public Object mapRow(ResultSet rs, int rowNumber)
						throws SQLException {
					KBEntry kbEntry = null;

					KBEntryCreator kbEntryCreator = new KBEntryCreator();
					// Rows are read by column name. The third argument is passed as null for every
					// entry.
					kbEntry = kbEntryCreator.createKBEntryObject(rs.getString("ID"),
							rs.getString("kbpid"), null,
							rs.getString("FULL_TREE_PATH"), rs.getString("FULL_TREE_PATH_IDS"));

					return kbEntry;
				}
			};

			kbEntryList = mappingSqlQuery.execute();
		}catch(DataAccessException accessException){
			log.error("UNCATEGORIZED_VENDORS?UNCATEGORIZED_PARTS Knowledge Base Node not found in Published Knowledge Base tables", accessException);
			throw new DaoFailedException("Failed to get uncategorized kb node.");
		}
		log.debug("in getUncategorizedKBNode method of ClassificationProcessorHelper ... end");
		// Only the first matching row is used. The result is null when nothing matches.
		if (kbEntryList != null && kbEntryList.size() > 0) {
			kbEntryTemp = (KBEntry) kbEntryList.get(0);
		}
		return kbEntryTemp;
	}

	/**
	 * Method to return a select query for KB node fro a given conceptTableName.
	 * 
	 * @param conceptTableName
	 *            - table name from which the data should be retrieved
	 * @return a String object representing the query
	 */
	public static String getQryToRetrieveUncatNode(String conceptTableName,
			String nodeName, String nodeId) {
		// Produces e.g. "select ID,kbpid,FULL_TREE_PATH,FULL_TREE_PATH_IDS from T where ID='x' and
		// kb_name='y'". The table name is inserted verbatim. Only the id and name values pass
		// through escapeSqlLiteral.
		log.debug("In getQryToRetrieveUncatNode method ... start");
		String qrySelect = null;
		StringBuffer selectQuery = new StringBuffer();

		selectQuery.append("select");
		selectQuery.append(" ");
		selectQuery.append("ID");
		selectQuery.append(",");
		selectQuery.append("kbpid");
		selectQuery.append(",");
		selectQuery.append("FULL_TREE_PATH");
		selectQuery.append(",");
		selectQuery.append("FULL_TREE_PATH_IDS");
		selectQuery.append(" ");
		selectQuery.append("from");
		selectQuery.append(" ");
		selectQuery.append(conceptTableName);
		selectQuery.append(" ");
		selectQuery.append("where");
		selectQuery.append(" ");
		selectQuery.append("ID");
		selectQuery.append("=");
		// Appending id into query
		selectQuery
				.append("'" + escapeSqlLiteral(nodeId)
						+ "'");
		selectQuery.append(" ");
		selectQuery.append("and");
		selectQuery.append(" ");
		selectQuery.append("kb_name");
		selectQuery.append("=");
		selectQuery.append("'");
		selectQuery.append(escapeSqlLiteral(nodeName));
		selectQuery.append("'");
		qrySelect = selectQuery.toString();
		log.debug("In getQryToRetrieveDataFromConceptTab method ... end :: ");

		return qrySelect;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		// Example: O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

}
