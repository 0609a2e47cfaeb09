/*
 * Builds a trend report for one analytics request. It aggregates fact rows per node of the
 * request's first base dimension, for each hierarchy level, with one set of measure and
 * distinct-count columns per time data point, and keeps only the groups that pass the HAVING
 * conditions. generate runs initialize, createReportTable, createLabelTable and
 * populateReportTable in that order, and each later step reads fields and data points set by the
 * earlier ones. Query text is assembled from ClauseBuilder pieces, and the columns of the empty
 * report table, created from a shape query, are then filled by position in insertRow. Discrete
 * trends compare a start period with an end period. Continuous trends use every time node at the
 * chosen level, optionally narrowed by a context filter on the time dimension.
 */
package com.melnenix.zport.analytics.trend;

import com.melnenix.zport.analytics.AnalyticsReportBase;
import com.melnenix.zport.analytics.dimension.ClauseBuilder;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.PercentTotalOptions;
import com.melnenix.zport.analytics.request.TrendAnalyticCondition;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Report and label tables are named after the request id, so a rerun for the same id drops and
 * recreates them.
 */
public class TrendReport extends AnalyticsReportBase {

	protected static final Logger log = Logger.getLogger(TrendReport.class);
	private static final String SELECT = "select ";
	private static final String FROM = " from ";
	private static final String WHERE = " where ";
	/**
	 * The leading spaces keep each keyword apart from the preceding clause text, since
	 * buildTrendQuery concatenates clauses without separators.
	 */
	private static final String GROUP_BY = "  group by ";
	private static final String HAVING = "  having  ";
	private static final String FLATTENED_ = "FLATTENED_";
	/**
	 * Starts with a dot so that appending it to a flattened table name gives a qualified column,
	 * e.g. FLATTENED_TIME + HIER_LEVEL + 3 + "_NODE_ID" becomes
	 * FLATTENED_TIME.HIER_LEVEL3_NODE_ID.
	 */
	private static final String HIER_LEVEL = ".HIER_LEVEL";
	private static final String _NAME = "_NAME";
	private static final String _LEAF = "_LEAF";
	private static final String _COUNT = "_COUNT";
	private static final String BETWEEN = "BETWEEN";
	/**
	 * Operator texts are compared with getOperator ignoring case; the two "By" operators mark
	 * trend conditions that compare the end period against the start period.
	 */
	private static final String DECREASED_BY = "Decreased By";
	private static final String NODE_ID = ".NODE_ID";
	private static final String INCREASED_BY = "Increased By";

	/**
	 * Set by initialize to the first base dimension with the default attribute added; every query
	 * builder reads it, so none may run before initialize.
	 */
	private Dimension dimension = null;
	private String defaultAttribute = null;
	private List<MeasureInfo> baseMeasures = null;
	/**
	 * Filled by processCondition by type: attribute conditions add detail-table columns and WHERE
	 * tests, while measure and dimension-count conditions become HAVING tests over per-period
	 * aggregates.
	 */
	private List<AnalyticConditionVO> attributeConditions = new ArrayList<AnalyticConditionVO>();
	private List<AnalyticConditionVO> measureConditions = new ArrayList<AnalyticConditionVO>();
	private List<AnalyticConditionVO> dimCountConditions = new ArrayList<AnalyticConditionVO>();
	/**
	 * Copied from the request arrays; each non-empty list becomes one parenthesized group of
	 * F.<dimension>_ID IN (...) tests in every trend query.
	 */
	private List<DimensionFilter> sessionFilters = new ArrayList<DimensionFilter>();
	private List<DimensionFilter> securityFilters = new ArrayList<DimensionFilter>();
	private List<DimensionFilter> contextFilters = new ArrayList<DimensionFilter>();
	private TrendAnalyticCondition trendAnalyticCondition = null;

	/**
	 * Prepared in initialize with the node-lookup SQL and rebound by getHierarchy for every parent
	 * step; closed in cleanUp.
	 */
	private PreparedStatement pStmt = null;
	/**
	 * Prepared from getAttributeQuery; it is executed once per aggregated row to fetch that node's
	 * key, default attribute and attribute-condition columns.
	 */
	private PreparedStatement detailTableStmt = null;
	private String getNodeSql = null;
	/**
	 * Aggregate aliases such as 17_AMT, registered by continuous builders for non-BETWEEN
	 * conditions and summed by getNonzeroRecordCondition; because it is a set, an alias registered
	 * again at each level is kept once.
	 */
	private Set<String> allmeasuresList = new HashSet<String>();

	public TrendReport(AnalyticsRequest request) throws ZPortException {
		super(request);
	}

	/**
	 * Fixes the dimension, measures, filter lists and condition lists, loads continuous data
	 * points, and prepares both reusable statements; getAttributeQuery needs defaultAttribute and
	 * attributeConditions, so the statements are prepared last.
	 */
	private void initialize() throws SQLException, ZPortException {

		dimension = getBaseDimension();
		dimension.addAttribute(getRequest().getDefaultAttribute());
		defaultAttribute = getRequest().getDefaultAttribute();
		baseMeasures = getRequest().getBaseMeasures();

		populateFilters(securityFilters, getRequest().getDimSecurityFilters());
		populateFilters(contextFilters, getRequest().getDimContextFilters());
		populateFilters(sessionFilters, getRequest().getDimSessionFilters());

		// Conditions whose type matches none of the three known types are dropped here.
		for (AnalyticConditionVO filter : getRequest().getAnalyticConditions()) {
			processCondition(filter);
		}

		this.trendAnalyticCondition = getRequest().getTrendAnalyticCondition();
		// Discrete trends get their two data points later, in populateReportTable; continuous
		// trends need theirs now, because createLabelTable and the continuous query builders read
		// them earlier.
		if (this.trendAnalyticCondition.getTrendType().equalsIgnoreCase("continuous")) {
			populateDataPoints();
		}

		// Fetches one hierarchy node by id; getHierarchy walks upward by rebinding the parameter
		// with each parent id.
		this.getNodeSql = getSqlComment() + " SELECT node_id, parent_node_id, full_nm,level_num from hier_node_"
				+ getBaseDimension().getName() + " where node_id = ?";
		log.info("get node sql : " + this.getNodeSql);
		pStmt = getConnection().prepareStatement(this.getNodeSql);
		this.detailTableStmt = getConnection().prepareStatement(getAttributeQuery());

	}

