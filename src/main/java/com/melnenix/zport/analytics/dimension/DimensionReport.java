/*
 * Builds a per-request report table for the request's first base dimension, one level at a time.
 * generate calls initialize, which works out percent-of-total totals and a cutoff, picks a row
 * handler, prepares a node lookup statement and feeds filters and conditions into a
 * DimensionRuleBuilder. It then creates the table from the level-1 query's shape, derives an
 * insert from that table's columns, and streams each level's query rows through the row handler
 * into the table. Before each insert, the dimension name column is replaced with the node's full
 * hierarchy path. measureTotalMap is keyed first by measure attribute or count column name, then
 * by PercentTotalOptions name.
 */
package com.melnenix.zport.analytics.dimension;

import com.melnenix.zport.analytics.AnalyticsReportBase;
import com.melnenix.zport.analytics.request.AnalyticConditionVO;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.DimensionFilter;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.PercentTotalOptions;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DimensionReport extends AnalyticsReportBase {
	protected static final Logger log = Logger.getLogger(DimensionReport.class);

	/**
	 * Created in initialize; getBaseQuery reads it, so any query building must happen after
	 * initialize has run.
	 */
	private DimensionRuleBuilder builder = null;
	/**
	 * Chosen once in initialize and shared by every level; processRowAndInsert resets it after
	 * each level's result set.
	 */
	protected RowHandler rowHandler = null;
	/**
	 * Created only when the request has a percent-of-total based condition; otherwise it stays
	 * null.
	 */
	private Map<String, Map<String, Double>> measureTotalMap;	
	private String getNodeSql = null;
	/**
	 * Prepared once from getNodeSql and re-executed by getHierarchy for every inserted row;
	 * cleanUp closes it.
	 */
	private PreparedStatement pStmt = null;
	
	public DimensionReport(final AnalyticsRequest request) throws ZPortException {
		super(request);
	}

	protected void initialize() throws SQLException, ZPortException{
		// Looks up a single node of the hier_node_<base dimension> table by id, giving its parent
		// and level so getHierarchy can walk upward.
		getNodeSql = getSqlComment() +   " SELECT node_id, parent_node_id, full_nm,level_num from hier_node_" + this.getBaseDimension().getName() + " where node_id = ?";
		log.info("get node sql : " + getNodeSql);	
		
		// Totals must exist before the cutoff below is computed, because the percent branch reads
		// them from measureTotalMap.
		populateMeasureTotals();
		AnalyticConditionVO cumulativeCondition = getCumulativeMeasureCondition();
		if(cumulativeCondition != null){
			String attribute = null;
			// A count condition is keyed by its derived count column name, the same key
			// populateDimensionInstanceCountTotal writes under and the column getBaseQuery sorts
			// by.
			if (cumulativeCondition.getType().equals("DIMENSION_COUNT")){
				attribute = this.getDimCountColumnName(cumulativeCondition);
			} else {
				attribute = cumulativeCondition.getAttribute();
			}
			double cutoffLimit = 0;
			// With NONE the low limit is an absolute cutoff; otherwise it is a percentage of the
			// stored total, e.g. total 2000 and low limit "25" give 2000 * 25 / 100 = 500.
			if(cumulativeCondition.getPercentTotalOption().equals(PercentTotalOptions.NONE) ){
				cutoffLimit = Double.parseDouble(cumulativeCondition.getLowLimit());
			} else {
				Map<String, Double> measureMap = measureTotalMap.get(attribute);
				double measureTotal = measureMap.get(cumulativeCondition.getPercentTotalOption().name()).doubleValue();
				cutoffLimit = (measureTotal * Double.parseDouble(cumulativeCondition.getLowLimit()))/100;
			}
			rowHandler = new CumulativeRowHandler(attribute, cutoffLimit);
		}
		else{
			rowHandler = new DefaultRowHandler();
		}
		
		// getNodeSql must be built before this point; the statement is tied to this report's
		// connection.
		pStmt = this.getConnection().prepareStatement(getNodeSql);			

		log.info("\n ## Number of conditions " + getRequest().getAnalyticConditions().size() + "#### \n");
		builder = new DimensionRuleBuilder(this.getBaseDimension(), getRequest().getDefaultAttribute(),
				getRequest().getBaseMeasures(),getRequest().getCalculatedMeasures());

		// set measure map if required
		if(this.getRequest().hasPercentOfTotalBasedCondition()){
			// Without a percent-of-total condition the map is null, so it is passed only when it
			// was created.
			builder.setMeasureTotalMap(this.measureTotalMap);
		}
		//process dimension security filters
		if(getRequest().getDimSecurityFilters() != null){
			// Filters reach the builder in a fixed order: security, then context, then session,
			// and finally the analytic conditions.
			for (DimensionFilter filter : getRequest().getDimSecurityFilters()) {
				builder.processSecurityFilter(filter);	
			}
		}
		//process dimension context filters
		if(getRequest().getDimContextFilters() != null){
			for (DimensionFilter filter : getRequest().getDimContextFilters()) {
				builder.processContextFilter(filter);	
			}				
		}
		//process dimension session filters
		if(getRequest().getDimSessionFilters() != null){
			for (DimensionFilter filter : getRequest().getDimSessionFilters()) {
				builder.processSessionFilter(filter);	
			}				
		}
		//process dimension conditions
		for (AnalyticConditionVO filter : getRequest().getAnalyticConditions()) {
			log.info("\n ### CONDITION TYPE === " + filter.getType() +" ######## \n");	
			builder.processCondition(filter);	
		}	

	}
	
	protected Dimension getBaseDimension() {
		// Only the first base dimension drives table naming, node lookup and the number of levels.
		return getRequest().getBaseDimensions().get(0);		
	}

	private void populateMeasureTotals() throws SQLException{
		AnalyticsRequest request = this.getRequest();
		List<AnalyticConditionVO> conditions = request.getAnalyticConditions();
		
		// The total helpers below write into this map, so they rely on it existing whenever a
		// condition carries a cube-total or drill-point option.
		if(request.hasPercentOfTotalBasedCondition())
			this.measureTotalMap = new HashMap<String, Map<String,Double>>();
		
		List<AnalyticConditionVO> cubeTotalMeasures = new ArrayList<AnalyticConditionVO>(conditions.size());
		List<AnalyticConditionVO> drillPointMeasures = new ArrayList<AnalyticConditionVO>(conditions.size());
		
		for (AnalyticConditionVO condition : conditions) {
			// Measure conditions are grouped by option so that each option costs a single summing
			// query; count conditions are computed one by one.
			if(condition.getType().equals("DIMENSION_MEASURE")){
				if(condition.getPercentTotalOption().equals(PercentTotalOptions.PERCENT_OF_CUBE_TOTAL))
					cubeTotalMeasures.add(condition);
				else if(condition.getPercentTotalOption().equals(PercentTotalOptions.PERCENT_OF_DRILL_POINT))
					drillPointMeasures.add(condition);
			} else if(condition.getType().equals("DIMENSION_COUNT")){
				// The constant is on the left, so a count condition with a null option simply does
				// not match.
				if(PercentTotalOptions.PERCENT_OF_CUBE_TOTAL.equals(condition.getPercentTotalOption()) ||
						PercentTotalOptions.PERCENT_OF_DRILL_POINT.equals(condition.getPercentTotalOption()) ){
					populateDimensionInstanceCountTotal(request,condition,condition.getPercentTotalOption());
				}
			}
		}	
		
		// Each call returns at once when its list is empty, so no query runs for an unused option.
		populateMeasureTotals(request, cubeTotalMeasures, PercentTotalOptions.PERCENT_OF_CUBE_TOTAL);
		populateMeasureTotals(request, drillPointMeasures, PercentTotalOptions.PERCENT_OF_DRILL_POINT);	

	}

	private void populateMeasureTotals(AnalyticsRequest request, List<AnalyticConditionVO> conditions,
			PercentTotalOptions percentTotalOption) throws SQLException {
		if(conditions.isEmpty())
			return; // nothing to do
		Statement stmt = null;
		stmt = this.getConnection().createStatement();
		ClauseBuilder select = new ClauseBuilder("SELECT");
		ClauseBuilder from = new ClauseBuilder("FROM");
		ClauseBuilder where = new ClauseBuilder("WHERE");
		for (MeasureInfo measure : request.getBaseMeasures()) {
			// Every base measure is summed, not only the ones the conditions name. Each sum is
			// rounded to its significant digits and aliased by the measure name, so
			// rs.getDouble(attribute) can find it.
			select.addElement("ROUND(SUM(" + measure.getName() + "), " + measure.getSignificantDigits() +" ) " + measure.getName());
		}
		from.addElement("FACT_SPEND_TRANSACTION_MONTH");
		//process dimension filter clauses for DRILLPOINT option only
		if(percentTotalOption.equals(PercentTotalOptions.PERCENT_OF_DRILL_POINT) && request.getDimContextFilters() != null){
			for (DimensionFilter filter : request.getDimContextFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}

		if(request.getDimSessionFilters() != null){
			for (DimensionFilter filter : request.getDimSessionFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}

		if(request.getDimSecurityFilters() != null){
			for (DimensionFilter filter : request.getDimSecurityFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}

		StringBuilder sql = new StringBuilder(getSqlComment());
		sql.append(select.buildClause(","));
		sql.append(from.buildClause(","));
		// With no filters the WHERE keyword is left out entirely, because an empty clause would be
		// invalid SQL.
		if(where.hasElements())
			sql.append(where.buildClause("AND"));
		
		log.info("populateMeasureTotals query '" + sql.toString() + "'");
		ResultSet rs = stmt.executeQuery(sql.toString());
		// An aggregate without GROUP BY yields one row, so a single next() positions on the
		// totals.
		rs.next();//execute only one statement to get the measure totals(without grouping)
		for (AnalyticConditionVO condition : conditions) {
			Map<String, Double> measureMap = measureTotalMap.get(condition.getAttribute());
			if(measureMap == null){
				measureMap = new HashMap<String, Double>();
				this.measureTotalMap.put(condition.getAttribute(), measureMap);
			}
			// For example, a measure condition under PERCENT_OF_CUBE_TOTAL is stored as
			// measureTotalMap[attribute]["PERCENT_OF_CUBE_TOTAL"].
			measureMap.put(percentTotalOption.name(), rs.getDouble(condition.getAttribute()));					
		}
	}
	
	/*
	 * This method will populate the dimension instance count (for the complete cube) in the measure total map.
	 * It should be called with a percentTotalOption of PERCENT_OF_DRILL_POINT if the Dimension Instance Count values need to be calculated for
	 * the drillpoint represented by the dimension context filters. Otherwise it should be called with percentTotalOption set to PERCENT_OF_CUBE_TOTAL.
	 */
	private void populateDimensionInstanceCountTotal(AnalyticsRequest request,AnalyticConditionVO condition, 
			PercentTotalOptions percentTotalOption) throws SQLException {
		
		String countColumnName = getDimCountColumnName(condition);
		
		Map<String,Double> measureMap = this.measureTotalMap.get(countColumnName);

		// A total already stored for this column and option is reused, so repeated count
		// conditions on the same level and category query only once.
		if(measureMap != null){
			if(measureMap.containsKey(percentTotalOption.name()))
				return; // Nothing to do
		}
		else{
			measureMap = new HashMap<String,Double>();
			this.measureTotalMap.put(countColumnName, measureMap);
		}

		Statement stmt = this.getConnection().createStatement();
		ClauseBuilder select = new ClauseBuilder("SELECT");
		ClauseBuilder from = new ClauseBuilder("FROM");
		ClauseBuilder where = new ClauseBuilder("WHERE");

		// Counts distinct nodes at the condition's level in the flattened category table, aliased
		// to the key column name so it can be read back by name.
		select.addElement("COUNT( distinct HIER_LEVEL" + condition.getLevel() + "_NODE_ID) " + countColumnName);
		from.addElement("FACT_SPEND_TRANSACTION_MONTH");
		from.addElement("FLATTENED_"+condition.getCategoryForDimCountConditionAttribute());

		//process dimension filter clauses for DRILLPOINT option only
		if(percentTotalOption.equals(PercentTotalOptions.PERCENT_OF_DRILL_POINT) && request.getDimContextFilters() != null){
			for (DimensionFilter filter : request.getDimContextFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}

		if(request.getDimSessionFilters() != null){
			for (DimensionFilter filter : request.getDimSessionFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}

		if(request.getDimSecurityFilters() != null){
			for (DimensionFilter filter : request.getDimSecurityFilters()) {
				where.addElement("fact_spend_transaction_month." + filter.getDimension() +"_id  IN ( " + filter.getCommaSeperatedNodeIdsValue() + " )");	
			}
		}			

		where.addElement("FLATTENED_"+condition.getCategoryForDimCountConditionAttribute()+".node_id = fact_spend_transaction_month."+condition.getCategoryForDimCountConditionAttribute()+"_ID");
		// The join condition is always added above, so WHERE is appended unconditionally here.
		StringBuilder sql = new StringBuilder(getSqlComment());
		sql.append(select.buildClause(","));
		sql.append(from.buildClause(","));
		sql.append(where.buildClause("AND"));
		log.info("getCutOffLimitForDimCount query '" + sql.toString() + "'");
		ResultSet rs = stmt.executeQuery(sql.toString());
		rs.next();
		measureMap.put(percentTotalOption.name(), rs.getDouble(countColumnName));				
	}

	/**
	 * Example: level 2 with category C gives "L2_C_COUNT", and level -1 gives "LEAF_C_COUNT";
	 * getBaseQuery builds the same names inline, so both must change together.
	 */
	private String getDimCountColumnName(AnalyticConditionVO condition){
		if(!condition.getType().equals("DIMENSION_COUNT"))
			throw new IllegalArgumentException("Unsupported condition type. This method should be called only" +
					" with condition of type dimension_count");

		if(condition.getLevel() == -1)
			return "LEAF_"+condition.getCategoryForDimCountConditionAttribute() + "_COUNT";
		else
			return "L"+condition.getLevel()+"_"+condition.getCategoryForDimCountConditionAttribute() + "_COUNT";
	}
	
	@Override
	protected void generate() throws ZPortException {
		PreparedStatement insertStmt = null;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			// Order matters: the table needs the builder from initialize, and the insert's
			// placeholder count needs the table.
			initialize();
			createReportTable();
			stmt = getConnection().createStatement();			
			insertStmt = getConnection().prepareStatement(getInsertQuery());

			// Levels run from 1 through getLevels inclusive, each query's rows appended to the
			// same table.
			for (int i = 1; i <= this.getBaseDimension().getLevels(); i++) {
				rs = stmt.executeQuery(getBaseQuery(i));
				this.processRowAndInsert(rs, insertStmt);
			}
			
			//build calculated measures
			if(!getRequest().getCalculatedMeasures().isEmpty()){
				// Calculated measures are built only after every level's rows have been inserted.
				new CalculatedMeasureBuilder(getRequest()).generate();
			}
		} catch (SQLException e) {
			log.info("SQLException while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		}	catch (Exception e) {
			// A ZPortException thrown by initialize is also caught here and rewrapped as
			// GENERIC_EXCEPTION.
			log.info("Exception while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION,
					e);
		} finally {
			ZPortDBUtil.closeStatement(insertStmt);		
			ZPortDBUtil.closeStatement(stmt);
			// Runs on success and on failure, after both statements have been closed.
			this.cleanupBeforeExit();
		}
	}

	protected void processRowAndInsert(ResultSet rs, PreparedStatement insertStmt) throws SQLException, ZPortException{
		//insert into reporting table
		ResultSetMetaData rsmd = rs.getMetaData();
		// rs.next() is evaluated first, so the handler sees only real rows; the first false from
		// processRow stops the level and skips its remaining rows.
		while(rs.next() && rowHandler.processRow(rs)){
			this.insertRow(insertStmt,rs,rsmd);
		}
		// The reset happens after every level, so handler state does not carry into the next
		// level's query.
		rowHandler.reset();
	}

	protected void insertRow(PreparedStatement ps,ResultSet rs,ResultSetMetaData rsmd) throws SQLException{
		// Columns are copied by position, which assumes every level's query has the same column
		// list as the level-1 query used to create the table.
		for (int i = 0; i < rsmd.getColumnCount(); i++) {
			String fullNm = "";
			// The name column is filled with the hierarchy path found through the row's matching
			// _ID column instead of the selected value.
			if (rsmd.getColumnLabel(i + 1).equals(this.getBaseDimension().getName() + "_NAME")){
				fullNm = this.getHierarchy(rs.getInt(this.getBaseDimension().getName() + "_ID"));
				ps.setObject(i + 1, fullNm);
			} else
				ps.setObject(i + 1, rs.getObject(i + 1));
		}
		ps.execute();
	}
	
	/**
	 * Walks parents from the given node and joins the names top-down. Example: node 7 (level 3)
	 * has parent 4 (level 2), whose parent is 1 (level 1, parent 0); the list becomes [n7, n4, n1]
	 * and the result is "n1 > n4 > n7".
	 */
	private String getHierarchy(int nodeID) throws SQLException{
		StringBuilder fullName = new StringBuilder();
		List<String> list = new ArrayList<String>();
		ResultSet rs;
		int i=0;
		int tempNodeID = nodeID;
		
		// walk up the parent chain until the top level node is reached
		while(true){
			pStmt.setInt(1, tempNodeID);
			rs = pStmt.executeQuery();
				if(rs.next()){
					int parentID = rs.getInt("parent_node_id");

					// A parent of 0 at a level above 0 marks the top, so the walk ends there. A
					// level-0 node is added to the list, and the lookup then continues with id 0.
					if(parentID == 0 && rs.getInt("level_num") >0){ // looping is stopped here in case of level 0, for a level1 facts
						list.add(i,rs.getString("full_nm"));
						i++;
						//concatenate full names
						for (int j = list.size()-1; j >=0; j--) {
							fullName.append(list.get(j));
							if(j>0)
								fullName.append(" > ");
						}						
						return fullName.toString();
					}
					else{					
						list.add(i,rs.getString("full_nm"));
						tempNodeID= parentID;
					}			
					// i tracks the list size, so add(i, ...) always appends.
					i++;			
				}
				else
					break;
		}
		//concatenate full names collected so far
		for (int j = list.size()-1; j >=0; j--) {
			fullName.append(list.get(j));
			if(j>0)
				fullName.append(" > ");
		}
		return fullName.toString();
	}

	/**
	 * Only the first cumulative condition counts; later ones are ignored for the cutoff and the
	 * sort.
	 */
	private AnalyticConditionVO getCumulativeMeasureCondition() {
		for (AnalyticConditionVO condition : this.getRequest().getAnalyticConditions()) {
			if(condition.isCumulative()){
				return condition;
			}
		}
		return null;
	}
	
	protected String getReportTableName() {
		return "analytics_"+ getRequest().getReportType() + "_"+ getRequest().getId();
	}

	protected void createReportTable() throws SQLException{
		Statement stmt = getConnection().createStatement();
		try {
		String sql = getSqlComment() +" create table " + getReportTableName()
		+ " DEFAULT CHARSET=utf8 as " + getBaseQuery(1) + " limit 0";
		// The drop runs first, so a rerun for the same report type and id replaces the earlier
		// table.
		stmt.execute(getSqlComment() +"drop table if exists "
				+ getReportTableName());
		stmt.execute(sql);
		// The name column is widened to VARCHAR(1000) because the stored hierarchy path is longer
		// than a single node's name.
		stmt.execute(getSqlComment() +" alter table " + getReportTableName() + " change "
				+ this.getBaseDimension().getName() + "_NAME" + " " + this.getBaseDimension().getName()
				+ "_NAME VARCHAR(1000) NULL");
		log.info("Table created :" + sql);
		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	private String getInsertQuery() throws SQLException{
		Statement stmt = getConnection().createStatement();
		try {
		String sql = getSqlComment() +" select * from " + getReportTableName();
		// This query is run only for its metadata; one placeholder is emitted per column, e.g.
		// three columns give "values (?,?,?)".
		ResultSet rs = stmt.executeQuery(sql);
		StringBuilder result = new StringBuilder(getSqlComment() +
				" insert into ");
		result.append(getReportTableName()).append(" values (");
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
		} finally {
			ZPortDBUtil.closeStatement(stmt);
		}
	}

	protected String getBaseQuery(int level) {
		// A cumulative condition adds a sort on its measure or count column, so rows arrive in the
		// order given by getSortOrderForCumulativeCondition.
		StringBuilder query = new StringBuilder(getSqlComment()).append( " "+builder.getQuery(level));
		AnalyticConditionVO condition = this.getCumulativeMeasureCondition();
		if(condition != null){
			query.append(" order by ");
			if (condition.getType().equals("DIMENSION_COUNT")){
				if(condition.getLevel() == -1)
					query.append("LEAF_"+condition.getCategoryForDimCountConditionAttribute() + "_COUNT");
				else
					query.append("L"+condition.getLevel()+"_"+condition.getCategoryForDimCountConditionAttribute() + "_COUNT");
			} else {
				query.append(condition.getAttribute());
			}
			query.append(getSortOrderForCumulativeCondition(condition));
		}		
		log.info("getBaseQuery() : '" + query.toString() + "'");
		return query.toString();
	}

	protected String getSortOrderForCumulativeCondition(AnalyticConditionVO condition) {
		// The default is descending, which puts the largest values first; subclasses may override
		// it.
		return " desc";
	}	
	
	@Override
	protected void cleanUp() {
		// Closes the node lookup statement prepared in initialize.
		ZPortDBUtil.closeStatement(pStmt);	
	}
}
