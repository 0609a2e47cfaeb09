/*
 * Fills the calculated and hybrid measure columns of a trend report table. generate alters the
 * table, reads the requested base dimension nodes with their levels, maps each node to the leaf
 * nodes beneath it, and then reads the fact rows for all those leaves per datapoint. Hybrid values
 * are worked out per leaf row, and base and hybrid values are then summed over each node's leaves
 * per datapoint. Other calculated measures are evaluated on the base sums, using cube or
 * drillpoint totals for percentage measures, and calculated-in-calculated measures are evaluated
 * last from all of these. Results go back through a batched update keyed by node id and datapoint,
 * and the instance collections must be filled in that order after generate has created
 * queryBuilder.
 */
package com.melnenix.zport.analytics.trend;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.zport.analytics.AnalyticsReportBase;
import com.melnenix.zport.analytics.parser.ExpressionParser;
import com.melnenix.zport.analytics.request.AnalyticsRequest;
import com.melnenix.zport.analytics.request.Dimension;
import com.melnenix.zport.analytics.request.MeasureInfo;
import com.melnenix.zport.analytics.request.TrendAnalyticCondition;
import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.common.util.ZPortDBUtil;
import com.melnenix.zport.common.util.ZPortErrorCodes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Works on one report table and one trend condition per instance, and keeps per-run state in its
 * fields, so each instance serves a single generate call.
 */
public class CalculatedMeasureBuilderForTrendReport extends AnalyticsReportBase {

	protected static final Logger log = Logger.getLogger(CalculatedMeasureBuilderForTrendReport.class);	

	private TrendAnalyticCondition trendAnalyticCondition = null;
	String reportTableName;	

	/**
	 * Parent node id to the leaf ids under it; MultiValueMap.put appends, so get returns every
	 * leaf collected for that parent.
	 */
	private MultiMap baseDimensionLeafNodesMap = new MultiValueMap(); 
	/**
	 * Kept in query order; it drives the outer loop of updateCalulatedMeasures, and an empty list
	 * makes generate stop before any leaf or fact query.
	 */
	List<Integer> baseDimensionNodes = new ArrayList<Integer>(); //Store the range of base dimension node IDs
	/**
	 * Level number to the requested node ids at that level, so leaf lookups can run as one query
	 * per level.
	 */
	MultiMap baseDimensionNodeLevelMap = new MultiValueMap();		
	/**
	 * Flat list of every leaf id read for any requested node; it builds the fact query's id list
	 * and decides which leaves get zero-filled datapoints.
	 */
	List<Integer> baseDimensionLeafNodes = new ArrayList<Integer>();
	
	private ExpressionParser expressionParser= ExpressionParser.getInstance();
	/**
	 * Stays null until generate builds it, and every query method here reads from it, so none of
	 * them may run earlier.
	 */
	private TrendQueryBuilder queryBuilder = null;

	/**
	 * Taken in the constructor, so the time logged at the end covers the whole run, including
	 * table alteration and all queries.
	 */
	private long startTime;

	private List<MeasureInfo> baseMeasures = new ArrayList<MeasureInfo>();
	/**
	 * Holds every calculated measure in request order; this order fixes the parameter order of the
	 * final update statement.
	 */
	private List<MeasureInfo> allCalculatedMeasures = new ArrayList<MeasureInfo>();
	private List<MeasureInfo> hybridMeasures = new ArrayList<MeasureInfo>();
	/**
	 * Holds only measures flagged as calculated-in-calculated and not hybrid; the constructor's
	 * else branch keeps hybrids out of it.
	 */
	private List<MeasureInfo> calculatedInCalculatedMeasures = new ArrayList<MeasureInfo>();