	/**
	 * Fills the trend condition's data points with the ids of the time nodes at the time point
	 * level, in the order the database returns them. When a context filter names the time
	 * dimension, only the level ancestors of that filter's nodes are kept, and select distinct
	 * makes two filtered nodes with the same ancestor yield its id once.
	 */
	private void populateDataPoints() throws ZPortException {

		Statement stmt = null;
		String sql = SELECT + trendAnalyticCondition.getTimeDimension() + "_id" + FROM + "hier_node_"
				+ trendAnalyticCondition.getTimeDimension() + WHERE + "level_num="
				+ trendAnalyticCondition.getTimePointLevel();
		// check for timefilter
		if (!contextFilters.isEmpty()) {
			DimensionFilter timedimfilter = null;
			// Only the first context filter whose dimension equals the time dimension, ignoring
			// case, narrows the data points.
			for (DimensionFilter dimfilter : contextFilters) {
				if (dimfilter.getDimension().equalsIgnoreCase(trendAnalyticCondition.getTimeDimension())) {
					timedimfilter = dimfilter;
					break;
				}
			}
			if (timedimfilter != null) {
				// query has to based on filtered time nodes
				sql = " select " + trendAnalyticCondition.getTimeDimension() + "_id" + " from hier_node_"
						+ trendAnalyticCondition.getTimeDimension() + " where level_num= "
						+ trendAnalyticCondition.getTimePointLevel() + " and "
						+ trendAnalyticCondition.getTimeDimension() + "_id in (select distinct " + "HIER_LEVEL"
						+ trendAnalyticCondition.getTimePointLevel() + "_NODE_ID from " + "flattened_"
						+ trendAnalyticCondition.getTimeDimension() + " where "
						+ trendAnalyticCondition.getTimeDimension() + "_id" + " in ("
						+ timedimfilter.getCommaSeperatedNodeIdsValue() + "))";
			}
		}
		log.info("Populate data points query " + sql);
		try {
			stmt = getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			List<Integer> datapoints = new ArrayList<Integer>();
			while (rs.next()) {
				// Read by the label <time dimension>_id, which both query forms select.
				Integer datapoint = rs.getInt(trendAnalyticCondition.getTimeDimension() + "_id");
				datapoints.add(datapoint);
			}
			trendAnalyticCondition.setDatapoints(datapoints);
		} catch (SQLException e) {
			log.info("SQLException while populating data points ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception while populating data points ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}

	}

	/**
	 * Appends the array elements in order; a null array leaves the list unchanged.
	 */
	private void populateFilters(List<DimensionFilter> filters, DimensionFilter[] dimfilters) {

		if (dimfilters != null) {
			for (DimensionFilter filter : dimfilters) {
				filters.add(filter);
			}
		}
	}

	/**
	 * Routes a condition by its exact type string; any other type is ignored and reaches no query.
	 */
	public void processCondition(AnalyticConditionVO filter) {

		if ("DIMENSION_ATTRIBUTE".equals(filter.getType())) {
			attributeConditions.add(filter);
		} else if ("DIMENSION_MEASURE".equals(filter.getType())) {
			measureConditions.add(filter);
		} else if ("DIMENSION_COUNT".equals(filter.getType())) {
			dimCountConditions.add(filter);
		}

	}

	/**
	 * The insert statement is derived from the report table's columns, so createReportTable must
	 * run before populateReportTable. Any failure, including an unknown measure name or a
	 * non-numeric period, is logged and rethrown as a ZPortException, and cleanupBeforeExit still
	 * runs.
	 */
	@Override
	protected void generate() throws ZPortException {

		try {
			initialize();
			createReportTable();
			createLabelTable();
			populateReportTable();
		} catch (SQLException e) {
			log.info("SQLException while executing trend report query ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception while executing trend report query ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		} finally {
			cleanupBeforeExit();
		}
	}

	/**
	 * Dispatches on the trend type, ignoring case, and returns null for any other type. With
	 * isCreateReportTableQuery true the query only fixes the report table's column shape; with
	 * false it yields per-period aggregates and HAVING tests for one dimension level.
	 */
	private String getBaseTrendQuery(int level, boolean isCreateReportTableQuery) {

		String baseTrendQuery = null;
		if (trendAnalyticCondition.getTrendType().equalsIgnoreCase("discrete")) {
			baseTrendQuery = getBaseDiscreteTrendQuery(level, isCreateReportTableQuery);
		} else if (trendAnalyticCondition.getTrendType().equalsIgnoreCase("continuous")) {
			baseTrendQuery = getBaseContinuousTrendQuery(level, isCreateReportTableQuery);
		}
		log.info("base query for level -> " + level + "  : " + baseTrendQuery);
		return baseTrendQuery;
	}

	/**
	 * Groups fact rows by the base dimension's node at currentLevel and limits them to the start
	 * and end period nodes at the time point level. For level 2 in aggregate mode it selects the
	 * key field, 2 LEVEL_NUM and per-period sums, joins the fact table to both flattened tables,
	 * drops rows whose level-2 node id is 0, and groups by that node id.
	 */
	private String getBaseDiscreteTrendQuery(int currentLevel, boolean isCreateReportTableQuery) {

		ClauseBuilder select = new ClauseBuilder(SELECT);
		ClauseBuilder from = new ClauseBuilder(FROM);
		ClauseBuilder where = new ClauseBuilder(WHERE);
		ClauseBuilder groupBy = new ClauseBuilder(GROUP_BY);
		ClauseBuilder having = new ClauseBuilder(HAVING);

		String startPeriod = trendAnalyticCondition.getStartPeriod();
		String endPeriod = trendAnalyticCondition.getEndPeriod();
		String timeDimension = trendAnalyticCondition.getTimeDimension();
		String timePointLevel = trendAnalyticCondition.getTimePointLevel();
		String ftd = FLATTENED_ + timeDimension;

		// The level node id is aliased to the key field so that column 1 of the result is the node
		// id that populateReportTable reads with getInt(1).
		select.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID "
				+ dimension.getKeyField());
		if (isCreateReportTableQuery) {
			select.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID datapoint");
		}
		// A constant column, so in aggregate mode column 2 holds the level number that insertRow
		// reads.
		select.addElement(currentLevel + " LEVEL_NUM");
		if (isCreateReportTableQuery) {
			// Only the create query has name and node-name columns; their types come from the
			// default attribute, which is why createReportTable widens the name column afterwards.
			select.addElement(dimension.getDetailTableName() + "." + defaultAttribute + " " + dimension.getName()
					+ _NAME);
			select.addElement(dimension.getDetailTableName() + "." + defaultAttribute + " " + dimension.getName()
					+ "_NODE_NAME");
			select.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID datapoint");
		}
		// Measure columns come before count columns and those before attribute columns, the same
		// relative order in which insertRow binds them.
		addMeasureConditionsForDiscreteQuery(select, having, isCreateReportTableQuery);
		addDimcountConditionsForDiscreteQuery(select, having, from, where, isCreateReportTableQuery);
		if (isCreateReportTableQuery) {
			addAttributeConditions(select, where);
		}
		// The fact table is aliased F, which every join and filter clause refers to.
		from.addElement(" FACT_SPEND_TRANSACTION_MONTH  F");
		from.addElement(ftd);
		from.addElement(dimension.getFlattenedTableName());
		if (isCreateReportTableQuery) {
			from.addElement(dimension.getDetailTableName());
		}
		where.addElement("F." + dimension.getName() + "_ID = " + dimension.getFlattenedTableName() + NODE_ID + " ");
		where.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID != 0 ");
		if (isCreateReportTableQuery) {
			where.addElement(dimension.getDetailTableName() + NODE_ID + " = " + dimension.getFlattenedTableName()
					+ HIER_LEVEL + currentLevel + "_NODE_ID ");
		}
		where.addElement("F." + timeDimension + "_ID" + " = " + ftd + ".NODE_ID");
		where.addElement(ftd + HIER_LEVEL + timePointLevel + "_NODE_ID IN (" + startPeriod + "," + endPeriod + ")");
		// Each filter list adds one AND group; empty lists are skipped, since getfilterCluase
		// would give empty parentheses for them.
		if (!contextFilters.isEmpty()) {
			where.addElement(getfilterCluase(contextFilters));
		}
		if (!sessionFilters.isEmpty()) {
			where.addElement(getfilterCluase(sessionFilters));
		}
		if (!securityFilters.isEmpty()) {
			where.addElement(getfilterCluase(securityFilters));
		}
		// Grouping on the level node id rolls every descendant fact row up into its ancestor at
		// this level.
		groupBy.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID");
		return buildTrendQuery(select, from, where, groupBy, having).toString();
	}

	/**
	 * In create mode, adds the raw measure columns only to fix the column names and types. In
	 * aggregate mode, adds two rounded sums per base measure aliased <period>_<measure>, e.g.
	 * start 17, end 42 and measure AMT give 17_AMT and 42_AMT, and turns each measure condition
	 * into HAVING text over those aliases.
	 */
	private void addMeasureConditionsForDiscreteQuery(ClauseBuilder select, ClauseBuilder having,
			boolean isCreateReportTableQuery) {

		if (isCreateReportTableQuery) {
			// select clause
			for (MeasureInfo measureInfo : baseMeasures) {
				select.addElement(measureInfo.getName());
			}
		} else {
			// having clause
			String startPeriod = trendAnalyticCondition.getStartPeriod();
			String endPeriod = trendAnalyticCondition.getEndPeriod();
			String timeDimension = trendAnalyticCondition.getTimeDimension();
			String timePointLevel = trendAnalyticCondition.getTimePointLevel();
			String ftd = FLATTENED_ + timeDimension;

			// select clause base measure
			for (MeasureInfo measureInfo : baseMeasures) {
				// IF keeps the measure only for rows of one period, so SUM gives that period's
				// total; the measure's significant digits set the rounding.
				select.addElement("round(SUM(IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = " + startPeriod
						+ "," + measureInfo.getName() + ", 0 ))," + measureInfo.getSignificantDigits() + ")"
						+ startPeriod + "_" + measureInfo.getName());
				select.addElement("round(SUM(IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = " + endPeriod + ","
						+ measureInfo.getName() + ", 0 ))," + measureInfo.getSignificantDigits() + ")" + endPeriod
						+ "_" + measureInfo.getName());
			}

			// having clause trend measure

			for (AnalyticConditionVO measureCondition : measureConditions) {
				// Throws IllegalArgumentException when the condition names no base measure;
				// generate reports it as a generic failure.
				MeasureInfo mInfo = getMeasureInfo(measureCondition.getAttribute());
				if (isTrendMeasureCondition(measureCondition)) {
					// Percent form: when the start value is non-zero, the percent change must
					// reach the low limit; otherwise the end value itself is compared. Example:
					// 17_AMT 200, 42_AMT 250 and low limit 20 give (250 - 200) / 200 * 100 = 25,
					// which passes.
					if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(measureCondition.getPercentTotalOption())) {
						StringBuilder expr = new StringBuilder();
						if (measureCondition.getOperator().equalsIgnoreCase(INCREASED_BY)) {
							expr.append("if(" + startPeriod + "_" + mInfo.getName() + "!=0 ,").append("(")
									.append(endPeriod + "_" + mInfo.getName()).append(" - ")
									.append(startPeriod + "_" + mInfo.getName()).append(")").append("/ABS(")
									.append(startPeriod + "_" + mInfo.getName()).append(") * 100").append(" >= ")
									.append(measureCondition.getLowLimit()).append(",")
									.append(endPeriod + "_" + mInfo.getName()).append(">=")
									.append(measureCondition.getLowLimit()).append(")");
						} else if (measureCondition.getOperator().equalsIgnoreCase(DECREASED_BY)) {
							// Decrease mirrors the increase with a negated limit: the percent
							// change must be at or below minus the low limit, e.g. 200 to 150
							// gives -25, which passes a limit of 20.
							expr.append("if(" + startPeriod + "_" + mInfo.getName() + "!=0 ,").append("(")
									.append(endPeriod + "_" + mInfo.getName()).append(" - ")
									.append(startPeriod + "_" + mInfo.getName()).append(")").append("/ABS(")
									.append(startPeriod + "_" + mInfo.getName()).append(") * 100").append(" <= ")
									.append(" - ").append(measureCondition.getLowLimit()).append(",")
									.append(endPeriod + "_" + mInfo.getName()).append("<=").append(" - ")
									.append(measureCondition.getLowLimit()).append(")");
						}
						having.addElement(expr.toString());
					} else {
						StringBuilder expr = new StringBuilder();
						// Absolute form: end minus start must reach the low limit for an increase,
						// and start minus end for a decrease, e.g. 200 to 260 passes an increase
						// of 50.
						if (measureCondition.getOperator().equalsIgnoreCase(INCREASED_BY)) {
							expr.append("(").append(endPeriod + "_" + mInfo.getName()).append(" - ")
									.append(startPeriod + "_" + mInfo.getName()).append(")").append(" >= ")
									.append(measureCondition.getLowLimit());
						} else if (measureCondition.getOperator().equalsIgnoreCase(DECREASED_BY)) {
							expr.append("(").append(startPeriod + "_" + mInfo.getName()).append(" - ")
									.append(endPeriod + "_" + mInfo.getName()).append(")").append(" >= ")
									.append(measureCondition.getLowLimit());
						}
						having.addElement(expr.toString());
					}
				} else {
					// Ordinary operators are applied to each period separately, and a period whose
					// sum is 0 always passes, so a missing period alone never rejects a member.
					String operandOne = measureCondition.getLowLimit();
					String mOperator = measureCondition.getOperator();
					if (mOperator.equalsIgnoreCase(BETWEEN)) {
						String operandTwo = measureCondition.getHighLimit();
						having.addElement("(" + startPeriod + "_" + mInfo.getName() + " = 0 or " + startPeriod + "_"
								+ mInfo.getName() + " " + " between " + " " + operandOne + " AND " + operandTwo + ")");
						having.addElement("(" + endPeriod + "_" + mInfo.getName() + " = 0 or " + endPeriod + "_"
								+ mInfo.getName() + " " + " between " + " " + operandOne + " AND " + operandTwo + ")");
					} else {
						having.addElement("(" + startPeriod + "_" + mInfo.getName() + " = 0 or " + startPeriod + "_"
								+ mInfo.getName() + " " + mOperator + " " + operandOne + ")");
						having.addElement("(" + endPeriod + "_" + mInfo.getName() + " = 0 or " + endPeriod + "_"
								+ mInfo.getName() + " " + mOperator + " " + operandOne + ")");
					}
				}
			}
		}
	}

	/**
	 * Adds distinct-count columns per condition. In create mode each is a constant 0 aliased
	 * LEAF_<category>_COUNT for level -1 or L<level>_<category>_COUNT otherwise. In aggregate mode
	 * each condition gets a start and an end count, prefixed with the period, plus HAVING text
	 * built like the measure conditions.
	 */
	private void addDimcountConditionsForDiscreteQuery(ClauseBuilder select, ClauseBuilder having, ClauseBuilder from,
			ClauseBuilder where, boolean isCreateReportTableQuery) {

		String startPeriod = trendAnalyticCondition.getStartPeriod();
		String endPeriod = trendAnalyticCondition.getEndPeriod();
		String timeDimension = trendAnalyticCondition.getTimeDimension();
		String timePointLevel = trendAnalyticCondition.getTimePointLevel();
		String ftd = FLATTENED_ + timeDimension;

		if (isCreateReportTableQuery) {
			// select clause
			for (AnalyticConditionVO dimCountCondition : dimCountConditions) {
				int dimLevel = dimCountCondition.getLevel();
				String category = dimCountCondition.getCategoryForDimCountConditionAttribute();
				if (dimLevel == -1) {
					select.addElement("0 LEAF_" + category + _COUNT);
				} else {
					select.addElement("0 L" + dimLevel + "_" + category + _COUNT);
				}
				from.addElement(" FLATTENED_" + category);
			}
		} else {
			for (AnalyticConditionVO dimCountCondition : dimCountConditions) {
				int dimLevel = dimCountCondition.getLevel();
				String category = dimCountCondition.getCategoryForDimCountConditionAttribute();
				// Leaf counts use the fact row's own category id. Level counts use the category's
				// flattened ancestor at dimLevel, which needs the FLATTENED_<category> join added
				// below.
				String fcd = " FLATTENED_" + category;
				if (dimLevel == -1) {
					// Counts distinct category ids among start-period rows only; other rows yield
					// NULL, which COUNT DISTINCT skips. The alias looks like 17_LEAF_CAT_COUNT.
					select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
							+ startPeriod + ", F." + category + "_ID, NULL))" + startPeriod + "_" + "LEAF" + "_"
							+ category + _COUNT);
					select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
							+ endPeriod + ", F." + category + "_ID, NULL))" + endPeriod + "_" + "LEAF" + "_"
							+ category + _COUNT);
				} else {
					select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
							+ startPeriod + "," + fcd + HIER_LEVEL + dimLevel + "_NODE_ID, NULL))" + startPeriod + "_"
							+ "L" + dimLevel + "_" + category + _COUNT);
					select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
							+ endPeriod + "," + fcd + HIER_LEVEL + dimLevel + "_NODE_ID, NULL))" + endPeriod + "_"
							+ "L" + dimLevel + "_" + category + _COUNT);

					from.addElement(" FLATTENED_" + category);
					// where clause
					where.addElement("F." + category + "_ID = FLATTENED_" + category + NODE_ID);

				}

