/*
 * Imports analytic report definitions from an XML document and turns each one into a submitted,
 * stored report for the given user and dataset. For each Analytic element, createAnalyticRequest
 * fills an AnalyticsRequest from the header, the conditions, the optional trend and top-n
 * conditions and three kinds of dimension filter. createAnalyticReport then removes any same-named
 * report, sends the request to the reporting engine and stores the header, conditions, filters and
 * a submitted Analytic record. Filter members are named in the XML by full name and level, and are
 * turned into cube node ids by querying the dimension's detail table.
 */
package com.melnenix.viewer.util.importutil;

import com.melnenix.analytics.common.exceptions.AnalyticsBusinessException;
import com.melnenix.analytics.common.exceptions.DataAccessException;
import com.melnenix.analytics.common.util.AnalyticUtil;
import com.melnenix.analytics.common.util.AnalyticUtility;
import com.melnenix.analytics.common.valueobjects.AnalyticReportHeaderVO;
import com.melnenix.analytics.common.valueobjects.AnalyticsRequest;
import com.melnenix.analytics.common.valueobjects.DimensionFilter;
import com.melnenix.analytics.common.valueobjects.DimensionVO;
import com.melnenix.analytics.model.dao.CubeDAO;
import com.melnenix.analytics.model.dao.CubeDAOFactory;
import com.melnenix.analytics.model.dao.SavServicesDAO;
import com.melnenix.analytics.model.dao.SavServicesDAOImpl;
import com.melnenix.analytics.model.helpers.AnalyticRequestDispatcher;
import com.melnenix.analytics.service.AnalyticsServiceFactory;
import com.melnenix.config.util.XMLReader;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.DimensionNodeLeafDetail;
import com.melnenix.service.dbaccess.DataAccessService;
import com.melnenix.service.dbaccess.DataAccessServiceFactory;
import com.melnenix.viewer.reports.TopnReportMeta;
import com.melnenix.viewer.reports.logic.TopnReportsLogic;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.expensemap.analytic.Analytic;
import com.dorsavik.expensemap.analytic.AnalyticCondition;
import com.dorsavik.expensemap.analytic.AnalyticFilter;
import com.dorsavik.expensemap.analytic.AnalyticMaster;
import com.dorsavik.expensemap.analytic.ConditionType;
import com.dorsavik.expensemap.analytic.DimensionFilterType;
import com.dorsavik.expensemap.analytic.ReportStatus;
import com.dorsavik.expensemap.analytic.ReportType;
import com.dorsavik.expensemap.analytic.TopnAnalyticCondition;
import com.dorsavik.expensemap.analytic.TrendAnalyticCondition;
import com.dorsavik.expensemap.analytic.impl.AnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TopnAnalyticConditionImpl;
import com.dorsavik.expensemap.analytic.impl.TrendAnalyticConditionImpl;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.Model3Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AnalyticsImportUtil {

	private static final ClassLogger logger=ClassLogger.getInstance(AnalyticsImportUtil.class);
	
	/**
	 * Each Analytic element is handled on its own: any exception raised while building or storing
	 * one is logged and the loop moves on to the next element. If the document has no Analytic
	 * elements (a null NodeList), nothing is created.
	 */
	public List<AnalyticMaster> unmarshal(String analyticsXml, ACUser acUser, DataSet dataset) {
		
		Element root = XMLReader.getRootElement(analyticsXml);
	
		NodeList analyticElements = XMLReader.getElementByName(root, "Analytic");
		AnalyticsRequest analyticsRequest = null;
		if(analyticElements != null){
			Element analyticElement = null;
			for(int analyticsCount = 0;analyticsCount < analyticElements.getLength();analyticsCount++){
				analyticElement = XMLReader.getElement(analyticElements,analyticsCount);
				XMLReader.getSingleElementByName(analyticElement,"Header");
				try {
					analyticsRequest = createAnalyticRequest(analyticElement,dataset,acUser); 
					createAnalyticReport(dataset.getCubeMeta().getId(), analyticsRequest,
							dataset, acUser);
					
				} catch (Exception ex) {
					logger.error("unmarshal(String analyticsXml, ACUser acUser, DataSet dataset)",
							"can not create analytics.", ex);
				}
			}
			
		}
		
		return null;
	}
	/**
	 * The steps run in a fixed order. createHeader must set the report type before the check below
	 * reads it, and createConditions must fill the condition list before the base-dimension step
	 * reads it. A missing required element or an unknown enum name throws out of this method to
	 * the caller.
	 */
	private AnalyticsRequest createAnalyticRequest(Element analyticElement,DataSet dataset,ACUser user) throws Exception{
		
		AnalyticsRequest analyticsRequest = new AnalyticsRequest();
		createHeader(analyticsRequest,analyticElement,user,dataset);
		createConditions(analyticsRequest,analyticElement,user,dataset);
		createTrendCondition(analyticsRequest,analyticElement,user,dataset);
		createTopnCondition(analyticsRequest,analyticElement,user,dataset);
		createContextFilters(analyticsRequest,analyticElement,user,dataset);
		createSessioFilters(analyticsRequest,analyticElement,user,dataset);
		createSecurityFilters(analyticsRequest,analyticElement,user,dataset);
		// The returned map is looked up by each condition's category string, so a condition's
		// category must match a key in it.
		Map<String,DimensionVO> dimensions = AnalyticUtility.getDimensions(AnalyticsServiceFactory.getAnalyticsService(),dataset.getCubeMeta(),user);
		if(analyticsRequest.getReportType().equals(ReportType.TRANSACTION)){
			setBaseDimensionForTrx(analyticsRequest,dimensions);
		}else{
			setBaseDimensionForDim(analyticsRequest,dimensions);
		}
		return analyticsRequest;
	}
	
	/**
	 * For transaction reports, each DIMENSION_ATTRIBUTE condition adds its category with that
	 * dimension's level count. For example, conditions on Region (4 levels) and Product (3 levels)
	 * give {Region=4, Product=3}. Repeated categories just overwrite the same entry. A category
	 * missing from the map makes get return null, and the call on it throws.
	 */
	private static void setBaseDimensionForTrx(AnalyticsRequest analyticsRequest,Map<String,DimensionVO> dimensions){
		Map<String,Integer> dimList = new HashMap<String,Integer>();
		for(AnalyticCondition condition:analyticsRequest.getAnalyticConditions()){
			if(condition.getType().equals(ConditionType.DIMENSION_ATTRIBUTE)){
				dimList.put(condition.getCategory(), new Integer(dimensions.get(condition.getCategory()).getLevels()));
			}
		}
		analyticsRequest.setDefaultDimension(dimList);
	}
	
	/**
	 * For other report types, only the first condition's category is used. The request needs at
	 * least one condition, or get(0) throws.
	 */
	private static void setBaseDimensionForDim(AnalyticsRequest analyticsRequest,Map<String,DimensionVO> dimensions){
		Map<String,Integer> dimList = new HashMap<String,Integer>();
		
		AnalyticCondition condition = analyticsRequest.getAnalyticConditions().get(0);
		dimList.put(condition.getCategory(), new Integer(dimensions.get(condition.getCategory()).getLevels()));
		analyticsRequest.setDefaultDimension(dimList);
	}
	
	/**
	 * The three filter builders share one pattern: they read a wrapper element, collect its Filter
	 * children and let createFilters tag each filter with the builder's type. Security filters
	 * come from SecurityFilters.
	 */
	private void createSecurityFilters(AnalyticsRequest analyticsRequest,Element analyticElement,ACUser user,DataSet dataset) throws Exception{
		Element element = XMLReader.getSingleElementByName(analyticElement, "SecurityFilters");
		NodeList securityFilters = XMLReader.getElementByName(element,"Filter");
		List<DimensionFilter> securityFiltersList = new ArrayList<DimensionFilter>(0);
		createFilters(DimensionFilterType.SECURITY_FILTER, dataset, securityFilters,securityFiltersList);	
		analyticsRequest.setDimSecurityFilters(securityFiltersList);
		
	}
	
	/**
	 * Same pattern as the security filters, reading SessionFilters and tagging each filter as
	 * SESSION_FILTER.
	 */
	private void createSessioFilters(AnalyticsRequest analyticsRequest,Element analyticElement,ACUser user,DataSet dataset) throws Exception{
		Element element = XMLReader.getSingleElementByName(analyticElement, "SessionFilters");
		NodeList sessioFilters = XMLReader.getElementByName(element,"Filter");
		List<DimensionFilter> sessionFiltersList = new ArrayList<DimensionFilter>(0);
		createFilters(DimensionFilterType.SESSION_FILTER, dataset, sessioFilters,sessionFiltersList);	
		analyticsRequest.setDimSessionFilters(sessionFiltersList);
		
	}
	
	/**
	 * Same pattern again, reading ContextFilters and tagging each filter as CONTEXT_FILTER.
	 */
	private void createContextFilters(AnalyticsRequest analyticsRequest,Element analyticElement,ACUser user,DataSet dataset) throws Exception{
		Element element = XMLReader.getSingleElementByName(analyticElement, "ContextFilters");
		NodeList contextFilters = XMLReader.getElementByName(element,"Filter");
		List<DimensionFilter> contextFiltersList = new ArrayList<DimensionFilter>(0);
		createFilters(DimensionFilterType.CONTEXT_FILTER, dataset, contextFilters,contextFiltersList);	
		analyticsRequest.setDimContextFilters(contextFiltersList);
		
	}
	
	/**
	 * Builds one DimensionFilter per Filter element and appends it to filtersList. Each Node child
	 * (Name, Level) is turned into a node id with getNodeId and kept as a filter node id. The node
	 * is then expanded into the leaf ids the filter applies to. The cube is loaded once per call,
	 * and getCube throws if the cube is not loaded.
	 */
	private void createFilters(DimensionFilterType filterType,DataSet dataset,NodeList filters,List<DimensionFilter> filtersList) throws Exception{
		DimensionFilter filter=null;
		Element filterElement =null;
		Cube cube = getCube(dataset.getCubeMeta().getId());
		for(int filterCount= 0;filterCount < filters.getLength();filterCount++){
			filterElement = XMLReader.getElement(filters, filterCount);
			filter = new DimensionFilter();
			filter.setType(filterType);
			Element dimensionElement = XMLReader.getSingleElementByName(filterElement, "Dimension");
			String dimensionName = XMLReader.getTextValue(dimensionElement);
			filter.setDimension(dimensionName);
			
			NodeList filterMembers = XMLReader.getElementByName(filterElement, "Node");
			Element nodeElement = null;
			for(int filterMemberCount = 0;filterMemberCount < filterMembers.getLength();filterMemberCount++){
				nodeElement = XMLReader.getElement(filterMembers, filterMemberCount);
				String nodeName = XMLReader.getTextValue(XMLReader.getSingleElementByName(nodeElement, "Name"));
				String level = XMLReader.getTextValue(XMLReader.getSingleElementByName(nodeElement, "Level"));
				// Each member costs one SQL lookup, so a filter with many nodes makes many
				// queries.
				int nodeId = getNodeId(dimensionName, nodeName, level,dataset.getCubeMeta().getId());
				filter.addFilterNodeId(nodeId);
				Dimension dimension = cube.getDimension(dimensionName);
				int dimLevel = dimension.getLevels();
				DimensionNode dimNode = CubeServiceProvider.getCubeService().getNode(cube, dimension, nodeId);
				
				/* leaf nodes are added directly, higher nodes are expanded to their leaves */
				if(dimNode.getLevel() == dimLevel){
					filter.addNodeId(dimNode.getId());
				}else{
					DimensionNodeLeafDetail detail = CubeServiceProvider.getCubeService().getLeafNodes(cube, dimension, dimNode);
					int[] nodeIds = detail.getLeafNodeIds();
					for(int id:nodeIds){
						filter.addNodeId(id);
					}
				}
			}
			filtersList.add(filter);
		}
	}
	
	/**
	 * Reads Name, Description and Type from the Header element and sets fixed values for the rest.
	 * Type must exactly match a ReportType constant name, or valueOf throws. The include flags are
	 * set to false and the category to 0, so createAnalyticReport later skips merging template
	 * filters and creating the top-n report meta.
	 */
	private void createHeader(
			AnalyticsRequest analyticsRequest, Element analyticElement, ACUser user, DataSet dataset) {
		Element header = XMLReader.getSingleElementByName(analyticElement,"Header");
		String analyticName = XMLReader.getTextValue(XMLReader.getSingleElementByName(header,"Name"));
		analyticsRequest.setReportName(analyticName);
		String desc = XMLReader.getTextValue(XMLReader.getSingleElementByName(header,"Description"));
		// A missing Description is stored as an empty string rather than null.
		if(desc == null){
			desc="";
		}
		analyticsRequest.setDescription(desc);
		String type = XMLReader.getTextValue(XMLReader.getSingleElementByName(header,"Type"));
		analyticsRequest.setReportType(ReportType.valueOf(type));
		
		analyticsRequest.setUserName(user.getName());
		analyticsRequest.setIncludeContextFilters(false);
		analyticsRequest.setIncludeSessionFilters(false);
		analyticsRequest.setIncludeTemplateFilters(false);
		analyticsRequest.setPriority(300);	
		// The submission time is stored as epoch milliseconds in string form.
		analyticsRequest.setDateSubmitted(String.valueOf(System.currentTimeMillis()));
    	analyticsRequest.setExpirationDate(AnalyticUtil.getExpirationDate());
    	analyticsRequest.setConnectionString(dataset.getAnalyticsReportingEngineJDBCUrl());
		analyticsRequest.setCategory(0);
		
	}
	/**
	 * The top-n condition is optional; without a TopnCondition element the request's top-n
	 * condition is left unset. new Boolean(String) gives true only for "true" in any case, so a
	 * missing or other IsPercentMeasure value means false.
	 */
	private void createTopnCondition(
			AnalyticsRequest analyticsRequest, Element analyticElement, ACUser user, DataSet dataset) {
		Element topnCondition = XMLReader.getSingleElementByName(analyticElement,"TopnCondition");
		TopnAnalyticCondition topnAnalyticCondition=null;
		if (topnCondition != null) {
			topnAnalyticCondition = new TopnAnalyticConditionImpl();
			topnAnalyticCondition.setTopNLimitClause(XMLReader.getTextValue(
					XMLReader.getSingleElementByName(topnCondition,"TopnLimitClause")
			));
			topnAnalyticCondition.setTopNLimitValue(XMLReader.getTextValue(
					XMLReader.getSingleElementByName(topnCondition, "TopnLimitValue")
			));
		    topnAnalyticCondition.setSortBy(XMLReader.getTextValue(XMLReader.getSingleElementByName(topnCondition, "SortBy")));
		    topnAnalyticCondition.setReportOnPercentMeasure(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(topnCondition, "IsPercentMeasure"))));
		    analyticsRequest.setTopnAnalyticCondition(topnAnalyticCondition);
		}
	}
	
		
	/**
	 * The trend condition is optional like the top-n one. When it is present, TrendType must be
	 * given, because equalsIgnoreCase is called on it. Only the "discrete" type (in any case)
	 * reads StartPeriod and EndPeriod; other types leave them unset. TimePointLevel is read for
	 * every type.
	 */
	private void createTrendCondition(
			AnalyticsRequest analyticsRequest, Element analyticElement, ACUser user, DataSet dataset) {
		Element trendCondition = XMLReader.getSingleElementByName(analyticElement, "TrendCondition");
		
		TrendAnalyticCondition trendAnalyticAction = null;
		if (trendCondition != null) {
			trendAnalyticAction = new TrendAnalyticConditionImpl();
			trendAnalyticAction.setTimeDimension(XMLReader.getTextValue(
					XMLReader.getSingleElementByName(trendCondition, "TimeDimension")
			));
			
			String trendType = XMLReader.getTextValue(
					XMLReader.getSingleElementByName(trendCondition, "TrendType")
			);
			trendAnalyticAction.setTrendType(trendType);

		    if (trendType.equalsIgnoreCase("discrete")) {
		    	trendAnalyticAction.setStartPeriod(XMLReader.getTextValue(
		    			XMLReader.getSingleElementByName(trendCondition, "StartPeriod")
		    	));
		    	trendAnalyticAction.setEndPeriod(XMLReader.getTextValue(
		    			XMLReader.getSingleElementByName(trendCondition, "EndPeriod")
		    	));
		    }
		    trendAnalyticAction.setTimePointLevel(XMLReader.getTextValue(
		    		XMLReader.getSingleElementByName(trendCondition, "TimePointLevel")
		    ));
		    analyticsRequest.setTrendAnalyticCondition(trendAnalyticAction);
		}
	}
	
	/**
	 * Turns each Condition element into an AnalyticConditionImpl, kept in document order. Type
	 * must name a ConditionType constant, and SequenceNo must be an integer string, or parsing
	 * throws. Cumulative and hidden-rule flags are false unless the text is "true".
	 */
	private void createConditions(
			AnalyticsRequest analyticsRequest, Element analyticElement, ACUser user, DataSet dataset) {
		Element conditionsElement = XMLReader.getSingleElementByName(analyticElement,"Conditions");
		NodeList conditions = XMLReader.getElementByName(conditionsElement,"Condition");
		List<AnalyticCondition> analyticConditions = new ArrayList<AnalyticCondition>(0);
		AnalyticCondition analyticCondition=null;
		Element conditionElement = null;
		for(int conditionCount= 0;conditionCount < conditions.getLength();conditionCount++){
			conditionElement = XMLReader.getElement(conditions, conditionCount);
			analyticCondition = new AnalyticConditionImpl();
			analyticCondition.setType(ConditionType.valueOf(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Type"))));
			analyticCondition.setCategory(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Category")));
			analyticCondition.setAttribute(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Attribute")));
			analyticCondition.setOperator(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Operator")));
			analyticCondition.setHighLimit(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"HighLimit")));
			analyticCondition.setLowLimit(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"LowLimit")));
			analyticCondition.setPercentTotalOption(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"PercentTotalOption")));
			// The element is read under the name Cumilitive, so the XML must use that exact
			// spelling.
			analyticCondition.setCumulative(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Cumilitive"))));
			analyticCondition.setSequenceNo(new Integer(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"SequenceNo"))));
			// Level is read only for DIMENSION_COUNT conditions and left unset for all other
			// types.
			if (analyticCondition.getType().equals(ConditionType.DIMENSION_COUNT)) {
				analyticCondition.setLevel(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"Level")));
			}
			analyticCondition.setHiddenRule(new Boolean(XMLReader.getTextValue(XMLReader.getSingleElementByName(conditionElement,"IsHiddenRule"))));
			analyticConditions.add(analyticCondition);
		}
		analyticsRequest.setAnalyticConditions(analyticConditions);
	}
	/**
	 * Completes and stores one report. It deletes any existing non-template report with the same
	 * name for this user and cube, adds default measures and table names, and submits the request
	 * to the reporting engine. It then stores the header, conditions, trend and top-n conditions,
	 * and context, session and security filters in that order. Last it adds a SUBMITTED Analytic
	 * record and grants the user's self role all permissions. Only DataAccessException is wrapped
	 * here; other exceptions propagate unchanged.
	 */
	public AnalyticMaster createAnalyticReport(
			String cubeId, 
			AnalyticsRequest analyticsRequest, 
			DataSet ds,
            ACUser user)throws AnalyticsBusinessException{
		CubeDAO cubeDAO = CubeDAOFactory.getCubeDAO(ds.getCubeMeta().getId());
        AnalyticMaster analyticMaster = null;
    	try{
    		/*Deleting an existing analytic report of the same name*/
    		deleteIfExists(analyticsRequest,ds.getCubeMeta(),user);
    		analyticsRequest.setConnectionString(ds.getAnalyticsReportingEngineJDBCUrl());
            SavServicesDAO dao= new SavServicesDAOImpl(ds.getCubeMeta().getId());
            // Only non-transaction reports get the cube's measure list as default measures.
            if(!ReportType.TRANSACTION.equals(analyticsRequest.getReportType())){
                analyticsRequest.setDefaultMeasures(dao.getMeasuresList());
            }
    		// This branch is not taken for imported reports, because createHeader sets the flag to
    		// false. When it is taken, only the template's context and session filters are merged;
    		// security filters are not taken from the template.
    		if(analyticsRequest.isIncludeTemplateFilters()){ /* Template filters get added to context and session filters*/
    			Map<DimensionFilterType,List<DimensionFilter>> filterMap = cubeDAO.getAnalyticFilters(String.valueOf(analyticsRequest.getTemplateId()));
    			analyticsRequest.getDimContextFilters().addAll(filterMap.get(DimensionFilterType.CONTEXT_FILTER));
    			analyticsRequest.getDimSessionFilters().addAll(filterMap.get(DimensionFilterType.SESSION_FILTER));
    		}
    		// This step must run before submission so that transaction-attribute conditions carry
    		// their table names when the engine receives them.
    		setTransactionAttributeTableName(dao,analyticsRequest,ds.getCubeMeta());
    		
    		// The engine returns a report id, which is kept on the Analytic record below to link
    		// the stored report to the engine's job.
    		String eriReportId = new AnalyticRequestDispatcher().submitReportRequest(ds.getAnalyticsReportingEngineUrl(), analyticsRequest);
    		analyticMaster =  cubeDAO.createReportHeader(analyticsRequest, ds.getCubeMeta(), user);
    		List<AnalyticCondition> conditions = cubeDAO.createReportConditions(analyticsRequest.getAnalyticConditions());
    		for ( AnalyticCondition condition: conditions){
    			analyticMaster.addCondition(condition);
    		}
    		if(analyticsRequest.getTrendAnalyticCondition() != null){
    			analyticMaster.updateTrendCondition(analyticsRequest.getTrendAnalyticCondition());
    		}
    		
    		if(analyticsRequest.getTopnAnalyticCondition() != null){
    			analyticMaster.updateTopnCondition(analyticsRequest.getTopnAnalyticCondition());
    		}
    		List<AnalyticFilter> analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimContextFilters());
    		for(AnalyticFilter analyticFilter:analyticFilterList){
    			analyticMaster.addFilter(analyticFilter);
    		}
    		analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimSessionFilters());
    		for(AnalyticFilter analyticFilter:analyticFilterList){
    			analyticMaster.addFilter(analyticFilter);
    		}
    		analyticFilterList = cubeDAO.createReportFilters(analyticsRequest.getDimSecurityFilters());
    		for(AnalyticFilter analyticFilter:analyticFilterList){
    			analyticMaster.addFilter(analyticFilter);
    		}
    		// Imported requests have category 0, so no top-n report meta is created on this path.
    		if(analyticsRequest.getCategory() > 0){
    			TopnReportMeta reportMeta = new TopnReportMeta();
    			reportMeta.setReportTypeId(2);
    			reportMeta.setName(analyticMaster.getReportName());
    			reportMeta.setCategoryId(analyticsRequest.getCategory());
    			reportMeta.setCreatorId(analyticMaster.getAcUser().getId());
    			reportMeta.setAnaltyicsReportId(analyticMaster.getId().toString());
    			reportMeta.setDatasetId(ds.getId());
    			TopnReportsLogic.getInstance().createTopnReport(reportMeta);
    		}
    		// Creates the tracking record, with the request's priority and expiration, the engine
    		// report id and SUBMITTED status, and attaches it to the master.
    		Analytic analytic=Model3Util.getAnalyticHome().create();
    		analytic.setAcUser(analyticMaster.getAcUser());
    		analytic.setPriority(String.valueOf(analyticsRequest.getPriority()));
    		analytic.setExpiration(analyticsRequest.getExpirationDate());
    		analytic.setEriReportId(eriReportId);
    		analytic.setStatus(ReportStatus.SUBMITTED);
    		analyticMaster.addAnalytic(analytic);
    		ACUtil.setHasAllPermissions(user.getSelfRole(), analyticMaster.getACObject(), true);
    	}catch (DataAccessException e) {
			logger.error("createAnalyticReport(AnalyticsRequest analyticsRequest,ZSession zs)",
					"Failed to create Report Header", e);
			throw new AnalyticsBusinessException("error.com.melnenix.analytics.dbError", e);
		}
		return analyticMaster;
	}
	
	/**
	 * Checks the count first, and only if it is greater than zero loads the matching non-template
	 * reports. Only the first match is deleted, through the analytics service. Any failure during
	 * the lookup or delete is rethrown as AnalyticsBusinessException.
	 */
	private void deleteIfExists(AnalyticsRequest analyticsRequest,CubeMeta cubeMeta,ACUser user) throws AnalyticsBusinessException{
		int count = Model3Util.getAnalyticMasterHome().findCountByCubeMetaandUserandReportNameandIsTemplate(cubeMeta.getId(), user.getId(),
				analyticsRequest.getReportName(),false);
		if(count > 0){
			try{
				List<AnalyticMaster> existingRepors = Model3Util
						.getAnalyticMasterHome().findByCubeMetaandUserandReportNameandIsTemplate(cubeMeta.getId(), user.getId(),
				analyticsRequest.getReportName(), false);
				AnalyticMaster master =  existingRepors.get(0);
				AnalyticReportHeaderVO header = AnalyticsServiceFactory.getAnalyticsService().getAnalyticReportHeaderVO
				(cubeMeta.getId(), master.getId()+"", user);
				List<AnalyticReportHeaderVO> reportsToDelete = new ArrayList<AnalyticReportHeaderVO>();
				reportsToDelete.add(header);
				AnalyticsServiceFactory.getAnalyticsService().deleteAnalyticReports(cubeMeta.getId(), reportsToDelete.toArray(new AnalyticReportHeaderVO[reportsToDelete.size()]), user);
			}catch(Exception e){
				logger.info("exception");
				throw new AnalyticsBusinessException("exception", e);
				
			} 
		}
	}
	
	
	/**
	 * Changes the request's conditions in place: only TRANSACTION_ATTRIBUTE conditions get a table
	 * name, and all other types are left untouched.
	 */
	private void setTransactionAttributeTableName(SavServicesDAO dao,AnalyticsRequest analyticsRequest,CubeMeta cubeMeta) throws DataAccessException{
		List<AnalyticCondition> conditions = analyticsRequest.getAnalyticConditions();
		for (AnalyticCondition condition: conditions){
			if(ConditionType.TRANSACTION_ATTRIBUTE.equals(condition.getType())){
				condition.setTableName(getTableNameForAttribute(dao,condition.getAttribute(),cubeMeta));
			}
		}
	}
    
	/**
	 * Compares the attribute against the cube's transaction detail columns without regard to case.
	 * If several columns match, the last one's table wins. If none match, the result is null.
	 */
	private String getTableNameForAttribute(SavServicesDAO dao, String attribute,CubeMeta cubeMeta) throws DataAccessException{
		String tableName=null;
        Cube cube = getCube(cubeMeta.getId());
        DetailColumn[] cols = cube.getTxnDetailColumns();
        for (DetailColumn col : cols) {
            if (col.getName().equalsIgnoreCase(attribute)) {
            	tableName=col.getTableName();
            }
        }
      return tableName;
	}

	/**
	 * Turns a cube that is not loaded into a DataAccessException, so callers never get null back.
	 */
	private Cube getCube (String cubeId)throws DataAccessException{
        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
        if(cube == null){
            throw new DataAccessException( new Exception("Cube " + cubeId + " is not loaded."));
        }
        return cube;
    }
    
	
	/**
	 * Finds a node id by its full name and level in the dimension's detail table. The data access
	 * service is looked up by the cube's name. A level that is not an integer throws
	 * NumberFormatException. A query with no rows makes get(0) throw.
	 */
	private int getNodeId(String dimensionName,String nodeName,String level,String cubeId) throws Exception{
        
        Cube cube = CubeServiceProvider.getCubeService().getCube(cubeId);
        if (dimensionName == null || cube.getDimension(dimensionName) == null) {
            throw new Exception("Dimension " + dimensionName + " does not exist in cube " + cubeId);
        }
        String datasourceName = cube.getName();
        DataAccessService dbService = DataAccessServiceFactory.getNamedService(datasourceName);
        /* quotes in the node name are doubled so it stays inside the SQL literal */
        String escapedNodeName = nodeName == null ? null : nodeName.replace("'", "''");
        // For example, dimension Region, node North and level 2 build: select NODE_ID from
        // detail_Region where FULL_NM='North' and LEVEL_NUM=2.
        StringBuilder sql =  new StringBuilder("select NODE_ID from ").append("detail_").append(dimensionName)
        .append(" where FULL_NM='").append(escapedNodeName).append("'")
        .append(" and LEVEL_NUM=").append(new Integer(level).intValue());
        List results=null;
        try{
            results = dbService.execute(sql.toString());
        }catch(SQLException e){
            logger.info("sql exception while executing node neme query");
            throw new Exception("sql exception while executing node neme query",e);
        }
        // The first element of the result list is taken as the node id and cast to Integer, then
        // unboxed on return.
        Integer nodeId = (Integer)results.get(0);
        return nodeId;
        
    }
}