	public CalculatedMeasureBuilderForTrendReport(AnalyticsRequest request, String reportTableName, TrendAnalyticCondition trendAnalyticCondition) throws ZPortException {
		super(request);
		this.reportTableName = reportTableName;
		this.trendAnalyticCondition = trendAnalyticCondition;
		this.startTime = System.currentTimeMillis();
		this.baseMeasures.addAll(request.getBaseMeasures());

		for (MeasureInfo calculatedMeasure : request.getCalculatedMeasures()) {
			this.allCalculatedMeasures.add(calculatedMeasure);

			// Hybrid takes precedence: a measure flagged both hybrid and calculated-in-calculated
			// goes only to hybridMeasures, so it is summed over leaves rather than evaluated in
			// the second pass.
			if (calculatedMeasure.isHybridMeasure()) {
				this.hybridMeasures.add(calculatedMeasure);
			} else {
				if (calculatedMeasure.isCalInCalMeasure()) {
					this.calculatedInCalculatedMeasures.add(calculatedMeasure);
				}
			}
		}	    
	}	

	//generate trend reports data
	@Override
	public void generate() throws ZPortException {				
		// Built here and not in the constructor; it receives the first base dimension, the measure
		// lists and the request's session, security and context filters, and it supplies every SQL
		// string used later.
		queryBuilder = new TrendQueryBuilder(getBaseDimension(),trendAnalyticCondition,baseMeasures,allCalculatedMeasures,
				getRequest().getDimSessionFilters(),getRequest().getDimSecurityFilters(), getRequest().getDimContextFilters(), getSqlComment(), reportTableName);

		try {			
			// The table is altered before any node, leaf or fact query runs, and so well before
			// the final update writes the calculated measure values.
			alterTrendReportForCalculatedMeasures();
			populateBaseDimensionNodes(); 		

			// With no requested nodes nothing is computed or updated; the finally block still runs
			// cleanupBeforeExit.
			if (baseDimensionNodes.size() == 0) {
				return;
			}
			populateBaseDimensionLeafNodes();

			// Update the calculated and hybrid measures for all the base dimension leaf nodes.
			updateCalulatedMeasures();
		} catch (SQLException e) {
			// SQL failures are wrapped with the SQL error code; any other failure, such as one
			// from expression evaluation, falls to the generic branch below.
			log.error("SQLException while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.SQL_EXCEPTION, e);
		} catch (Exception e) {
			log.error("Exception while executing dimension report query ", e);
			throw new ZPortException(ZPortErrorCodes.GENERIC_EXCEPTION, e);
		}finally {
			// Runs on success, on the early return and after either wrapped exception.
			cleanupBeforeExit();
		}						
	}

	private void alterTrendReportForCalculatedMeasures() throws SQLException {
		// The statement is closed right after execute; if execute throws, the close is skipped and
		// the exception goes to generate.
		Statement stmt = getConnection().createStatement();
		String query = queryBuilder.getAlterTrendReportForCalculatedQuery();				
		log.info("Alter trend table for calculated measures SQL :"+query);		
		stmt.execute(query.toString());
		ZPortDBUtil.closeStatement(stmt);
	}

	private Dimension getBaseDimension() {
		// Only the first base dimension is used, for both the column names and the level count.
		return getRequest().getBaseDimensions().get(0);
	}

	//Method to check if we have percentage and total calculated measure
	private boolean hasPercentageTotalCalculatedMeasure() {
		// Decides whether updateCalulatedMeasures must fetch the top-of-cube totals.
		for (MeasureInfo measureInfo : allCalculatedMeasures) {
			if (measureInfo.isPercentageOfTotalMeasure()) {
				return true;
			}
		}
		return false;
	}

	//Method to check if we have percentage and drillpoint calculated measure
	private boolean hasPercentageDrillpointCalculatedMeasure() {
		// Decides whether updateCalulatedMeasures must fetch the per-datapoint drillpoint totals.
		for (MeasureInfo measureInfo : allCalculatedMeasures) {
			if (measureInfo.isPercentageOfDrillpointMeasure()) {
				return true;
			}
		}
		return false;
	}

	private void populateBaseDimensionNodes() throws SQLException {
		String baseDimensionNodesSelectQuery = queryBuilder.getBaseDimensionNodesQuery();		
		log.info("baseDimensionNodesSelectQuery: "+baseDimensionNodesSelectQuery);
		Statement stmt = getConnection().createStatement();
		ResultSet rs = stmt.executeQuery(baseDimensionNodesSelectQuery);
		// The id column is named after the dimension; a dimension named region would be read from
		// column region_id.
		String baseDimensionNodeId = getBaseDimension().getName()+"_id";
		while (rs.next()) {			
			baseDimensionNodes.add(rs.getInt(baseDimensionNodeId));
			// The same id goes both to the flat list and under its level, so a node returned twice
			// would appear twice in each.
			baseDimensionNodeLevelMap.put(rs.getInt("level_num"), rs.getInt(baseDimensionNodeId));
		}
		ZPortDBUtil.closeResultSet(rs);
		ZPortDBUtil.closeStatement(stmt);
	}	

	//Populate all leaf nodes of base dimension
	private void populateBaseDimensionLeafNodes() throws SQLException {		
		// Levels run from 1 to the dimension's level count; a level with no requested node returns
		// null from the map and is skipped with no query.
		for(int level=1; level<=getBaseDimension().getLevels(); level++){

			List<Integer> currentLevelBaseNodes = (List)baseDimensionNodeLevelMap.get(level);

			if(currentLevelBaseNodes != null){				
				// The level's node ids become a comma list for the builder, for example nodes 4
				// and 9 give "4,9".
				String baseNodes = StringUtils.join(currentLevelBaseNodes, ",");
				String leafNodesSQLForLevel = queryBuilder.getBaseDimensionLeafNodesQueryForLevel(baseNodes, level);
				log.info("leafNodesSQLForLevel "+level+": "+leafNodesSQLForLevel);			

				// Each leaf row names its ancestor at the current level in this column, for
				// example level 2 reads hier_level2_node_id.
				String parentNode = "hier_level"+level+"_node_id";

				Statement stmt = getConnection().createStatement();
				ResultSet rs = stmt.executeQuery(leafNodesSQLForLevel);				
				while (rs.next()) {				
					// Leaves are appended once per result row, and a leaf found under requested
					// nodes at several levels is appended for each of them.
					baseDimensionLeafNodes.add(rs.getInt("node_id"));				

					// map parent with all the leaves under it
					baseDimensionLeafNodesMap.put(rs.getInt(parentNode), rs.getInt("node_id"));				
				}
				ZPortDBUtil.closeResultSet(rs);
				ZPortDBUtil.closeStatement(stmt);
			}	    	
		}	    
		log.info("Done fetching of leaf nodes of base dimension nodes.");
	}

	private String getCommaSeparatedBaseDimensionLeafNodes() throws SQLException {	
		// Same comma form as in populateBaseDimensionLeafNodes, covering every leaf of every
		// requested node for the single fact query.
		return StringUtils.join(baseDimensionLeafNodes, ",");
	}

	private Map<String,Double> getTopOfTheCubeTotal() throws SQLException{
		Map<String,Double> topOfTheCubeSum = new HashMap<String, Double>(); 

		String query = queryBuilder.getTopOfTheCubeQuery();
		log.info("TopOfTheCubeQuery: "+query);

		Statement stmt = getConnection().createStatement();
		ResultSet rs = stmt.executeQuery(query);		

		while (rs.next()) {			
			for(MeasureInfo baseMeasure : baseMeasures){
				// Keys use getMeasureName while the column is read by getName; if the query
				// returns several rows, the last row's values stay.
				topOfTheCubeSum.put(baseMeasure.getMeasureName(), rs.getDouble(baseMeasure.getName()));
			}
		}
		ZPortDBUtil.closeResultSet(rs);
		ZPortDBUtil.closeStatement(stmt);
		return topOfTheCubeSum;
	}

	private Map<Integer,Map<String,Double>> getCubeDrillpointTop() throws SQLException {
		// Every datapoint is first set to 0.0 for each base measure, so a datapoint absent from
		// the query result still has a map, and the per-datapoint lookup in
		// processDefaultCalculatedMeasures never gets null.
		Map<Integer, Map<String,Double>> cubeDrillpointTop = new HashMap<Integer, Map<String,Double>>();

		// Initialise it with 0 for all the datapoints
		for(Integer datapoint : trendAnalyticCondition.getDatapoints()){
			Map<String, Double> measureValues = new HashMap<String, Double>();
			for(MeasureInfo baseMeasure : baseMeasures){
				measureValues.put(baseMeasure.getMeasureName(), 0.0);
			}
			cubeDrillpointTop.put(datapoint, measureValues);
		}

		String query = queryBuilder.getCubeDrillpointQuery();
		log.info("CubeDrillpointQuery: "+query);
		Statement stmt = getConnection().createStatement();
		ResultSet rs = stmt.executeQuery(query);

		while (rs.next()) {
			Integer datapoint = rs.getInt("datapoint");
			Map<String, Double> measureValues = new HashMap<String, Double>();
			for(MeasureInfo baseMeasure : baseMeasures){
				measureValues.put(baseMeasure.getMeasureName(), rs.getDouble(baseMeasure.getName()));
			}
			// A result row replaces the zero map for its datapoint as a whole.
			cubeDrillpointTop.put(datapoint, measureValues);
		}	

		ZPortDBUtil.closeResultSet(rs);
		ZPortDBUtil.closeStatement(stmt);
		return cubeDrillpointTop;
	}

	private void prepopulateFSTMData(MultiMap nodeDimtimeMeasureValues) throws SQLException {
		// Gives every leaf a zero value for each default measure at each datapoint, so leaves or
		// datapoints with no fact rows still add zero to the node sums.
		for(Integer baseDimensionLeafNodeId : baseDimensionLeafNodes){
			Map<Integer,Map<String,Double>> datapointMeasureMap = new HashMap<Integer, Map<String,Double>>();
			for(Integer datapoint : trendAnalyticCondition.getDatapoints()){
				Map<String, Double> measureValues = new HashMap<String, Double>();
				for(MeasureInfo measure : getRequest().getDefaultMeasures()){
					measureValues.put(measure.getMeasureName(),0.0);
				}
				datapointMeasureMap.put(datapoint, measureValues);
				// The same datapoint map is appended once per datapoint; getDimtimeLeafMapFromList
				// later merges these copies into one map.
				nodeDimtimeMeasureValues.put(baseDimensionLeafNodeId, datapointMeasureMap);
			}
		}
	}

	//Get all the leaf node data from FSTM For Base Measures
	private MultiMap getFactLeafMeasureValues() throws SQLException {						

		MultiMap nodeDimtimeMeasureValues = new MultiValueMap();
		// Zero entries go in before the fact rows, so in each leaf's list the real rows come after
		// them and win when the list is merged.
		prepopulateFSTMData(nodeDimtimeMeasureValues);			

		Statement stmt = getConnection().createStatement();
		String query = queryBuilder.getFSTMQuery(getCommaSeparatedBaseDimensionLeafNodes());
		log.info("FSTM query: "+query);
		ResultSet rs = stmt.executeQuery(query);		

		while (rs.next()) {		
			Map<String, Double> measureData = new HashMap<String, Double>();
			Map<Integer,Map<String,Double>> datapointMeasureMap = new HashMap<Integer, Map<String,Double>>();
			// Node id and datapoint come from the dimension's id column and the datapoint column
			// of each fact row.
			Integer nodeId = rs.getInt(getBaseDimension().getName()+"_id");
			Integer datapoint = rs.getInt("datapoint");		

			//Base Measures
			for(MeasureInfo measure : baseMeasures){
				measureData.put(measure.getMeasureName(), rs.getDouble(measure.getName()));
			}

			// Parse the hybrid measure formula and calculate the value using the base measure values
			for(MeasureInfo hybridMeasure : hybridMeasures){
				// Each hybrid is evaluated on this leaf row's base values and on any hybrid
				// computed earlier in the list, since each result is put into measureData before
				// the next formula runs.
				measureData.put(hybridMeasure.getMeasureName(), expressionParser.evaluate(hybridMeasure.getFormula(), measureData));
			}

			datapointMeasureMap.put(datapoint, measureData);
			// Each fact row adds a one-entry map for its datapoint to the leaf's list in the
			// multimap.
			nodeDimtimeMeasureValues.put(nodeId, datapointMeasureMap);
		}
		log.info("Done parsing all FSTM data from the DB.");
		ZPortDBUtil.closeResultSet(rs);
		ZPortDBUtil.closeStatement(stmt);
		return nodeDimtimeMeasureValues;
	}

	private Map<String,Double> getCalculatedMeasureValuesForDatapoint(Integer datapoint, List<Map<String, Double>> dimensionLeafNodesMeasureMap, 
			Map<Integer, Map<String, Double>> cubeDrillPointTop, Map<String, Double> topOfTheCubeMeasure) throws SQLException {

		// Holds the masked values that are written to the table; allMeasuresMap holds the unmasked
		// ones used by the second pass.
		Map<String, Double> datapointMeasureValues = new HashMap<String, Double>();   
		// Retrieve the corresponding data for each dimension leaf node for the datapoint
		Map<String, Double> baseMeasuresMap = new HashMap<String, Double>();  
		Map<String, Double> allMeasuresMap = new HashMap<String, Double>(); 

		// Filling base measure
		for(MeasureInfo baseMeasure : baseMeasures){
			Double baseMeasureVal = 0.0;
			for(Map<String, Double> measureValuesForDatapoint : dimensionLeafNodesMeasureMap){	
				// Sums one measure across the node's leaves for this datapoint, for example leaf
				// values 10 and 5 give 15.
				baseMeasureVal += measureValuesForDatapoint.get(baseMeasure.getMeasureName());
			}
			baseMeasuresMap.put(baseMeasure.getMeasureName(), baseMeasureVal);			}
		allMeasuresMap.putAll(baseMeasuresMap);

		for(MeasureInfo calculatedMeasure : allCalculatedMeasures){
			// Calculated-in-calculated measures that are not hybrid are skipped here and handled
			// after every other value is known.
			if(calculatedMeasure.isCalInCalMeasure() && !calculatedMeasure.isHybridMeasure()){
				continue;
			}
			Double calculatedMeasureVal = 0.0;	
			// Get the total value of hybrid measure for all dimension leaf nodes for this datapoint.
			if(calculatedMeasure.isHybridMeasure()){
				for(Map<String, Double> measureValuesForDatapoint : dimensionLeafNodesMeasureMap){							
					// A hybrid's node value is the sum of its per-leaf values; per-leaf values of
					// 2 and 4 give 6, not the formula applied to the summed bases.
					calculatedMeasureVal += measureValuesForDatapoint.get(calculatedMeasure.getMeasureName());
				}
			}else{
				//process all other remaining default calculated measures 
				calculatedMeasureVal = processDefaultCalculatedMeasures(calculatedMeasure, datapoint, cubeDrillPointTop, topOfTheCubeMeasure,baseMeasuresMap);
			}					
			// The raw value is stored before masking, so second-pass formulas see the unmasked
			// infinite or NaN results.
			allMeasuresMap.put(calculatedMeasure.getMeasureName(), calculatedMeasureVal);		
			// Infinity and then NaN are converted by the shared handlers before the value is
			// stored for the table.
			calculatedMeasureVal = InfinityHandler.getInstance().marshal(calculatedMeasureVal);
			calculatedMeasureVal = NaNHandler.getInstance().marshal(calculatedMeasureVal);
			datapointMeasureValues.put(calculatedMeasure.getMeasureName(), calculatedMeasureVal);
		}		

		// Second pass: formulas see base sums and first-pass calculated values, but not other
		// calculated-in-calculated results, since those are never added to allMeasuresMap.
		for(MeasureInfo measureInfo : allCalculatedMeasures){
			if (measureInfo.isCalInCalMeasure() && !measureInfo.isHybridMeasure()) {
				// calculate this measure using ExpressionParser				
				Double calculatedMeasureVal = processDefaultCalculatedMeasure(measureInfo, allMeasuresMap);
				log.debug("measureInfo:"+measureInfo.getMeasureName()+": Measure Name and its values(all Measure Maap):"+allMeasuresMap);
				calculatedMeasureVal = InfinityHandler.getInstance().marshal(calculatedMeasureVal);
				calculatedMeasureVal = NaNHandler.getInstance().marshal(calculatedMeasureVal);
				datapointMeasureValues.put(measureInfo.getMeasureName(), calculatedMeasureVal);
			}
		}
		return datapointMeasureValues;
	}	

	//Update the calculated measures and hybrid measures fields, with the corresponding calculated and hybrid measures
	private void updateCalulatedMeasures() throws SQLException {
		// This map is used to store all the base/hybrid measures for all the leaf nodes of base dimension for all the datapoints of the fact table
		// Structure is: (BaseDimensionLeafNodeId: (Datapoint: Map(Measure name : Measure value)))
		MultiMap leafNodeDimtimeMeasureValues = getFactLeafMeasureValues();

		// This map is used to contain the updated calculated measures.
		//  Structure is: (BaseDimensionNodeId: (Datapoint: Map(Measure name : Measure value <Calculated measure values>)))
		MultiMap finalMeasureValues = new MultiValueMap();

		// If percentage of drillpoint measures are present, get the required values for cube/drillpoint top
		Map<Integer, Map<String, Double>> cubeDrillPointTop = null;
		// Extra totals are fetched only when a matching percentage measure exists; otherwise the
		// map stays null, and only percentage measures read it.
		if (hasPercentageDrillpointCalculatedMeasure()) {
			cubeDrillPointTop = getCubeDrillpointTop();
		}

		// If percentage of total measures are present, get the required values for Top of cube
		Map<String, Double> topOfTheCubeMeasure = null;
		if (hasPercentageTotalCalculatedMeasure()) {
			topOfTheCubeMeasure = getTopOfTheCubeTotal();
		}
		log.info("Starting calculation of base/hybrid measures for all base dimension leaf nodes.");

		// Parse for each dimension node in the analytics filter
		for(Integer baseDimensionNodeId : baseDimensionNodes){
			// Collect the measure values of all leaf nodes under the baseDimensionNode, grouped by datapoint
			MultiMap dimensionLeafNodeMeasureMap = new MultiValueMap();	

			// A requested node with no leaf mapping gets no rows at all and is skipped with a
			// warning.
			if (!baseDimensionLeafNodesMap.containsKey(baseDimensionNodeId)) {
				log.warn("\n\nDataset not in the standard format - Found no leaf node or self reference for node "+baseDimensionNodeId);
				continue;
			}

			// Builds a multimap from datapoint to the value maps of every leaf under this node.
			for (Integer baseDimensionleafNodeId : (List<Integer>)baseDimensionLeafNodesMap.get(baseDimensionNodeId)) {				
				List<Map<Integer, Map<String, Double>>> dimtimeLeafMeasureValuesLst = (List)leafNodeDimtimeMeasureValues.get(baseDimensionleafNodeId);					
				// Leaves from the leaf queries were zero-filled by prepopulateFSTMData, so this
				// skip covers only ids without any such entry.
				if(dimtimeLeafMeasureValuesLst == null){
					continue; //no measure data in the FSTM table for this node
				}
				// Merges the leaf's one-entry maps in list order, so fact rows replace the zero
				// entries.
				Map<Integer, Map<String, Double>> baseDimensionLeafMeasureValuesMap = getDimtimeLeafMapFromList(dimtimeLeafMeasureValuesLst);
				for(Integer datapoint : trendAnalyticCondition.getDatapoints()){
					Map<String, Double> datapointMeasureValues = baseDimensionLeafMeasureValuesMap.get(datapoint);
					dimensionLeafNodeMeasureMap.put(datapoint, datapointMeasureValues);
				}
			}

			// Parse for each datapoint		
			for(Integer datapoint : trendAnalyticCondition.getDatapoints()){					
				// One value map per leaf under the node for this datapoint, which
				// getCalculatedMeasureValuesForDatapoint sums.
				List<Map<String, Double>> dimensionLeafNodesMeasureMap = (List)dimensionLeafNodeMeasureMap.get(datapoint);
				Map<String,Double> datapointMeasureValues = getCalculatedMeasureValuesForDatapoint(datapoint, dimensionLeafNodesMeasureMap, cubeDrillPointTop, topOfTheCubeMeasure);							
				Map<Integer, Map<String, Double>> currentDatapointM = new HashMap<Integer, Map<String, Double>>();
				currentDatapointM.put(datapoint, datapointMeasureValues);
				// Appends a one-entry map per datapoint, so each node ends with one list entry per
				// datapoint of the trend condition.
				finalMeasureValues.put(baseDimensionNodeId, currentDatapointM);				
			}
		}
		log.info("Finished calculation of calculated/hybrid measures for all the datapoints.");
		// All values are computed in memory before the first table update is sent.
		updateReportTableData(finalMeasureValues);
	}

	private void updateReportTableData(MultiMap finalMeasureValues) throws SQLException{
		log.info("Started updatation of trend report for calculated measures.");

		//Update trend report - Add the calculated measure data and hybrid measure data to the report table
		String calculatedMeasureUpdateQuery = queryBuilder.getCalculatedMeasureUpdateQuery();				
		log.info("calculatedMeasureUpdateQuery: "+calculatedMeasureUpdateQuery);
		// Placeholders must follow allCalculatedMeasures order, then node id, then datapoint,
		// matching the builder's update query.
		PreparedStatement stmtCalculatedMeasureUpdate= getConnection().prepareStatement(calculatedMeasureUpdateQuery);

		int batchCount = 0;
		Set<Integer> baseDimensionNodeIds = finalMeasureValues.keySet();
		for(Integer baseDimensionNodeId : baseDimensionNodeIds){
			int prepStmtIndex = 1;	
			List<Map<Integer, Map<String,Double>>> datapointMeasureValuesMap = (List)finalMeasureValues.get(baseDimensionNodeId);
			for(Map<Integer, Map<String,Double>> datapointMeasureValues : datapointMeasureValuesMap){
				Iterator<Map.Entry<Integer, Map<String, Double>>> dimtimeMeasureItr = datapointMeasureValues.entrySet().iterator();
				while(dimtimeMeasureItr.hasNext()){
					Map.Entry<Integer, Map<String, Double>> datapointMap = dimtimeMeasureItr.next();
					Integer datapoint = datapointMap.getKey();
					Map<String, Double> measureValues = datapointMap.getValue();
					//set the calculated and hybrid measures fields
					for(MeasureInfo calcMeasure : allCalculatedMeasures){
						// Each calculated measure fills the next parameter in list order; each
						// name must have a value in the map, since setDouble takes a primitive.
						stmtCalculatedMeasureUpdate.setDouble(prepStmtIndex++, measureValues.get(calcMeasure.getMeasureName())); 
					}

					stmtCalculatedMeasureUpdate.setInt(prepStmtIndex, baseDimensionNodeId); 
					prepStmtIndex++;

					stmtCalculatedMeasureUpdate.setInt(prepStmtIndex, datapoint); 
					stmtCalculatedMeasureUpdate.addBatch();

					// The index restarts at 1 for the next row added to the batch.
					prepStmtIndex = 1;
					batchCount++;
				}	
			}					

			// Checked after each node's rows are added; when the count is exactly 1000 the batch
			// is sent and the count reset.
			if(batchCount == 1000){
				stmtCalculatedMeasureUpdate.executeBatch();
				batchCount = 0;
			}
		}
		// Sends any rows left after the last node.
		if(batchCount > 0){
			stmtCalculatedMeasureUpdate.executeBatch();
		}
		log.info("Finished updatation of trend report for calculated/hybrid measures.");
		ZPortDBUtil.closeStatement(stmtCalculatedMeasureUpdate);

		long timeTaken = System.currentTimeMillis() - startTime;
		// Minutes and leftover seconds of the elapsed time, for example 125000 ms gives 2 minutes
		// and 125 - 120 = 5 seconds, "2min 5sec".
		String timeTakenStr = String.format("%dmin %dsec", 
				TimeUnit.MILLISECONDS.toMinutes(timeTaken),
				TimeUnit.MILLISECONDS.toSeconds(timeTaken) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTaken))
				);
		log.info("Total time taken for execution of the calculation of calculated/hybrid measures: " + timeTakenStr);
	}

	private Map<Integer, Map<String, Double>> getDimtimeLeafMapFromList(List<Map<Integer, Map<String, Double>>> dimtimeLeafMeasureValuesLst){
		// Merges the list into one datapoint map; when two entries share a datapoint, the later
		// entry replaces the earlier one.
		Map<Integer, Map<String, Double>> map = new HashMap<Integer, Map<String,Double>>();
		for(Map<Integer, Map<String, Double>> dimtimeLeaf: dimtimeLeafMeasureValuesLst){

			for(Integer dimtimeNodeId : dimtimeLeaf.keySet()){
				map.put(dimtimeNodeId, dimtimeLeaf.get(dimtimeNodeId));
			}
		}
		return map;
	}

	//Default measures - percentage of total, percentage of drillpoint and other formula based measures
	private Double processDefaultCalculatedMeasures(MeasureInfo measureInfo, Integer datapoint, Map<Integer, Map<String, Double>> drillTopCubeMeasure , Map<String, Double> topOfCubeMeasure, 
			Map<String, Double> reportRowData) throws SQLException {			
		// Percentage-of-total uses the single top-of-cube map, percentage-of-drillpoint uses the
		// datapoint's drillpoint totals, and any other measure is evaluated directly on the row
		// values.
		if(measureInfo.isPercentageOfTotalMeasure()){
			return processPercentageMeasure(measureInfo, reportRowData, topOfCubeMeasure);
		}else if(measureInfo.isPercentageOfDrillpointMeasure()){
			return processPercentageMeasure(measureInfo, reportRowData, drillTopCubeMeasure.get(datapoint));
		}else{
			return processDefaultCalculatedMeasure(measureInfo, reportRowData);
		}
	}	

	/* Process percentage of total and percentage of drillpoint measures */
	private Double processPercentageMeasure(MeasureInfo measureInfo, Map<String, Double> reportRowData, Map<String, Double> cubeMeasureData) {
		ExpressionParser parser = ExpressionParser.getInstance();
		// Evaluates the same formula on the node's row values and on the cube or drillpoint
		// totals.
		double rowValue = parser.evaluate(measureInfo.getFormula(), reportRowData);
		double cubeValue = parser.evaluate(measureInfo.getFormula(), cubeMeasureData);
		// Two infinite results give 0.0; other cases fall through, so a zero cube value gives
		// Infinity or NaN, which the caller masks.
		if (Double.isInfinite(rowValue) && Double.isInfinite(cubeValue)) {
			return 0.0;
		} else {
			// For example, a row value of 25 and a cube value of 200 give 25 * 100 / 200 = 12.5.
			return (rowValue * 100 / cubeValue);
		}
	}

	/* Process default calculated measures */
	private Double processDefaultCalculatedMeasure(MeasureInfo measureInfo, Map<String, Double> reportRowData) {
		// Evaluates the formula against whatever map is passed: base sums in the first pass, and
		// base plus first-pass values in the second.
		return ExpressionParser.getInstance().evaluate(measureInfo.getFormula(), reportRowData);	
	}


	/**
	 * The query methods in this class close their own statements and result sets after normal use,
	 * so this override passes no statement of its own.
	 */
	@Override
	protected void cleanUp() {
		ZPortDBUtil.closeStatement(null);		
	}	
}