				// Same increase and decrease forms as the measure builder, applied to count
				// aliases; _LEAF starts with an underscore, so 17 + _LEAF + "_CAT" + _COUNT
				// matches the select alias 17_LEAF_CAT_COUNT.
				if (isTrendMeasureCondition(dimCountCondition)) {
					// trend Measure condition
					if (PercentTotalOptions.PERCENT_OF_NODE_TOTAL.equals(dimCountCondition.getPercentTotalOption())) {
						StringBuilder expr = new StringBuilder();
						if (dimCountCondition.getOperator().equalsIgnoreCase(INCREASED_BY)) {
							if (dimLevel == -1) {
								expr.append("if(" + startPeriod + _LEAF + "_" + category + _COUNT + "!=0 ,")
										.append("(")
										.append(endPeriod + _LEAF + "_" + category + _COUNT).append(" - ")
										.append(startPeriod + _LEAF + "_" + category + _COUNT).append(")")
										.append("/ABS(").append(startPeriod + _LEAF + "_" + category + _COUNT)
										.append(") * 100").append(" >= ").append(dimCountCondition.getLowLimit())
										.append(",").append(endPeriod + _LEAF + "_" + category + _COUNT).append(" >= ")
										.append(dimCountCondition.getLowLimit()).append(")");
							} else {
								expr.append("if(" + startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + "!=0 ,")
										.append("(").append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" - ").append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(")").append("/ABS(")
										.append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(") * 100").append(" >= ").append(dimCountCondition.getLowLimit())
										.append(",").append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" >= ").append(dimCountCondition.getLowLimit()).append(")");
							}
						} else if (dimCountCondition.getOperator().equalsIgnoreCase(DECREASED_BY)) {
							if (dimLevel == -1) {
								expr.append("if(" + startPeriod + _LEAF + "_" + category + _COUNT + "!=0 ,")
										.append("(")
										.append(endPeriod + _LEAF + "_" + category + _COUNT).append(" - ")
										.append(startPeriod + _LEAF + "_" + category + _COUNT).append(")")
										.append("/ABS(").append(startPeriod + _LEAF + "_" + category + _COUNT)
										.append(") * 100").append(" <= ").append(" - ")
										.append(dimCountCondition.getLowLimit()).append(",")
										.append(endPeriod + _LEAF + "_" + category + _COUNT).append(" <= ")
										.append(" - ").append(dimCountCondition.getLowLimit()).append(")");
							} else {
								expr.append("if(" + startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + "!=0 ,")
										.append("(").append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" - ").append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(")").append("/ABS(")
										.append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(") * 100").append(" <= ").append(" - ")
										.append(dimCountCondition.getLowLimit()).append(",")
										.append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" <= ").append(" - ").append(dimCountCondition.getLowLimit())
										.append(")");
							}
						}
						having.addElement(expr.toString());
					} else {
						StringBuilder expr = new StringBuilder();
						if (dimLevel == -1) {
							if (dimCountCondition.getOperator().equalsIgnoreCase(INCREASED_BY)) {
								expr.append("(").append(endPeriod + _LEAF + "_" + category + _COUNT).append(" - ")
										.append(startPeriod + _LEAF + "_" + category + _COUNT).append(")")
										.append(" >= ").append(dimCountCondition.getLowLimit());
							} else if (dimCountCondition.getOperator().equalsIgnoreCase(DECREASED_BY)) {
								expr.append("(").append(startPeriod + _LEAF + "_" + category + _COUNT).append(" - ")
										.append(endPeriod + _LEAF + "_" + category + _COUNT).append(")")
										.append(" >= ").append(dimCountCondition.getLowLimit());
							}
						} else {
							if (dimCountCondition.getOperator().equalsIgnoreCase(INCREASED_BY)) {
								expr.append("(").append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" - ").append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(")").append(" >= ").append(dimCountCondition.getLowLimit());
							} else if (dimCountCondition.getOperator().equalsIgnoreCase(DECREASED_BY)) {
								expr.append("(").append(startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(" - ").append(endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT)
										.append(")").append(" >= ").append(dimCountCondition.getLowLimit());
							}
						}
						having.addElement(expr.toString());
					}

				} else {
					// Non-trend operators: each period's count must be 0 or satisfy the operator
					// or the BETWEEN range.
					String dOperator = dimCountCondition.getOperator();
					String operandOne = dimCountCondition.getLowLimit();
					if (dimLevel == -1) {
						if (dOperator.equalsIgnoreCase(BETWEEN)) {
							String operandTwo = dimCountCondition.getHighLimit();
							having.addElement("(" + startPeriod + _LEAF + "_" + category + "_COUNT = 0 or " + startPeriod
									+ _LEAF + "_" + category + _COUNT + " between " + operandOne + " AND "
									+ operandTwo + ")");
							having.addElement("(" + endPeriod + _LEAF + "_" + category + "_COUNT = 0 or " + endPeriod
									+ _LEAF + "_" + category + _COUNT + " between " + operandOne + " AND "
									+ operandTwo + ")");
						} else {
							having.addElement("(" + startPeriod + _LEAF + "_" + category + "_COUNT = " + "0 or "
									+ startPeriod + _LEAF + "_" + category + _COUNT + dOperator + operandOne + ")");
							having.addElement("(" + endPeriod + _LEAF + "_" + category + "_COUNT" + " = 0 or "
									+ endPeriod + _LEAF + "_" + category + _COUNT + dOperator + operandOne + ")");
						}
					} else {
						if (dOperator.equalsIgnoreCase(BETWEEN)) {
							String operandTwo = dimCountCondition.getHighLimit();
							having.addElement("(" + startPeriod + "_" + "L" + dimLevel + "_" + category + "_COUNT = 0 or "
									+ startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + " between "
									+ operandOne + " AND " + operandTwo + ")");
							having.addElement("(" + endPeriod + "_" + "L" + dimLevel + "_" + category + "_COUNT = 0 or "
									+ endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + " between "
									+ operandOne + " AND " + operandTwo + ")");
						} else {
							having.addElement("(" + startPeriod + "_" + "L" + dimLevel + "_" + category + "_COUNT = "
									+ "0 or " + startPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + dOperator
									+ operandOne + ")");
							having.addElement("(" + endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT
									+ " = 0 or " + endPeriod + "_" + "L" + dimLevel + "_" + category + _COUNT + dOperator
									+ operandOne + ")");
						}
					}
				}
			}

		}
	}

	/**
	 * Adds each attribute condition's column to the select list once, skipping the default
	 * attribute, the key field, level_num and repeats (compared in lower case), and always adds
	 * its expression to WHERE. The create query and getAttributeQuery both call this with the same
	 * list, so attribute columns appear in the same order in the report table and in the detail
	 * result.
	 */
	private void addAttributeConditions(ClauseBuilder select, ClauseBuilder where) {

		Set<String> skipAttributes = new LinkedHashSet<String>();
		skipAttributes.add(defaultAttribute.toLowerCase());
		skipAttributes.add(dimension.getKeyField().toLowerCase());
		skipAttributes.add("level_num");

		for (AnalyticConditionVO attrCondition : attributeConditions) {
			if (!skipAttributes.contains(attrCondition.getAttribute().toLowerCase())) {
				select.addElement(dimension.getDetailTableName() + "." + attrCondition.getAttribute());
				skipAttributes.add(attrCondition.getAttribute().toLowerCase());
			}
			where.addElement(dimension.getDetailTableName() + "." + attrCondition.getAttribute() + " "
					+ attrCondition.getExpression());
		}

	}

	/**
	 * Joins the clauses in a fixed order after the SQL comment: select and from items separated by
	 * commas, WHERE and HAVING items joined with AND, and HAVING left out when no condition
	 * produced one.
	 */
	private StringBuilder buildTrendQuery(ClauseBuilder select, ClauseBuilder from, ClauseBuilder where,
			ClauseBuilder groupBy, ClauseBuilder having) {

		StringBuilder sql = new StringBuilder();
		sql.append(getSqlComment());
		sql.append(select.buildClause(","));
		sql.append(from.buildClause(","));
		sql.append(where.buildClause("AND"));
		sql.append(groupBy.buildClause(","));
		if (having.hasElements()) {
			sql.append(having.buildClause("AND"));
		}

		return sql;
	}

	/**
	 * Builds the parameterized detail lookup for one key value: key field, then default attribute,
	 * then attribute-condition columns. insertRow relies on that order: column 2 is the node name,
	 * and columns 3 onward go at the end of the row. A node that fails any attribute condition
	 * returns no row and is not inserted.
	 */
	private String getAttributeQuery() {

		ClauseBuilder select = new ClauseBuilder(SELECT);
		ClauseBuilder from = new ClauseBuilder(FROM);
		ClauseBuilder where = new ClauseBuilder(WHERE);
		select.addElement(dimension.getKeyField().toLowerCase());
		select.addElement(defaultAttribute.toLowerCase());

		where.addElement(dimension.getDetailTableName() + "." + dimension.getKeyField().toLowerCase() + " = ?");
		addAttributeConditions(select, where);
		from.addElement(dimension.getDetailTableName());

		StringBuilder sql = new StringBuilder();
		sql.append(select.buildClause(","));
		sql.append(from.buildClause(","));
		sql.append(where.buildClause("AND"));
		String query = sql.toString();
		log.info("Query to get Detail Attributes " + query);
		return query;

	}

	private String getBaseContinuousTrendQuery(int currentLevel, boolean isCreateReportTableQuery) {

		ClauseBuilder select = new ClauseBuilder(SELECT);
		ClauseBuilder from = new ClauseBuilder(FROM);
		ClauseBuilder where = new ClauseBuilder(WHERE);
		ClauseBuilder groupBy = new ClauseBuilder(GROUP_BY);
		ClauseBuilder having = new ClauseBuilder(HAVING);

		// Data points must already be loaded by populateDataPoints, which initialize calls for
		// continuous trends; they feed the per-point columns and the time IN list.
		String timeDimension = trendAnalyticCondition.getTimeDimension();
		String timePointLevel = trendAnalyticCondition.getTimePointLevel();
		String ftd = FLATTENED_ + timeDimension;

		select.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID "
				+ dimension.getKeyField());
		if (isCreateReportTableQuery) {
			select.addElement(ftd + HIER_LEVEL + timePointLevel + "_NODE_ID datapoint");
		}
		select.addElement(currentLevel + " LEVEL_NUM");

		if (isCreateReportTableQuery) {
			select.addElement(dimension.getDetailTableName() + "." + defaultAttribute + " " + dimension.getName()
					+ _NAME);
			select.addElement(dimension.getDetailTableName() + "." + defaultAttribute + " " + dimension.getName()
					+ "_NODE_NAME");
		}
		addMeasureConditionsForContinuousQuery(select, having, isCreateReportTableQuery);
		addDimcountConditionsForContinuousQuery(select, having, from, where, isCreateReportTableQuery);
		if (isCreateReportTableQuery) {
			addAttributeConditions(select, where);
		}

		from.addElement(" FACT_SPEND_TRANSACTION_MONTH  F");
		from.addElement(ftd);
		from.addElement(dimension.getFlattenedTableName());
		if (isCreateReportTableQuery) {
			from.addElement(dimension.getDetailTableName());
		}

		where.addElement("F." + dimension.getName() + "_ID = " + dimension.getFlattenedTableName() + NODE_ID + " ");
		where.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID != 0 ");
		if (isCreateReportTableQuery) {
			where.addElement(dimension.getDetailTableName() + NODE_ID + " = " + dimension.getFlattenedTableName()
					+ HIER_LEVEL + currentLevel + "_NODE_ID ");
		}
		where.addElement("F." + timeDimension + "_ID" + " = " + ftd + ".NODE_ID");
		where.addElement(ftd + HIER_LEVEL + timePointLevel + "_NODE_ID IN ("
				+ trendAnalyticCondition.getCommaSeperatedDataPoints() + ")");
		if (!contextFilters.isEmpty()) {
			where.addElement(getfilterCluase(contextFilters));
		}
		if (!sessionFilters.isEmpty()) {
			where.addElement(getfilterCluase(sessionFilters));
		}
		if (!securityFilters.isEmpty()) {
			where.addElement(getfilterCluase(securityFilters));
		}
		groupBy.addElement(dimension.getFlattenedTableName() + HIER_LEVEL + currentLevel + "_NODE_ID");
		// criteria to elimate dimension members which are not in any measure operation

		if (!allmeasuresList.isEmpty()) {
			// Aliases are registered by the builders called earlier in this method, so this test
			// is present on the first aggregate call; the create-mode call registers none. A group
			// is kept only when the registered aliases do not sum to 0.
			having.addElement("(" + getNonzeroRecordCondition() + " != 0 )");
		}
		return buildTrendQuery(select, from, where, groupBy, having).toString();
	}

	/**
	 * Joins the registered aliases with " + ", e.g. {17_AMT, 42_AMT} gives 17_AMT + 42_AMT; the
	 * set's iteration order does not change the sum.
	 */
	private String getNonzeroRecordCondition() {

		StringBuilder sb = new StringBuilder();
		List allmeasures = new ArrayList(allmeasuresList);
		for (int count = 0; count < allmeasures.size(); count++) {
			sb.append(allmeasures.get(count));
			if (count < allmeasures.size() - 1) {
				sb.append(" + ");
			}
		}
		return sb.toString();
	}

	/**
	 * Continuous counterpart of the discrete measure builder: one rounded sum per base measure and
	 * data point, aliased <datapoint>_<measure>, and one HAVING test per data point for each
	 * condition. Every operator except BETWEEN is placed as given between the alias and the low
	 * limit.
	 */
	private void addMeasureConditionsForContinuousQuery(ClauseBuilder select, ClauseBuilder having,
			boolean isCreateReportTableQuery) {

		if (isCreateReportTableQuery) {
			// select clause
			for (MeasureInfo measureInfo : baseMeasures) {
				select.addElement(measureInfo.getName());
			}
		} else {

			// having clause
			String timeDimension = trendAnalyticCondition.getTimeDimension();
			String timePointLevel = trendAnalyticCondition.getTimePointLevel();
			String ftd = FLATTENED_ + timeDimension;

			// select clause base measure
			for (MeasureInfo measureInfo : baseMeasures) {
				for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
					select.addElement("round(SUM(IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = " + dataPoint
							+ "," + measureInfo.getName() + ", 0 ))," + measureInfo.getSignificantDigits() + ")"
							+ dataPoint + "_" + measureInfo.getName());
				}
			}

			// having clause trend measure
			for (AnalyticConditionVO measureCondition : measureConditions) {
				MeasureInfo mInfo = getMeasureInfo(measureCondition.getAttribute());
				String operandOne = measureCondition.getLowLimit();
				String mOperator = measureCondition.getOperator();
				if (mOperator.equalsIgnoreCase(BETWEEN)) {
					String operandTwo = measureCondition.getHighLimit();
					for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
						having.addElement("(" + dataPoint + "_" + mInfo.getName() + " = 0 or " + dataPoint + "_"
								+ mInfo.getName() + " " + " between " + " " + operandOne + " AND " + operandTwo + ")");
					}
				} else {
					for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
						having.addElement("(" + dataPoint + "_" + mInfo.getName() + " = 0 or " + dataPoint + "_"
								+ mInfo.getName() + " " + mOperator + " " + operandOne + ")");
						// Registers the alias for the non-zero sum in getBaseContinuousTrendQuery;
						// BETWEEN conditions do not register theirs.
						allmeasuresList.add(dataPoint + "_" + mInfo.getName());
					}
				}
			}
		}
	}

	/**
	 * Continuous counterpart of the discrete count builder: one distinct count per condition and
	 * data point, and one HAVING test per data point. Here the FLATTENED_<category> join is added
	 * for leaf counts too.
	 */
	private void addDimcountConditionsForContinuousQuery(ClauseBuilder select, ClauseBuilder having,
			ClauseBuilder from, ClauseBuilder where, boolean isCreateReportTableQuery) {

		String timeDimension = trendAnalyticCondition.getTimeDimension();
		String timePointLevel = trendAnalyticCondition.getTimePointLevel();
		String ftd = FLATTENED_ + timeDimension;
		if (isCreateReportTableQuery) {
			// select clause
			for (AnalyticConditionVO dimCountCondition : dimCountConditions) {
				int dimLevel = dimCountCondition.getLevel();
				String category = dimCountCondition.getCategoryForDimCountConditionAttribute();
				if (dimLevel == -1) {
					select.addElement("0 LEAF_" + category + _COUNT);
				} else {
					select.addElement("0 L" + dimLevel + "_" + category + _COUNT);
				}
				from.addElement(" FLATTENED_" + category);

			}
		} else {
			for (AnalyticConditionVO dimCountCondition : dimCountConditions) {
				int dimLevel = dimCountCondition.getLevel();
				String category = dimCountCondition.getCategoryForDimCountConditionAttribute();
				String fcd = " FLATTENED_" + category;
				from.addElement(" FLATTENED_" + category);

				// where clause
				where.addElement("F." + category + "_ID = FLATTENED_" + category + NODE_ID);
				for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
					if (dimLevel == -1) {
						select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
								+ dataPoint + ", " + "F." + category + "_ID, NULL))" + dataPoint + "_" + "LEAF"
								+ "_" + category + _COUNT);
					} else {
						select.addElement("COUNT(DISTINCT  IF(" + ftd + HIER_LEVEL + timePointLevel + "_NODE_ID = "
								+ dataPoint + "," + fcd + HIER_LEVEL + dimLevel + "_NODE_ID, NULL))" + dataPoint + "_"
								+ "L" + dimLevel + "_" + category + _COUNT);
					}
				}

				String dOperator = dimCountCondition.getOperator();
				String operandOne = dimCountCondition.getLowLimit();
				if (dimLevel == -1) {
					if (dOperator.equalsIgnoreCase(BETWEEN)) {
						String operandTwo = dimCountCondition.getHighLimit();
						for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
							having.addElement("(" + dataPoint + _LEAF + "_" + category + "_COUNT = 0 or " + dataPoint
									+ _LEAF + "_" + category + _COUNT + " between " + operandOne + " AND " + operandTwo
									+ ")");
						}
					} else {
						for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
							having.addElement("(" + dataPoint + _LEAF + "_" + category + "_COUNT" + " = 0 or "
									+ dataPoint + _LEAF + "_" + category + _COUNT + dOperator + operandOne + ")");
							// Count aliases are registered like measure aliases, so they also take
							// part in the non-zero sum.
							allmeasuresList.add(dataPoint + _LEAF + "_" + category + _COUNT);
						}
					}
				} else {
					if (dOperator.equalsIgnoreCase(BETWEEN)) {
						String operandTwo = dimCountCondition.getHighLimit();
						for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
							having.addElement("(" + dataPoint + "_" + "L" + dimLevel + "_" + category + "_COUNT = 0 "
									+ "or " + dataPoint + "_" + "L" + dimLevel + "_" + category + _COUNT + " between "
									+ operandOne + " AND " + operandTwo + ")");
						}
					} else {
						for (Integer dataPoint : trendAnalyticCondition.getDatapoints()) {
							having.addElement("(" + dataPoint + "_" + "L" + dimLevel + "_" + category + "_COUNT" + " = "
									+ "0 or " + dataPoint + "_" + "L" + dimLevel + "_" + category + _COUNT + dOperator
									+ operandOne + ")");
							allmeasuresList.add(dataPoint + "_" + "L" + dimLevel + "_" + category + _COUNT);
						}
					}
				}
			}
		}
	}

	/**
	 * True only for the two operators that compare the start and end periods, ignoring case.
	 */
	private boolean isTrendMeasureCondition(AnalyticConditionVO measureCondition) {

		return (measureCondition.getOperator().equalsIgnoreCase(INCREASED_BY)
				|| measureCondition.getOperator().equalsIgnoreCase(DECREASED_BY));
	}

	/**
	 * e.g. request id 55 gives analytics_trend_55.
	 */
	private String getReportTableName() {

		return "analytics_trend_" + getRequest().getId();
	}

	/**
	 * Creates the report table from the level-1 create query with limit 0, so it takes only that
	 * query's column names and types. The old table is dropped first, so a rerun starts from an
	 * empty table.
	 */
	private void createReportTable() throws ZPortException {

		Statement stmt = null;
		try {
			stmt = getConnection().createStatement();

			String sql = getSqlComment() + " create table " + getReportTableName() + " DEFAULT CHARSET=utf8 as "
					+ getBaseTrendQuery(1, true) + " limit 0";
			log.info("create trend analytics table query: " + sql);
			stmt.execute(getSqlComment() + "drop table if exists " + getReportTableName());
			stmt.execute(sql);
			// Widens the name column, whose type was inferred from the default attribute, to
			// nullable VARCHAR(1000), because insertRow writes the joined hierarchy path into it.
			stmt.execute(getSqlComment() + " alter table " + getReportTableName() + " change "
					+ getBaseDimension().getName() + _NAME + " " + getBaseDimension().getName()
					+ _NAME + " VARCHAR(1000) NULL");
			log.info("Table created: " + sql);
		} catch (SQLException e) {
			log.info("SQLException while creating trend report table ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception while creating trend report table ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	/**
	 * Rebuilds the label table with one row per data point node holding the time dimension name,
	 * node id and full_nm. Discrete trends list the start and end periods; continuous trends list
	 * the loaded data points.
	 */
	private void createLabelTable() throws ZPortException {

		Statement stmt = null;
		try {
			String labelTableName = "analytics_datapoint_labels_" + getRequest().getId();
			stmt = getConnection().createStatement();
			stmt.execute(getSqlComment() + "drop table if exists " + labelTableName);
			if (trendAnalyticCondition.getTrendType().equalsIgnoreCase("discrete")) {
				String labelTableSql = getSqlComment() + "create table " + labelTableName
						+ " DEFAULT CHARSET=utf8 as " + "select '" + trendAnalyticCondition.getTimeDimension()
						+ "' DATA_POINT_DIMENSION ," + "node_id DATA_POINT_NODE_ID," + "full_nm DATA_POINT_LABEL "
						+ "from hier_node_" + trendAnalyticCondition.getTimeDimension() + WHERE + "NODE_ID IN ("
						+ trendAnalyticCondition.getStartPeriod() + ","
						+ trendAnalyticCondition.getEndPeriod() + ")";
				log.info("Label table sql :" + labelTableSql);
				stmt.execute(labelTableSql);
			} else {
				String labelTableSql = getSqlComment() + "create table " + labelTableName
						+ " DEFAULT CHARSET=utf8 as " + "select '" + trendAnalyticCondition.getTimeDimension()
						+ "' DATA_POINT_DIMENSION ," + "node_id DATA_POINT_NODE_ID," + "full_nm DATA_POINT_LABEL "
						+ "from hier_node_" + trendAnalyticCondition.getTimeDimension() + WHERE + "NODE_ID IN ("
						+ trendAnalyticCondition.getCommaSeperatedDataPoints() + ")";
				log.info("Label table sql :" + labelTableSql);
				stmt.execute(labelTableSql);
			}
		} catch (SQLException e) {
			log.info("SQLException while creating trend report lable table ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception while creating trend report lable table ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	/**
	 * Writes all report rows. For each dimension level from 1 to getLevels, it runs the aggregate
	 * query, looks up each resulting node in the detail table, and inserts one row per data point
	 * for each node found; two data points and three qualifying nodes at a level give six rows.
	 */
	private void populateReportTable() throws Exception {

		if (trendAnalyticCondition.getTrendType().equalsIgnoreCase("discrete")) {
			// Discrete trends use exactly the two periods as data points; parseInt fails on a
			// non-numeric period, which generate reports as a generic failure.
			List<Integer> datapoints = new ArrayList<Integer>();
			datapoints.add(Integer.parseInt(trendAnalyticCondition.getStartPeriod()));
			datapoints.add(Integer.parseInt(trendAnalyticCondition.getEndPeriod()));
			trendAnalyticCondition.setDatapoints(datapoints);
		}

		// Rebuilds the count aliases without the period prefix, in the order the create query
		// added them, so insertRow can read the <datapoint>_<alias> columns and bind them in table
		// order.
		Set<String> dimCountColumns = new LinkedHashSet<String>();
		for (AnalyticConditionVO dimCountCondition : dimCountConditions) {
			int dimLevel = dimCountCondition.getLevel();
			String category = dimCountCondition.getCategoryForDimCountConditionAttribute();
			if (dimLevel == -1) {
				dimCountColumns.add("LEAF_" + category + _COUNT);
			} else {
				dimCountColumns.add("L" + dimLevel + "_" + category + _COUNT);
			}
		}

		PreparedStatement insertStmt = null;
		ResultSet baseQueryRs = null;
		Statement stmt = null;
		try {
			stmt = getConnection().createStatement();
			// Must follow createReportTable, since the number of placeholders is read from the
			// table's columns.
			insertStmt = getConnection().prepareStatement(getInsertQuery());
			for (int i = 1; i <= getBaseDimension().getLevels(); i++) {
				baseQueryRs = stmt.executeQuery(getBaseTrendQuery(i, false));
				while (baseQueryRs.next()) {
					ResultSet detailRs = null;
					try {
						int nodeId = baseQueryRs.getInt(1);
						detailTableStmt.setInt(1, nodeId);
						detailRs = detailTableStmt.executeQuery();
						// With no detail row, because the node fails an attribute condition or has
						// no detail entry, nothing is written for that node.
						if (detailRs.next()) {
							boolean isFirstDatapoint = true;
							// Only the first data point's row carries the hierarchy path, node
							// name and attribute values; later rows carry blanks or -1.
							for (Integer datapoint : trendAnalyticCondition.getDatapoints()) {
								insertRow(datapoint, isFirstDatapoint, insertStmt, baseQueryRs, detailRs,
										dimCountColumns);
								if (isFirstDatapoint) {
									isFirstDatapoint = false;
								}
							}
						}
					} finally {
						ZPortDBUtil.closeResultSet(detailRs);
					}
				}
			}
			// Calculated measures are computed over the filled report table, so this runs after
			// every level has been inserted.
			if (!getRequest().getCalculatedMeasures().isEmpty()) {
				CalculatedMeasureBuilderForTrendReport calMeasureBuilder = new CalculatedMeasureBuilderForTrendReport(
						getRequest(), getReportTableName(), trendAnalyticCondition);
				calMeasureBuilder.generate();
			}
		} finally {
			ZPortDBUtil.closeStatement(insertStmt);
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	private Dimension getBaseDimension() {

		return getRequest().getBaseDimensions().get(0);
	}

	/**
	 * Binds one report row by position: node id, data point, level, name, node name, one value per
	 * base measure, one per count column, then the detail attribute columns. Measures are read by
	 * label, e.g. data point 42 and measure AMT read 42_AMT.
	 */
	private void insertRow(Integer datapoint, boolean isFirstDatapoint, PreparedStatement insertStmt,
			ResultSet baseQueryResultSet, ResultSet detailQueryResultset, Set<String> dimCountColumns)
			throws SQLException {

		int nodeId = baseQueryResultSet.getInt(1);
		detailTableStmt.setInt(1, nodeId);
		insertStmt.setObject(1, nodeId);
		insertStmt.setObject(2, datapoint);
		// Column 2 of the aggregate query is the constant LEVEL_NUM.
		insertStmt.setInt(3, baseQueryResultSet.getInt(2));
		if (isFirstDatapoint) {
			// The name column gets the joined hierarchy path; the node name gets the default
			// attribute from the detail row.
			insertStmt.setString(4, getHierarchy(nodeId));
			insertStmt.setString(5, detailQueryResultset.getString(2));
		} else {
			insertStmt.setString(4, "");
			insertStmt.setString(5, "");
		}
		int index = 6;

		for (MeasureInfo baseMeasure : baseMeasures) {
			insertStmt.setObject(index++, baseQueryResultSet.getDouble(datapoint + "_" + baseMeasure.getName()));
		}
		for (String dimCountColumn : dimCountColumns) {
			insertStmt.setObject(index++, baseQueryResultSet.getDouble(datapoint + "_" + dimCountColumn));
		}

		ResultSetMetaData detailRsMetaData = detailQueryResultset.getMetaData();
		// Starts at 3 to skip the key field and default attribute, which are already used for
		// positions 1 and 5.
		for (int i = 3; i <= detailRsMetaData.getColumnCount(); i++) {
			if (isFirstDatapoint) {
				insertStmt.setObject(index++, detailQueryResultset.getObject(i));
			} else {
				// Rows after the first get placeholders by SQL type: an empty string for VARCHAR,
				// -1 for INTEGER and DOUBLE, and the real value for any other type.
				int columnType = detailRsMetaData.getColumnType(i);
				if (Types.VARCHAR == columnType) {
					insertStmt.setString(index++, "");
				} else if (Types.INTEGER == columnType) {
					insertStmt.setInt(index++, -1);
				} else if (Types.DOUBLE == columnType) {
					insertStmt.setDouble(index++, -1);
				} else {
					insertStmt.setObject(index++, detailQueryResultset.getObject(i));
				}
			}
		}
		insertStmt.execute();
	}

	/**
	 * Constructing where clause for the filters
	 * 
	 * @param filters
	 * @return the combined filter condition
	 */
	private String getfilterCluase(List<DimensionFilter> filters) {

		// Example: filters on REGION with nodes 1,2 and on SUPPLIER with node 7 give "
		// (F.REGION_ID IN (1,2) and F.SUPPLIER_ID IN (7)) ".
		StringBuilder sb = new StringBuilder(" (");
		for (int count = 0; count < filters.size(); count++) {
			sb.append("F.").append(filters.get(count).getDimension()).append("_ID IN (")
					.append(filters.get(count).getCommaSeperatedNodeIdsValue()).append(")");
			if (count < filters.size() - 1) {
				sb.append(" and ");
			}
		}
		sb.append(") ");
		return sb.toString();
	}

	/**
	 * Reads the column count from a select on the empty report table and returns an insert with
	 * that many placeholders, e.g. three columns give insert into analytics_trend_55 values
	 * (?,?,?).
	 */
	private String getInsertQuery() throws ZPortException {

		Statement stmt = null;
		try {
			stmt = getConnection().createStatement();
			String sql = getSqlComment() + " select * from " + getReportTableName(); // use the metadata of this query.
			ResultSet rs = stmt.executeQuery(sql);
			StringBuffer result = new StringBuffer(getSqlComment() + " insert into " + getReportTableName() + " values (");
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 0; i < rsmd.getColumnCount(); i++) {
				result.append("?");
				if (i < rsmd.getColumnCount() - 1) {
					result.append(",");
				} else {
					result.append(")");
				}
			}
			log.info("getInsertQuery() : '" + result.toString() + "'");
			return result.toString();
		} catch (SQLException e) {
			log.info("SQLException while getting insert query ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.info("Exception getting insert query ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);

		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	/**
	 * Matches names ignoring case and returns the first match; an unknown name throws
	 * IllegalArgumentException.
	 */
	private MeasureInfo getMeasureInfo(String measureName) {

		for (MeasureInfo m : baseMeasures) {
			if (m.getName().equalsIgnoreCase(measureName)) {
				return m;
			}
		}
		throw new IllegalArgumentException("Unknown measure " + measureName);
	}

	/**
	 * Builds a path such as Office > Pens by following parent ids upward through pStmt and joining
	 * the names root first. The walk stops at a node with parent 0 and a level above 0, whose name
	 * is included, or at an id with no row, in which case the names gathered so far are used.
	 */
	private String getHierarchy(int nodeID) throws SQLException {

		StringBuilder fullName = new StringBuilder();
		List<String> list = new ArrayList<String>();
		int i = 0;
		int tempNodeID = nodeID;
		while (true) {
			pStmt.setInt(1, tempNodeID);
			ResultSet rs = pStmt.executeQuery();
			if (rs.next()) {
				int parentID = rs.getInt("parent_node_id");
				// Example: node 9 Pens has parent 5 Office, whose parent is 0 at level 1; the loop
				// collects Pens, then Office, and reverses them into Office > Pens.
				if (parentID == 0 && rs.getInt("level_num") > 0) {
					// tree_root
					list.add(i, rs.getString("full_nm"));
					i++;
					for (int j = list.size() - 1; j >= 0; j--) {
						fullName.append(list.get(j));
						if (j > 0) {
							fullName.append(" > ");
						}
					}
					break;
				} else {
					// Names below the root are collected leaf first, and the parent id becomes the
					// next lookup.
					list.add(i, rs.getString("full_nm"));
				}
				tempNodeID = parentID;
				i++;
			} else {
				for (int j = list.size() - 1; j >= 0; j--) {
					fullName.append(list.get(j));
					if (j > 0) {
						fullName.append(" > ");
					}
				}
				break;
			}
		}
		return fullName.toString();
	}

	/**
	 * Closes the node-lookup statement prepared in initialize.
	 */
	@Override
	protected void cleanUp() {

		ZPortDBUtil.closeStatement(pStmt);

	}
}
