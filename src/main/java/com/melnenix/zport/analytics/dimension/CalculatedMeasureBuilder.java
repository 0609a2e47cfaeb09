package com.melnenix.zport.analytics.dimension;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.zport.analytics.AnalyticsReportBase;
import com.melnenix.zport.analytics.parser.ExpressionParser;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.RollupType;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class computes the calculated measures and writes them into the report table.
 */

public class CalculatedMeasureBuilder extends AnalyticsReportBase {

	protected static final Logger log = Logger.getLogger(CalculatedMeasureBuilder.class);
	private DimensionRuleBuilder builder = null;

	public CalculatedMeasureBuilder(AnalyticsRequest request) throws ZPortException {
		super(request);
	}

	@Override
	public void generate() throws ZPortException {
		// The rule builder is built before any filter is applied, and the fact and top-of-cube
		// queries come from it later, so every security, context and session filter must be added
		// here, before the table is altered and updated.
		builder = new DimensionRuleBuilder(getBaseDimension(), getRequest().getDefaultAttribute(), getRequest()
				.getBaseMeasures(), getRequest().getCalculatedMeasures());
		if (getRequest().getDimSecurityFilters() != null) {
			for (DimensionFilter filter : getRequest().getDimSecurityFilters()) {
				builder.processSecurityFilter(filter);
			}
		}
		if (getRequest().getDimContextFilters() != null) {
			for (DimensionFilter filter : getRequest().getDimContextFilters()) {
				builder.processContextFilter(filter);
			}
		}
		if (getRequest().getDimSessionFilters() != null) {
			for (DimensionFilter filter : getRequest().getDimSessionFilters()) {
				builder.processSessionFilter(filter);
			}
		}
		try {
			alterReportTableCalculatedMeasure();
			updateCalulatedMeasures();
		} catch (SQLException e) {
			log.info("SQLException while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		} finally {
			// Runs on success and on failure alike, after the SQL errors have been wrapped into
			// ZPortException codes 100003 and 100012.
			cleanupBeforeExit();
		}
	}

	// ALTER TABLE analytics_cube_1 ADD PRIMARY KEY(c_1), add column totalVsNetRatepctSelected double DEFAULT NULL
	private void alterReportTableCalculatedMeasure() throws SQLException {
		List<MeasureInfo> calMeasures = getRequest().getCalculatedMeasures();

		// One ALTER adds the primary key on the base dimension key field and one nullable double
		// column for each calculated measure.
		Statement stmt = getConnection().createStatement();
		StringBuilder builder = new StringBuilder(getSqlComment() + " alter table " + getReportTableName());
		builder.append(" ADD PRIMARY KEY( " + getBaseDimension().getKeyField() + " ), ");
		for (MeasureInfo measureInfo : calMeasures) {
			builder.append(" add column " + measureInfo.getName() + " double DEFAULT NULL,");
		}
		// trim out the last comma
		builder.setLength(builder.length() - 1);
		log.info("Alter Table SQL :" + builder.toString());
		stmt.execute(builder.toString());
	}

	protected String getReportTableName() {
		// For example, report type "cube" and id 1 give analytics_cube_1.
		return "analytics_" + getRequest().getReportType() + "_" + getRequest().getId();
	}

	/**
	 * Runs the cube drill rollup query and builds, for each node id, a map of its base measure values and its
	 * calculated measure values (calculated measures built on other calculated measures are skipped). The sums of the
	 * base measures over all rows are stored under the key 0.
	 */
	private Map<Integer, Map<String, Double>> populateFactLeafMeasureValues() throws SQLException {

		Map<Integer, Map<String, Double>> measureData = new HashMap<Integer, Map<String, Double>>();
		ExpressionParser expressionParser = ExpressionParser.getInstance();
		String drillRollupQuery = builder.getCubeDrillRollupQuery();
		log.info("CubeDrillRollupQuery: " + drillRollupQuery);
		// P1: Top of the cube Value
		Map<String, Double> drillTopCubeMeasure = cubeMeasureMap(getRequest().getBaseMeasures());
		// P2: Drilldwon Result
		Statement stmt = getConnection().createStatement();
		// One row per node of the base dimension; each node's calculated measures are evaluated
		// from that row's base measure values only.
		ResultSet rs = stmt.executeQuery(drillRollupQuery);
		while (rs.next()) {
			Integer nodeId = rs.getInt(getBaseDimension().getName() + "_ID");
			Map<String, Double> nodeCubeMeasure = new HashMap<String, Double>();
			for (MeasureInfo measureInfo : getRequest().getBaseMeasures()) {
				// Map keys are measure names, while result columns are read by getName(); the
				// expression parser resolves formulas against the measure names.
				nodeCubeMeasure.put(measureInfo.getMeasureName(), rs.getDouble(measureInfo.getName()));
				// P1: Calculate the base Measure Top of the Value
				drillTopCubeMeasure.put(measureInfo.getMeasureName(),
						drillTopCubeMeasure.get(measureInfo.getMeasureName()) + rs.getDouble(measureInfo.getName()));
			}

			for (MeasureInfo measureInfo : getRequest().getCalculatedMeasures()) {
				// These formulas read other calculated measures, which are only known once a
				// report row is processed, so they are left out here.
				if (measureInfo.isCalInCalMeasure()) {
					continue;
				}
				nodeCubeMeasure.put(measureInfo.getMeasureName(),
						expressionParser.evaluate(measureInfo.getFormula(), nodeCubeMeasure));
			}
			// Maintain the leaf measures data for each of the node.
			measureData.put(nodeId, nodeCubeMeasure);
		}
		// For Page_CELL Percentage we need Top of the calmeasure for page . we preserved Top of the
		// value page in measureData with key 0
		measureData.put(0, drillTopCubeMeasure);
		// Key 0 holds the column totals, so a node id of 0 in the result would be overwritten by
		// the totals.
		log.debug("measureData:" + measureData);
		return measureData;
	}

	protected Dimension getBaseDimension() {
		// The first base dimension is the one every query and update in this class keys on.
		return getRequest().getBaseDimensions().get(0);
	}

	/**
	 * UPDATE analytics_cube_1 SET AVERAGE_sellerNetRevenueCurrencyPrice = ? ,MINIMUM_sellerNetRevenueCurrencyPrice = ?
	 * ,MAXIMUM_sellerNetRevenueCurrencyPrice = ? WHERE &lt;dimension&gt;_ID = ?
	 */
	private String getCalculatedMeasureUpdateQuery() {
		StringBuilder builder = new StringBuilder("UPDATE " + getReportTableName() + " SET ");
		for (MeasureInfo measureInfo : getRequest().getCalculatedMeasures()) {
			builder.append(measureInfo.getName() + " = ? ,");
		}
		// Drops the trailing comma; the WHERE needs no leading space because the last clause
		// already ends with a space.
		builder.setLength(builder.length() - 1);
		builder.append("WHERE " + getBaseDimension().getName() + "_ID" + " = ?");
		return builder.toString();
	}

	private String getReportTableSelectQuery() {
		return new StringBuilder("SELECT * FROM ").append(getReportTableName()).toString();
	}

	private boolean hasTotalPercentageCalculatedMeasure() {
		for (MeasureInfo measureInfo : getRequest().getCalculatedMeasures()) {
			// A percentage-of-measure value of 1 means percent of the whole cube total, which
			// alone needs the extra total rollup query.
			if (measureInfo.getPercentageOfMeasure() == MeasureInfo.PERCENTAGE_OF_TOTAL) {
				return true;
			}
		}
		return false;
	}
	
	private boolean hasHybridCalculatedMeasure() {
		for (MeasureInfo measureInfo : getRequest().getCalculatedMeasures()) {
			if (measureInfo.getRollupType().equalsIgnoreCase(RollupType.HYBRID.name())) {
				return true;
			}
		}
		return false;
	}


	private Map<String, Double> cubeMeasureMap(List<MeasureInfo> measureInfos) {
		Map<String, Double> cubeMeasure = new HashMap<String, Double>();
		for (MeasureInfo measureInfo : measureInfos) {
			// Starts every base measure at zero so the running sums below can add to it without a
			// null check.
			cubeMeasure.put(measureInfo.getMeasureName(), new Double(0));
		}
		return cubeMeasure;
	}


	/**
	 * Sums the base measures over all rows of the cube total rollup query.
	 */
	private Map<String, Double> populateTopOfCube() throws SQLException {
		Map<String, Double> topOfCubeMeasure = cubeMeasureMap(getRequest().getBaseMeasures());
		Statement stmt = getConnection().createStatement();
		String topOfCubeQuery = builder.getCubeTotalRollupQuery();
		log.info("topOfCubeQuery: " + topOfCubeQuery);
		ResultSet rs = stmt.executeQuery(topOfCubeQuery);
		while (rs.next()) {
			for (MeasureInfo measureInfo : getRequest().getBaseMeasures()) {
				// Adds across all rows; for example, rows of 10.0 and 5.5 give 15.5.
				topOfCubeMeasure.put(measureInfo.getMeasureName(),
						rs.getDouble(measureInfo.getName()) + topOfCubeMeasure.get(measureInfo.getMeasureName()));
			}
		}
		log.debug("topOfCubeMeasure:" + topOfCubeMeasure);
		return topOfCubeMeasure;
	}

	/**
	 * <pre>
	 * SELECT DISTINCT PPAPDIM_ID FROM PPAPDIM_in_memory WHERE HIER_LEVEL4_NODE_ID = ?
	 * </pre>
	 * 
	 * @param level hierarchy level of the node
	 */
	private String getAllLeafNodesQuery(Integer level) {
		StringBuilder builder = new StringBuilder("SELECT DISTINCT " + getBaseDimension().getName() + "_ID ");
		builder.append("FROM " + getBaseDimension().getName() + "_in_memory WHERE ");
		// For example, level 4 gives HIER_LEVEL4_NODE_ID; one statement is prepared per level and
		// reused for every node at that level.
		builder.append("HIER_LEVEL" + level + "_NODE_ID = ? ");
		log.debug("allLeafNodesQuery: " + builder.toString());
		return builder.toString();
	}

	private Map<String, Double> populateReportRowBaseMeasureData(ResultSet rs) throws SQLException {
		Map<String, Double> reportRowData = new HashMap<String, Double>();
		for (MeasureInfo measureInfo : getRequest().getBaseMeasures()) {
			reportRowData.put(measureInfo.getMeasureName(), rs.getDouble(measureInfo.getName()));
		}
		return reportRowData;
	}

	
	
	private Map<String, Double> populateHybridMeasureForNode(
			 Integer nodeId, PreparedStatement stmtAllLeafNodesQuery, Map<Integer, Map<String, Double>> factMeasureData) throws SQLException {
		// Populate stmt with the node
		stmtAllLeafNodesQuery.setInt(1, nodeId);
		
		ResultSet rsAllLeafNodes = stmtAllLeafNodesQuery.executeQuery();
		Map<String, Double> hybridMeasureForNode = new HashMap<String, Double>();
		for(MeasureInfo calMeasureInfo : getRequest().getCalculatedMeasures()) {
			if(calMeasureInfo.getRollupType().equalsIgnoreCase(RollupType.HYBRID.name())) {
				// Every hybrid measure starts at 0.0, so a node with no leaf rows gets 0.0 rather
				// than no value.
				hybridMeasureForNode.put(calMeasureInfo.getMeasureName(), 0.0);
			}
		}
		while (rsAllLeafNodes.next()) {
			Map<String, Double> factMeasureDataNode = factMeasureData.get(rsAllLeafNodes.getInt(getBaseDimension().getName() + "_ID"));
			
			// Leaf nodes missing from the fact rollup add nothing.
			if (factMeasureDataNode != null) {
				for(MeasureInfo calMeasureInfo : getRequest().getCalculatedMeasures()) {
					if(calMeasureInfo.getRollupType().equalsIgnoreCase(RollupType.HYBRID.name())
							&& !calMeasureInfo.isCalInCalMeasure()) {
						// Unboxing throws NullPointerException if the leaf map has no value for
						// this measure.
						double value = factMeasureDataNode.get(calMeasureInfo.getMeasureName());
						
						if (Double.isInfinite(value)) {
							// An infinite leaf value, such as one from a division by zero, is
							// counted as zero so one leaf cannot make the node's sum infinite.
							value = 0.0;
						}
						
						hybridMeasureForNode.put(calMeasureInfo.getMeasureName(), 
								value + hybridMeasureForNode.get(calMeasureInfo.getMeasureName()));
					}
				}
			}
		}		
		// Make the stmt ready for next execution.
		stmtAllLeafNodesQuery.clearParameters();
		return hybridMeasureForNode;
	}

	/**
	 * 
	 * Steps:
	 * <ol>
	 * <li>
	 * Fetch the fact data grouped by leaf nodes of the tree. This is called <code>factMeasureData</code> and
	 * <code>drillTopCubeMeasure</code></li>
	 * 
	 * <li>for each of the line item (dimension node) in the report data we set for <code>hybrid</code></li>
	 * <ul>
	 * <li>fetch all leaf nodes below the given node.</li>
	 * <li>fetch the measure data of the given leaf node from step <code>factMeasureData</code></li>
	 * <li>change the measure data based on the specified format</li>
	 * </ul>
	 * </li>
	 * </ol>
	 */
	private void updateCalulatedMeasures() throws SQLException {
		// factMeasureData will HAVE all the leaf node and its values but we keep the restriction to the node present in
		// the report.
		Map<Integer, Map<String, Double>> factMeasureData = populateFactLeafMeasureValues();
		// drillTopCubeMeasure is stored in factMeasureData with the key 0.
		Map<String, Double> drillTopCubeMeasure = factMeasureData.get(0);

		// Leaf-node statements are cached by hierarchy level and closed together at the end.
		Map<Integer, PreparedStatement> cacheMapAllLeafNodesStmt = new HashMap<Integer, PreparedStatement>();

		String calculatedMeasureUpdateQuery = getCalculatedMeasureUpdateQuery();
		log.info("calculatedMeasureUpdateQuery: " + calculatedMeasureUpdateQuery);
		String nodeIdReportTableSelectQuery = getReportTableSelectQuery();
		log.info("nodeIdReportTableSelectQuery: " + nodeIdReportTableSelectQuery);

		boolean percTotalMeasure = hasTotalPercentageCalculatedMeasure();
		Map<String, Double> topOfCubeMeasure = null;
		if (percTotalMeasure) {
			// The total rollup query is run only when some measure needs percent of the cube
			// total.
			topOfCubeMeasure = populateTopOfCube();
		}
		PreparedStatement stmtReportNodeIds = getConnection().prepareStatement(nodeIdReportTableSelectQuery);
		ResultSet rsReportNodeIds = stmtReportNodeIds.executeQuery();
		PreparedStatement stmtCalculatedMeasureUpdate = getConnection().prepareStatement(calculatedMeasureUpdateQuery);
		int index;
		boolean hasHybridCalculatedMeasure = hasHybridCalculatedMeasure();
		int batchCount = 0;
		// Shared across rows and cleared at the start of each row, so nothing from the previous
		// node survives.
		Map<String, Double> allMeasuresMap = new HashMap<String, Double>();
		List<MeasureInfo> allCalculatedMeasures = getRequest().getCalculatedMeasures();
		while (rsReportNodeIds.next()) {
			++batchCount;
			Integer nodeId = rsReportNodeIds.getInt(getBaseDimension().getName() + "_ID");
			Integer level = rsReportNodeIds.getInt("LEVEL_NUM");
			log.debug("Processing node " + nodeId + " at level " + level);
			// It's cumulative. Because this is the current node value in the report.
			Map<String, Double> reportRowData = populateReportRowBaseMeasureData(rsReportNodeIds);
			allMeasuresMap.clear();
			allMeasuresMap.putAll(reportRowData);
			log.debug("Row data for node " + nodeId + ":" + reportRowData);
			Map<String, Double> hybridMeasureForNode = null;
			if(hasHybridCalculatedMeasure) {
				if(!cacheMapAllLeafNodesStmt.containsKey(level)) {
					cacheMapAllLeafNodesStmt.put(level, getConnection().prepareStatement(getAllLeafNodesQuery(level)));
				}
				hybridMeasureForNode = populateHybridMeasureForNode(nodeId, cacheMapAllLeafNodesStmt.get(level), factMeasureData);
				log.debug("hybridMeasureForNode Row data for node " + nodeId + ":" + hybridMeasureForNode);
			}

		
			for(MeasureInfo measureInfo : allCalculatedMeasures) {

				if (measureInfo.isCalInCalMeasure()) {
					continue;
				}

				log.debug("Procesing " +  measureInfo.getRollupType());
				Double calMeasureValue = 0D;
				if (measureInfo.getRollupType().equalsIgnoreCase(RollupType.DEFAULT.name())) {
					calMeasureValue = processDefaultCalculatedMeasure(measureInfo, drillTopCubeMeasure,
							topOfCubeMeasure, reportRowData);
				} else {
					// Any rollup type other than DEFAULT is read from the hybrid sums;
					// hybridMeasureForNode is null unless a HYBRID measure exists.
					calMeasureValue = hybridMeasureForNode.get(measureInfo.getMeasureName());
				}
				log.debug("measureInfo:" + measureInfo.getName() + ": calMeasureValue:" + calMeasureValue);
				allMeasuresMap.put(measureInfo.getMeasureName(), calMeasureValue);
				log.debug("measureInfo:" + measureInfo.getName() + ": reportRowData" + reportRowData + ": calMeasureValue:"
						+ calMeasureValue);
			}
			
			// Calculated measures built on other calculated measures

			for(MeasureInfo measureInfo : allCalculatedMeasures) {

				if (measureInfo.isCalInCalMeasure()) {
					// Evaluated after the base and first-level calculated values for this row are
					// in allMeasuresMap; a formula that reads another measure of this kind sees it
					// only if that measure comes earlier in the list.
					allMeasuresMap.put(measureInfo.getMeasureName(), processDefaultCalculateMeasure(measureInfo, allMeasuresMap));
				}
			}
			
			index = 1;
			// Parameters follow the order of the calculated measures in the UPDATE, with the node
			// id last.
			for(MeasureInfo measureInfo : allCalculatedMeasures) {
				Double calMeasureValue = allMeasuresMap.get(measureInfo.getMeasureName());
				// Mask infinite and NaN values before writing them to the database.
				calMeasureValue = InfinityHandler.getInstance().marshal(calMeasureValue);
				calMeasureValue = NaNHandler.getInstance().marshal(calMeasureValue);
				log.debug("measureInfo:" + measureInfo.getMeasureName() +": Measure Name and its values(measureNameValues):" + allMeasuresMap);
				stmtCalculatedMeasureUpdate.setDouble(index++, calMeasureValue);
			}
			
			stmtCalculatedMeasureUpdate.setInt(index, nodeId);
			stmtCalculatedMeasureUpdate.addBatch();

			// Sends the batch every 1000 rows, and the leftover rows are sent after the loop.
			if (batchCount == 1000) {
				stmtCalculatedMeasureUpdate.executeBatch();
				batchCount = 0;
			}
		}// While

		if (batchCount > 0) {
			stmtCalculatedMeasureUpdate.executeBatch();
		}
		ZPortDBUtil.closeStatement(stmtReportNodeIds);
		ZPortDBUtil.closeStatement(stmtCalculatedMeasureUpdate);
		for (PreparedStatement statement : cacheMapAllLeafNodesStmt.values()) {
			ZPortDBUtil.closeStatement(statement);
		}
	}// method

	private Double processDefaultCalculatedMeasure(MeasureInfo measureInfo, Map<String, Double> drillTopCubeMeasure,
			Map<String, Double> topOfCubeMeasure, Map<String, Double> reportRowData) throws SQLException {
		if (measureInfo.getPercentageOfMeasure() == MeasureInfo.PERCENTAGE_OF_TOTAL) {
			return processPercentageMeasure(measureInfo, reportRowData, topOfCubeMeasure);
		} else if (measureInfo.getPercentageOfMeasure() == MeasureInfo.PERCENTAGE_OF_DRILLPOINT) {
			return processPercentageMeasure(measureInfo, reportRowData, drillTopCubeMeasure);
		} else {
			return processDefaultCalculateMeasure(measureInfo, reportRowData);
		}
	}

	private Double processPercentageMeasure(MeasureInfo measureInfo, Map<String, Double> reportRowData,
			Map<String, Double> cubeMeasureData) {
		ExpressionParser parser = ExpressionParser.getInstance();
		double rowValue = parser.evaluate(measureInfo.getFormula(), reportRowData);
		double cubeValue = parser.evaluate(measureInfo.getFormula(), cubeMeasureData);
		// Both infinite would give infinity divided by infinity, so 0.0 is returned; for example,
		// a row value of 25 over a total of 200 gives 12.5.
		if(Double.isInfinite(rowValue) && Double.isInfinite(cubeValue)) {
			return 0.0;
		}
		return (rowValue * 100) / cubeValue;
	}

	private Double processDefaultCalculateMeasure(MeasureInfo measureInfo, Map<String, Double> reportRowData) {
		return ExpressionParser.getInstance().evaluate(measureInfo.getFormula(), reportRowData);
	}


	@Override
	protected void cleanUp() {
		ZPortDBUtil.closeStatement(null);
	}

}
