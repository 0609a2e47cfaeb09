/*
 * Builds a crosstab report request from the session's cube state and submits it to the reporting
 * engine queue, returning the engine's report id. dispatch builds the XML through
 * getRequestXMLUsingXStream, which loads dimension levels, turns row and column dimension names
 * into Dimension objects via getRowDimensions, adds session filters and measures from
 * getMeasuresList, then serializes the request. getRowDimensions relies on getSortAttribute for
 * ordering and on getMaxLevelOfExpandedNode for export depth. The constructor fixes the encoded
 * name, expiry and priority, and every later step reads them together with the ZSession.
 */
package com.dorsavik.expensemap.crosstab.util;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.SortAttribute;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.zport.ZPortException;
import com.melnenix.service.zport.impl.ZPortServiceImpl;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.crosstab.CrosstabRequestXmlMappingHelper;
import com.melnenix.viewer.crosstab.request.Constraints;
import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.DimensionRollupPreference;
import com.melnenix.viewer.crosstab.request.Filter;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.framework.exception.EmBusinessException;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.exception.ZPortConnectionException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.ChartCrossTabUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CrossTabRequestDispatcher {

	private static ClassLogger logger = ClassLogger.getInstance(CrossTabRequestDispatcher.class);
	/**
	 * Separate category used only for the step-by-step debug trace of request building.
	 */
	private static ClassLogger loggerCrossTab = ClassLogger.getInstance("com.dorsavik.expensemap.crosstab");
	private static final int CROSSTAB_DEFAULT_PRIORITY = 3;

	String ivCrossTabName; 
	int ivExpirationTime;
	int ivPriority;
	ZSession ivZSession;
	Vector<String> ivColumnDimensions;
	Vector<String> ivRowDimensions;
	/**
	 * Keyed by dimension name for the top-N limit and by dimension name plus "_level" for the
	 * level count; read only when overrideLevel is true.
	 */
	Map<String, Integer> userOverrideValuesMap;
	Set<MeasureMeta> selectedMeasures;
	boolean overrideLevel = false;

	public static final int DEFAULT_EXPIRY = 720;
	public static final String DEFAULT_PRIORITY = "30";

	private static final String CROSSTAB_REQUEST = "CrosstabRequest";

	public CrossTabRequestDispatcher(ZSession zs,String crossTabName,Vector<String> rowDimensions,Vector<String> columnDimensions,Map<String, Integer> userOverrideValuesMap,boolean overrideLevel,Set<MeasureMeta> selectedMeasures){
		ivCrossTabName = crossTabName;
		try{
			// The name is URL-encoded with the application encoding before it reaches the request;
			// an unsupported encoding surfaces as a system exception.
			ivCrossTabName=URLEncoder.encode(ivCrossTabName,ExpenseMapAppProperties.getEmAppEncoding());
		}catch(UnsupportedEncodingException e){
			throw new EmSystemException("errkey.encodingexception.10001","Encoding failed",e);
		}
		ivExpirationTime = ExpenseMapAppProperties.getCrosstabExpiryMinutes();
		try{
			// Configured values under 30 are raised, so a setting of 10 minutes becomes 30.
			if(ivExpirationTime<30){ // expiry is at least 30 minutes
				ivExpirationTime=30;
			}
		}catch(Exception ignore){
			ivExpirationTime=DEFAULT_EXPIRY;
		}
		ivPriority = CROSSTAB_DEFAULT_PRIORITY;
		ivZSession = zs;
		ivColumnDimensions = columnDimensions;
		ivRowDimensions = rowDimensions;
		this.userOverrideValuesMap = userOverrideValuesMap;
		this.overrideLevel = overrideLevel;
		this.selectedMeasures = selectedMeasures;
	}

	/**
	 * Dispatches the request 
	 * @return
	 * @throws EmBusinessException
	 */
	public String dispatch()throws EmBusinessException{
		try{
			// The XML is built before submission, so any failure while building it is caught
			// below, not by the engine; priority is always 3 here.
			String eriReportId = new ZPortServiceImpl().submitRequest(CROSSTAB_REQUEST, ivZSession.getDataSet().getTabulationReportingEngineUrl(), 
					ivZSession.getUser().getId(), ivPriority, ivExpirationTime, getRequestXMLUsingXStream());
			return eriReportId;
		}catch (ZPortException e) {
			// A QUEUE_NOT_EMPTY_ERROR becomes a business exception the user can act on by retrying
			// later; every other ZPort error becomes a connection exception.
			if(e.getErrorCode() == ZPortException.QUEUE_NOT_EMPTY_ERROR) { // queue full
				logger.info("submitReportRequest : Queue Not Empty! Please wait and submit analytic report request after some time.");
				throw new EmBusinessException("errkey.zport.queue.full.error",e);
			}else {
				logger.debug("submitReportRequest", "Internal error while creating Crosstab Report ");
				throw new ZPortConnectionException(e);
			}
		}catch(EmBusinessException e){
			throw e;
		}catch(Exception e){
			EmSystemException emx = new EmSystemException("errkey.chart.exception.10001",e.getMessage(),e);	
			throw emx;
		}
	}



	/**
	 * Converts the crosstab request to XML
	 * @return
	 * @throws Exception
	 */
	private String getRequestXMLUsingXStream() throws Exception {	
		loggerCrossTab.debug("getRequestXMLUsingXStream ", " Start");
		long beginTime = System.currentTimeMillis();
		//To populate all the dimension levels
		ViewerCube viewerCube = new ViewerCube(ivZSession);
		// The first row dimension is read unconditionally, so the row vector must not be empty.
		String testDimension =  ivRowDimensions.get(0);
		viewerCube.getNode(testDimension, 0, true, 1, 1, 1, false);		

		CrosstabRequest request = new CrosstabRequest();
		request.setName(ivCrossTabName);
		request.setOverrideMode(overrideLevel);
		request.setConnectionUrl(ivZSession.getDataSet().getTabulationReportingEngineJdbcUrl());
		// Uses the JVM default locale, not one taken from the session.
		request.setLocale(Locale.getDefault());		
		//Add the row dimensions
		for(Dimension d:getRowDimensions(ivRowDimensions)){
			request.addRowDimension(d);
			loggerCrossTab.debug("getRequestXMLUsingXStream ", " addRowDimension"+d.getName());
		}
		//Add the column dimensions
		for(Dimension d:getRowDimensions(ivColumnDimensions)){
			request.addColumnDimension(d);
			loggerCrossTab.debug("getRequestXMLUsingXStream ", " addColumnDimension"+d.getName());
		}
		//Add the filter dimensions
		HashMap<String,String> filterMap = ChartCrossTabUtil.getAllConstraints(ivZSession, isLegacyCrosstab());
		Constraints constraints = new Constraints();
		Filter filter = null;
		// One Filter per constrained dimension, with the node string taken as-is from the map.
		for(String dim:filterMap.keySet()){
			filter = new Filter(dim);
			filter.setNodes(filterMap.get(dim));
			constraints.addFilter(filter);
			loggerCrossTab.debug("getRequestXMLUsingXStream ", " addFilter"+filter.getDimName());
		}	
		request.setConstraints(constraints);
		//add all the measures
		request.setDefaultMeasures(getMeasuresList());
		loggerCrossTab.debug("getRequestXMLUsingXStream ", " time taken to execute :"+(System.currentTimeMillis()-beginTime));
		return CrosstabRequestXmlMappingHelper.getInstance().toXML(request);	
	}

	/**
	 * Gets the list of measures to be added to crosstab request
	 * @return
	 */
	private List<MeasureVO> getMeasuresList() {
		// Order of the result: every cube measure first, then selected hybrid measures, then
		// hybrid members of selected cal-in-cal formulas.
		List<MeasureMeta> measureMetas = ivZSession.getCubeMeta().getMeasureMetas(); 
		List<MeasureVO> measures = new ArrayList<MeasureVO>(measureMetas.size());
		for(MeasureMeta measureMeta: measureMetas){
			if(measureMeta.isCubeMeasure()){
				measures.add(populateMeasure(measureMeta));	
			}			
		}

		for(MeasureMeta selectedMeasure : selectedMeasures){
			if(selectedMeasure.isHybridMeasure()){
				measures.add(populateMeasure(selectedMeasure));
			}
			if(selectedMeasure.isCalInCalMeasure()){ // Cal in cal measre ... get the member measures
				// The stored formula is decoded before member measure names are pulled out of it;
				// each name must resolve through the cube meta.
				Set<String> measuresUsed = MeasureInfo.getMeasuresFromFormula(TableViewUtil.decode(selectedMeasure.getFormula()));
				for(String measure : measuresUsed){
					MeasureMeta measureMetaa = ivZSession.getCubeMeta().getMeasureByName(measure);
					// A member that is itself selected is skipped because the loop adds selected
					// hybrids on its own.
					if(measureMetaa.isHybridMeasure() && !selectedMeasures.contains(measureMetaa)) // To avoid duplicates
						measures.add(populateMeasure(measureMetaa));
				}
			}
		}
		return measures;
	}

	/**
	 * Copies the measure's descriptive fields into a new MeasureVO for the request.
	 */
	private MeasureVO populateMeasure(MeasureMeta measureMeta) {
		MeasureVO measure;
		measure = new MeasureVO();
		measure.setFieldName(measureMeta.getFieldName());
		measure.setName(measureMeta.getName());
		measure.setDisplayName(measureMeta.getDisplayName());
		measure.setCurrencySymbol(measureMeta.getCurrencySymbol());
		measure.setSignificantDigits(measureMeta.getSignificantDigits());
		measure.setFormula(measureMeta.getFormula());
		measure.setCalInCalMeasure(measureMeta.isCalInCalMeasure());
		measure.setRollupType(measureMeta.getRollupType());
		measure.setPercentageOfMeasure(measureMeta.getPercentageOfMeasure());
		return measure;
	}
	/**
	 * Method to create row dimensions object
	 * @param dimensions
	 * @return
	 */
	private List<Dimension> getRowDimensions(Vector<String> dimensions) {
		List<Dimension> dims = new ArrayList<Dimension>();
		String dimName;
		Dimension d;
		int i=0; // will be used in setting depth
		int limit=0;
		int levels=0;
		for(String dimension:dimensions){
			dimName = dimension;
			if("None".equalsIgnoreCase(dimName)){
				continue;
			}
			d = new Dimension();
			d.setName(dimName);
			d.setDepth(i++);
			TableView tv = ivZSession.getContextView().getTableView(dimension);
			// The dimension's level count caps the desired export depth computed below.
			d.setMaxLevel(tv.getDimension().getLevels());
			
			int desiredExpandLevel = 0;
			EMDimensionPreferences dimensionPreferences = tv.getDimensionPreferences();
			// Sort settings come from the grid sort if one is applied, otherwise from the
			// dimension preferences.
			SortAttribute sortAttribute = getSortAttribute(tv, dimensionPreferences);// bring the sort inf here

			//Set the column name and sort type
			d.setSortAttributeColumnName(sortAttribute.getSortColumnName());
			d.setSortByMeasure(sortAttribute.isMeasure());
			d.setSortDesc(!sortAttribute.isAscendingSort());

			// Both keys must be present for each dimension, since unboxing a missing Integer
			// throws; no rollup preference is attached in this branch.
			if(overrideLevel){ // Get data from override map
				//If override level is set the user manually changed the values in Total count and Levels 
				limit = userOverrideValuesMap.get(dimension);
				levels = userOverrideValuesMap.get(dimension+"_level");			
			}else{ //else get the limit counts from em-role pref if set else system settings
				limit = dimensionPreferences.getTopN();
				DimensionRollupPreference dp = new DimensionRollupPreference();
				// Worked example: expandLevels 1 gives default 2; with expandToLevel 0 desired is
				// 3, with expandToLevel 2 desired is also 3.
				int defaultExpandLevel = dimensionPreferences.getExpandLevels() + 1;
				if(tv.getExpandToLevel() == 0 ){ // if expand to level is not set use pref level
					desiredExpandLevel = defaultExpandLevel + 1;
				}
				else{
					desiredExpandLevel = tv.getExpandToLevel() + 1;
				}				

				// Continuing the example: if expanded nodes reach level 4, desired 3 is not beyond
				// it, so desired becomes 5; a dimension with maxLevel 4 then caps it at 4.
				if(tv.getExpandedList().size() > 0){ // if any nodes are expanded, at the export level expand to max level of that node
					int maxLevelForExpandedNodes = getMaxLevelOfExpandedNode(tv);
					if(desiredExpandLevel <= maxLevelForExpandedNodes){
						desiredExpandLevel = maxLevelForExpandedNodes + 1;
					}
				}
				if(desiredExpandLevel > d.getMaxLevel()){
					desiredExpandLevel = d.getMaxLevel();
				}
				levels = desiredExpandLevel;

				// The row offset is zero-based in the view and one-based in the rollup preference.
				dp.setBeginIndex(tv.getRowOffset() + 1);
				dp.setDefaultExpandLevel(defaultExpandLevel);
				dp.setDesiredExpandLevel(desiredExpandLevel); // This is the nuber of levels to export
				// The user's collapsed and expanded nodes and the traversal info are passed
				// through so the export follows the on-screen tree.
				dp.setUserCollapsedNodes(tv.getCollapsedList());
				dp.setUserExpandedNodes(tv.getExpandedList());
				dp.setNodeTraversalInfo(tv.getNodeTraversalInfo()); 
				d.setDimensionRollupPreference(dp);
			}

			//Set the top n & levels in dimension object
			d.setMaxNodesToDisplay(limit);
			d.setLevels(levels);
			dims.add(d);
		}
		return dims;
	}

	/**
	 * Asks the OLAP service for the deepest level among the view's expanded nodes; a CubeException
	 * is logged and rethrown as a system exception.
	 */
	private int getMaxLevelOfExpandedNode(TableView tv) {
		try {
			return CubeServiceProvider.getOlapService().getMaxLevelOfExpandedNode(ivZSession.getCubeMeta().getId(), 
					tv.getDimension().getName(),  tv.getExpandedList()) ;
		} catch (CubeException ce ) {
			EmSystemException err = new EmSystemException ("errkey.viewer.cube.exception.10001", "Error " + ce.getMessage(),
					ce);
			logger.error("getMaxLevelOfExpandedNode", err.getMessage(), err);					
			throw err;
		}
	}

	/**
	 * Preference sorting uses the column when one is set and otherwise the measure, which must
	 * then be non-null. A grid measure sort stores the measure name, so it is mapped to the field
	 * name; a grid column sort is returned as the same object.
	 */
	private SortAttribute getSortAttribute(TableView tv, EMDimensionPreferences dimPrefs) {
		SortAttribute sortAttribute = new SortAttribute();
		if(tv.getSortAttribute() == null) { // If grid sort not applied.
			ColumnMeta sortMeColumn = dimPrefs.getSortByColumn();
			MeasureMeta sortMeMeasure = dimPrefs.getSortByMeasure();
			boolean sortDescending = dimPrefs.isSortDescending();
			if(sortMeColumn != null) {
				sortAttribute.setMeasure(false);
				sortAttribute.setSortColumnName(sortMeColumn.getName());
			}else {
				sortAttribute.setMeasure(true);
				sortAttribute.setSortColumnName(sortMeMeasure.getFieldName());
			}
			sortAttribute.setAscendingSort(!sortDescending);
		}else {
			SortAttribute origSortAttr = tv.getSortAttribute();
			if(origSortAttr.isMeasure()) {
				sortAttribute.setMeasure(true);
				MeasureMeta m = ivZSession.getCubeMeta().getMeasureByName(origSortAttr.getSortColumnName());
				sortAttribute.setSortColumnName(m.getFieldName());
				sortAttribute.setAscendingSort(origSortAttr.isAscendingSort());
			}else {
				sortAttribute = origSortAttr;					
			}
		}	
		return sortAttribute;
	}

	private boolean isLegacyCrosstab() {
		// Sizes count raw entries, including any "None" entries skipped when building dimensions.
		if(ivColumnDimensions.size() <= 2 && ivRowDimensions.size() <= 2){
			return true;
		}
		return false;
	}
}
