package com.melnenix.spendmanager.rulemanagement.controllers;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cmdd.CubeCmddUtils;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.rulemanagement.bean.NodeNameBean;
import com.melnenix.spendmanager.rulemanagement.bean.RuleBean;
import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchInfoStruct;
import com.melnenix.spendmanager.rulemanagement.bean.RuleSearchQuery;
import com.melnenix.spendmanager.rulemanagement.bean.SearchContext;
import com.melnenix.spendmanager.rulemanagement.common.ColumnNames;
import com.melnenix.spendmanager.rulemanagement.common.StatusType;
import com.melnenix.spendmanager.rulemanagement.dao.RuleSearchDao;
import com.melnenix.spendmanager.rulemanagement.forms.SearchRuleForm;
import com.melnenix.spendmanager.rulemanagement.service.RuleManagementUIService;
import com.melnenix.spendmanager.rulemanagement.service.RuleServices;
import com.melnenix.util.DateUtils;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.view.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

public class ManageRulesAction extends DispatchAction {
	
	private static final Logger logger = Logger
			.getLogger(ManageRulesAction.class);
	
	public ActionForward showRules(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		//validate permission
		validatePermission(request, cubeId);
		String ruleType=request.getParameter("ruleType");
		List<RuleBean> rules = getRuleBeans(request, ruleType);
		ActionMessages actionMessages = getMessages(request);
		if(request.getParameter("isFromSearch") != null 
				&& "true".equalsIgnoreCase(request.getParameter("isFromSearch"))
				&& rules!= null && rules.size() == 0)
		{
			actionMessages.add(ActionMessages.GLOBAL_MESSAGE,
					new ActionMessage("ui.msg.no.search.criteria.match"));
			saveMessages(request, actionMessages);
		}
		request.setAttribute("rules", rules);
		return mapping.findForward("manageRules");
	}
	
	/**
	 * This method will create the search query based on the type of search. 
	 * @param ruleType
	 * @param httpServletRequest
	 * @param context
	 * @param actionMessages 
	 * @return
	 * @throws Exception
	 */
	private RuleSearchQuery createRuleSearchCriteria(String ruleType, HttpServletRequest httpServletRequest, 
			SearchContext context, ActionMessages actionMessages) throws Exception {

		String dimensionSearchCriteria = context.getSearchDimension(); // Value of the dimension select list
		String searchNode = context.getSearchNode();
		String cubeId = (String)httpServletRequest.getSession().getAttribute("cubeId");
		RuleSearchQuery searchQuery = new RuleSearchQuery();
		searchQuery.setRuleType(Integer.parseInt(ruleType));// Identifying which type of rule its dealing with
		String searchType = context.getSearchType();
		// to identify if its for condition or target or neither of them
		if((4 != Integer.parseInt(ruleType)) && (5 != Integer.parseInt(ruleType))){ //rule types other than 4 and 5
			if(checkIfNumber(searchNode)){ //if searchNode is Number
				if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
					if("rule_conditions".equalsIgnoreCase(searchType)){
						dimensionSearchCriteria = "^" + dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" + "]+" + "\u0005" +
								searchNode + "\u0004" + "," + "\u0004" + "^" +
								dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" +
								"]+" + "\u0005" + searchNode + "\u0004";
						String[] searchCriteria = dimensionSearchCriteria.split(",");
						searchQuery.setSearchDimension(searchCriteria);
					}
					if("rule_consequence".equalsIgnoreCase(searchType)){
						dimensionSearchCriteria = "^" + dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" + "]+" + "\u0005" +
								searchNode + "$";
						String[] searchCriteria = dimensionSearchCriteria.split(",");
						searchQuery.setSearchDimension(searchCriteria);
					}
				}
			}
			else if(!"".equalsIgnoreCase(dimensionSearchCriteria)){ //if the search node is some values other than number
				if("rule_conditions".equalsIgnoreCase(searchType)){
					dimensionSearchCriteria = "^" + dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" + "]*" + searchNode + "[^" +
							"\u0005" + "]*" + "\u0005" + "," + "\u0004" + "^" +
							dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" + "]*" +
							searchNode + "[^" + "\u0005" + "]*" + "\u0005" + ",";
					String[] searchCriteria = dimensionSearchCriteria.split(",");
					searchQuery.setSearchDimension(searchCriteria);
				}
				if("rule_consequence".equalsIgnoreCase(searchType)){
					dimensionSearchCriteria = "^" + dimensionSearchCriteria + "\u0005" + "[^" + "\u0005" + "]*" + searchNode + "[^" +
							"\u0005" + "]*" + "\u0005";
					String[] searchCriteria = dimensionSearchCriteria.split(",");
					searchQuery.setSearchDimension(searchCriteria);
				}
			}
		}
		else if(checkIfNumber(searchNode)){ //rule type 4 or 5 and the search node given by the user was a number
			if("rule_consequence".equalsIgnoreCase(searchType)) {
				String searchString = "^" + dimensionSearchCriteria + "=" + searchNode + "$";
				if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
					searchQuery.setSearchDimension(new String[]{searchString});
				}
			}
			else{
				String searchString  = "^" + dimensionSearchCriteria + "\u0005" +
						searchNode + "\u0005" + "," + "\u0004" +
						dimensionSearchCriteria + "\u0005" + searchNode + "\u0005";
				if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
					String[] searchStr = searchString.split(",");
					searchQuery.setSearchDimension(searchStr);
				}
			}
		}
		else if("rule_consequence".equalsIgnoreCase(searchType) 
				|| "rule_conditions".equalsIgnoreCase(searchType)){ //the search node is a node name, so it is resolved to node ids
			RuleServices ruleServices = new RuleServices();
			String nameField = DetailDimensionDbViewHelper.getNameColumnName();
			String[] nodeIds = new String[0];
			StringBuilder stringBuilder = new StringBuilder();
			if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
				String dimensionTableName = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionSearchCriteria);
				String nodeIdColumn = DetailDimensionDbViewHelper.getSysIdColumnName(dimensionSearchCriteria);
				nodeIds = ruleServices.getDataFromDimensionTable(searchNode, nameField,
							nodeIdColumn, dimensionTableName, cubeId);
			}
			if("rule_consequence".equalsIgnoreCase(searchType)) {//if search type is consequence(Target) then entering this block
				if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
					if(nodeIds.length==0) {
						searchQuery.setRuleId(-1);
					}
					int nodeCount = EPASSConfig.getInstance().getIntParameter("epass.sa.nodeId.count");//Fetches the maximum of allowable node names count from the config file

					if(nodeIds.length>nodeCount){ //if the matching node ids exceed the maximum limit then entering this block
						actionMessages.add(ActionMessages.GLOBAL_MESSAGE,
								new ActionMessage("ui.search.result.many.records.msg"));
						saveMessages(httpServletRequest, actionMessages);
						return null;
					}
					String dimName = dimensionSearchCriteria;
					for (String nodeId : nodeIds) {
						stringBuilder.append("^" + dimName + "=" +
												nodeId + "$" + ",");
					}
					String searchBuilderString = stringBuilder.toString();
					if(searchBuilderString.length()!=0) {
						dimensionSearchCriteria = searchBuilderString.substring(0,
								searchBuilderString.lastIndexOf(','));
					}
					String[] searchCriteria = dimensionSearchCriteria.split(",");
					searchQuery.setSearchDimension(searchCriteria);
				}
			}
			else if(!"".equalsIgnoreCase(dimensionSearchCriteria)) {
				if(nodeIds.length==0) {
					searchQuery.setRuleId(-1);
				}
				int nodeCount = EPASSConfig.getInstance().getIntParameter("epass.sa.nodeId.count");//Fetches the maximum of allowable node names count from the config file
				if(nodeIds.length>nodeCount){//if the matching node ids exceed the maximum limit then entering this block
					actionMessages.add(ActionMessages.GLOBAL_MESSAGE,
							new ActionMessage("ui.search.result.many.records.msg"));
					saveMessages(httpServletRequest, actionMessages);
					return null;
				}
				String  dimName = dimensionSearchCriteria;
				for (String nodeId : nodeIds) {
					stringBuilder.append("^" + dimName + "\u0005" + nodeId +
											"\u0005" + "," + "\u0004" + dimName + "\u0005" +
											nodeId + "\u0005" + ",");
				}
				String searchBuilderString = stringBuilder.toString();
				if(searchBuilderString.length()!=0)
				{
					dimensionSearchCriteria = searchBuilderString.substring(0,
							searchBuilderString.lastIndexOf(','));
				}
				String[] searchCriteria = dimensionSearchCriteria.split(",");
				searchQuery.setSearchDimension(searchCriteria);
			}
		}
		searchQuery.setLogicalOperator(context.getLogicalOperator());
		searchQuery.setStartDate(DateUtils.getDateFromString(context.getStartDate(), context.getStartDateHourMinute())); //Creates the date from the given date and hour-minute strings
		searchQuery.setEndDate(DateUtils.getDateFromString(context.getEndDate(), context.getEndDateHourMinute()));
		searchQuery.setSearchType(searchType);
		searchQuery.setStatus(context.getStatus());
		
		// Escaping special characters
		
		String searchString = context.getSearchString();
		String specialChar = "*([|?";
		for(char c: specialChar.toCharArray()) {
			searchString = searchString.replace(c+"", "\\"+c);
		}
		
		searchQuery.setSearchString(searchString);
		
		return searchQuery;
	}

	/**
	 * Utility for retrieving the dimension names
	 * 
	 * @param request
	 * @return List of dimension list 
	 */
	private List<LabelValueBean> getDimensionList(HttpServletRequest request) {
		List<LabelValueBean> dimensionList = new ArrayList<LabelValueBean>();
		//adding None selected option
		MessageResources resources = getResources(request,
				"ruleMessage");
		dimensionList.add(new LabelValueBean(resources
				.getMessage("ui.search.rule.column.none_selected"),
				""));
		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider
				.getCubeRegistry();
		String cubeId = (String) request.getSession().getAttribute(
				"cubeId");
		CubeConfiguration configuration = cubeRegistry
				.findCubeConfiguration(cubeId);
		String cmdd = configuration.getLastProcessedCmdd();
		CmddModel cmddModel = CubeCmddUtils.toModel(cmdd);
		List<Dimension> dimensions = cmddModel.getCube().getDimensions();
		for (Dimension dimension : dimensions) {
			dimensionList.add(new LabelValueBean(dimension.getDimensionName(),
					dimension.getDimensionName()));
		}
		return dimensionList;
	}

	/**
	 * Retrieves the rule bean list with the fetched rules.
	 * 
	 * @param request
	 * @param ruleType
	 * @return
	 * @throws Exception
	 */
	private List<RuleBean> getRuleBeans(HttpServletRequest request,
			String ruleType) throws Exception {
		RuleSearchInfoStruct[] infoStructs = getRules(request, ruleType);
		List<RuleBean> rules = new ArrayList<RuleBean>();
		for(RuleSearchInfoStruct rule : infoStructs)
		{
			RuleBean ruleBean = new RuleBean();
			if(rule.getRuleCondition()!= null && rule.getRuleConsequence()!=null) {
				String ruleCondition = formatRuleCondition(rule.getRuleCondition(),rule.getRuleConsequence(),Integer.parseInt(ruleType));
				if(4 == Integer.parseInt(ruleType) || 
						3 == Integer.parseInt(ruleType) || 
						5 == Integer.parseInt(ruleType)){
					int charCount = EPASSConfig.getInstance().getIntParameter(
							"epass.sa.char.count.to.restrict");
					if(ruleCondition.length()>charCount) {
						ruleCondition = ruleCondition.substring(0,charCount-1) + "...";
					}
				}
				ruleBean.setCondition(ruleCondition);
			}
			ruleBean.setAuthor(rule.getRuleAuthor());
			ruleBean.setDate(rule.getCreationDate());
			ruleBean.setDescription(rule.getRuleDescription());
			ruleBean.setSource(rule.getRuleSource());
			ruleBean.setSourceFilename(rule.getRuleSourceFileName());
			ruleBean.setStatus(rule.getStatus());
			if(rule.getRuleCondition()!=null) {
				String ruleConsequences = formatRuleConsequences(rule.getRuleConsequence(),rule.getRuleCondition(),Integer.parseInt(ruleType));
				ruleBean.setTarget(ruleConsequences);
			}
			ruleBean.setRuleId(rule.getRuleId()+""); 
			rules.add(ruleBean);
		}
		return rules;
	}

	/**
	 * Utility for getting the rules from database
	 * 
	 * @param request
	 * @param ruleType
	 * @return Array of RuleSearchInfoStruct
	 * @throws EPASSApplicationException
	 */
	private RuleSearchInfoStruct[] getRules(HttpServletRequest request,
			String ruleType) throws Exception, EPASSApplicationException {
		RuleServices ruleServices = new RuleServices();
		RuleSearchInfoStruct[] infoStructs = new RuleSearchInfoStruct[0];
		HttpSession session = request.getSession(false); // fetching session out of HTTP servlet request object
		String cubeId = (String) session.getAttribute("cubeId");
		String clearSearch = request.getParameter("clearSearch");
		if(Boolean.TRUE.toString().equalsIgnoreCase(clearSearch)) {  // Clears the stored search criteria
			session.removeAttribute("RULE_SEARCH_CRITERIA");
		}
		SearchContext context = (SearchContext)session.getAttribute("RULE_SEARCH_CRITERIA");
		String sortOrder = "asc";
		String sortCol = request.getParameter("sortColumn");
 		if(sortCol== null || "".equalsIgnoreCase(sortCol)) { // No sort column in the request
 			sortCol = ColumnNames.CONDITION.getType(); // Defaults to the condition column
 		}
 		if("desc".equalsIgnoreCase(request.getParameter("sortOrder")))
 		{
 			sortOrder = request.getParameter("sortOrder"); //sorts in Descending order 
 		}
 		request.setAttribute("sortColumn",sortCol);
 		request.setAttribute("sortOrder",sortOrder);
  		RuleSearchDao ruleSearchDao = new RuleSearchDao(); //Initializing Rule Search DAO
  		ruleSearchDao.init(cubeId);
  		int totalRec=ruleSearchDao.getCountOfRules(ruleType); // total number of records for the rule type
 		request.setAttribute("totalRec",totalRec);
 		int pageSize=0;
		int startRec=0;
		int start =0;
		int limitRec=0;

		// page size from the request, or 15 by default
		if(request.getParameter("pageSize") != null &&  !request.getParameter("pageSize").equals(""))
		pageSize = Integer.parseInt(request.getParameter("pageSize"));
		else
		pageSize = 15;
		
		request.setAttribute("pageSize", pageSize);
				
				
		if((request.getParameter("startRec") != null) &&  (!request.getParameter("startRec").equals("")))
		startRec = Integer.parseInt(request.getParameter("startRec"));//Storing the start record from request object
						
		String theAction = request.getParameter("theAction");
		if(theAction == null) // Without a paging action the first page is shown
		theAction = "getFirst";
		
		
		//Setting the values of start and limit rec variables according to the request paramaters specified .
		if(theAction.trim().equals("")) {
			//Nothing to do here.
		}
		else if(theAction.equals("getFirst")){
			start = 0;
		}
		else if(theAction.equals("getPrev")){
				start = startRec - pageSize;
				start--;
				if(start < 0)
					start = 0;
			}
		else if(theAction.equals("getNext")){
				start = startRec + pageSize;
				start--;
			}
		else if(theAction.equals("getLast")){
				int totalRecs = totalRec;
				int numPages;
				if(totalRecs % pageSize == 0){
					numPages = totalRecs / pageSize;
				}
				else{
					numPages = totalRecs / pageSize + 1;
				}
				start = ((numPages - 1) * pageSize);
			}
		else if(theAction.equals("getCurrent")){
				start = startRec;
				start--;
			}			
		request.setAttribute("startRec", start + 1);
		limitRec = start + pageSize;
		
		if(limitRec > totalRec){
			limitRec = totalRec;
		}
		request.setAttribute("limitRec", limitRec);
 		if(context != null && request.getParameter("isFromSearch") != null && "true".equalsIgnoreCase(request.getParameter("isFromSearch")))
		{
			ActionMessages actionMessages = new ActionMessages();
			RuleSearchQuery searchQuery = createRuleSearchCriteria(ruleType, request, context,actionMessages); //creating the search query from the stored search context
			if(actionMessages.isEmpty())
				infoStructs = ruleServices.getRuleInfo(ruleType, null, sortCol,
						sortOrder, start + "", (limitRec -start) + "", searchQuery, cubeId);
		}
		else {
			infoStructs = ruleServices.getRuleInfo(ruleType, null, sortCol,
					sortOrder, start + "" , (limitRec - start) + "" , null, cubeId);
		}
		return infoStructs;
	}

	/**
	 * Inactivates the selected rules
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward inactivateRules(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		//validate permission
		validatePermission(request, cubeId);
		String [] ruleIds = request.getParameterValues("ruleId");
		int[] ruleSourceIds = null;
		if(ruleIds != null) {
			ruleSourceIds = new int[ruleIds.length];
			for(int i=0;i<ruleIds.length;i++) {
				ruleSourceIds[i] = Integer.parseInt(ruleIds[i]);
			}
		}
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		ruleDao.updateRuleStatus(ruleSourceIds, "0");

		return showRules(mapping,form,request,response);
		
	}
	
	/**
	 * Inactivates all the rules
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward inactivateAllRules(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		validatePermission(request, cubeId); //method to validate permission
		String ruleType = request.getParameter("ruleType"); //fetching rule type from request
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl(); //initializing RuleDAO
		ruleDao.init(cubeId);
		ruleDao.inactivateAllRulesOfGivenType(ruleType); //inactivating all the rules
		
		return showRules(mapping,form,request,response);
		
	}
	
	/**
	 * Restores the selected rules. 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward restoreRules(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		//validate permission
		validatePermission(request, cubeId);
		String [] ruleIds = request.getParameterValues("ruleId");
		int[] ruleSourceIds = null;
		if(ruleIds != null) {
			ruleSourceIds = new int[ruleIds.length];
			for(int i=0;i<ruleIds.length;i++) {
				ruleSourceIds[i] = Integer.parseInt(ruleIds[i]);
			}
		}
		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl();
		ruleDao.init(cubeId);
		ruleDao.updateRuleStatus(ruleSourceIds, "1");

		return showRules(mapping,form,request,response);
	}
	
 	/**
 	 * Restores all the rules
 	 * @param mapping
 	 * @param form
 	 * @param request
 	 * @param response
 	 * @return
 	 * @throws Exception
 	 */
 	public ActionForward restoreAllRules(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
 		String cubeId = (String)request.getSession().getAttribute("cubeId");
 		validatePermission(request, cubeId); //Method to validate permission
 		String ruleType = request.getParameter("ruleType"); // Returns the value of a request parameter as a string
 		RuleDao ruleDao = DataEnrichmentDaoProvider.getRuleDaoImpl(); // Getter method to retrieve the DAO instance
 		ruleDao.init(cubeId);
 		ruleDao.activateAllRulesOfGivenType(ruleType);
 		
 		return showRules(mapping,form,request,response);
 		
 	}
 	
 	
	/**
	 * Utility method to check cube access and rule permission of the user
	 * 
	 * @param request
	 * @param cubeId
	 * @throws Exception 
	 */
	private void validatePermission(HttpServletRequest request, String cubeId) throws Exception{
		CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
		CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId);
		ACUser user = UserSessionUtil.getUser(request);
		if(RuleManagementUIService.hasCubeAccessPermission(configuration, user) &&
				RuleManagementUIService.hasManageRulesPermission(user))
		{
			return;
		}
		else {
			throw new Exception("User does not have cube access or manage rules permission");
		}

	}
	
	/**
	 * This method formats the Rule Condition for display
	 * @param condition
	 * @param target 
	 * @param ruleType
	 * @return formatted rule condition string
	 */
	private String formatRuleCondition(String condition, String target, int ruleType) {
		StringBuilder builder = new StringBuilder();
		Map<String, StringBuilder> conMap = new HashMap<String, StringBuilder>();
		String formattedCondtion = null;
		StringBuilder nodeIdBuilder = null;
		if(4 == ruleType){
			String[] conditions = condition.split("\u0004");
			for(String str:conditions) {
				String[] str1 = str.split("\u0005");
				if(conMap.containsKey(str1[0])) {
					conMap.put(str1[0], conMap.get(str1[0]).append(",").append(str1[1]));
				}
				else {
					nodeIdBuilder = new StringBuilder();
					conMap.put(str1[0], nodeIdBuilder.append(str1[1]));
				}
			}
			Iterator it = conMap.entrySet().iterator();
		    while(it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        String dimensionName = (String)pairs.getKey();
		        String[] nodeIds = pairs.getValue().toString().split(",");

		        builder.append("(");
		        for(int i=0; i<nodeIds.length;i++) {
		        	builder.append(pairs.getKey()).append("=").append(nodeIds[i]);
		        	if(i != nodeIds.length-1) {
		        		builder.append(" or ");
		        	}
		        }
		        builder.append(")").append(" and ");
		    }
			formattedCondtion = builder.toString().substring(0,(builder.toString().lastIndexOf("and")));
			System.out.println();
		}
		if(2 == ruleType){
			String[] str  = condition.split("\u0004");
			for(String string:str) {
				String[] str1 = string.split("\u0005");
				builder.append(str1[0]).append("=").append(str1[1]).append(" (").append(str1[2]).append(")");
				builder.append(" & ");
			}
			formattedCondtion = builder.toString().substring(0,(builder.toString().lastIndexOf('&')));
		}
		if(3 == ruleType){
			String[] conditions = condition.split("\u0004");
			for(String str:conditions) {
				if(str.indexOf("\u0005") !=-1) {
					String[] str1 = str.split("\u0005");
					if(conMap.containsKey(str1[0])) {
						conMap.put(str1[0], conMap.get(str1[0]).append(",").append(
								str1[1]).append(" (").append(
										str1[2]).append(") "));
					}
					else {
					nodeIdBuilder = new StringBuilder();
					conMap.put(str1[0], nodeIdBuilder.append(str1[1]).append(" (").append(str1[2]).append(") "));
					}
				}
			}
			Iterator it = conMap.entrySet().iterator();
			while(it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        String dimensionName = (String)pairs.getKey();
		        String[] nodes = pairs.getValue().toString().split(",");
		        builder.append("{");
		        for(int i=0; i<nodes.length;i++) {
		        	builder.append(pairs.getKey()).append("=").append(nodes[i]);
		        	if(i != nodes.length-1) {
		        		builder.append(" or ");
		        	}
		        }
		        builder.append("}").append(" and ");
		    }			
			formattedCondtion = builder.toString().substring(0,(builder.toString().lastIndexOf("and")));
			System.out.println();
		}
		if(1 == ruleType){
			String[] str  = target.split("\u0005");
			builder.append(str[0]).append("=").append(str[1]);
			formattedCondtion = builder.toString();
		}
		if(5 == ruleType){
			String[] str  = condition.split("\u0004");
			for(String string:str) {
				String[] str1 = string.split("\u0005");
				builder.append(str1[0]).append("=").append(str1[1]);
				builder.append(" & ");
			}
			formattedCondtion = builder.toString().substring(0,(builder.toString().lastIndexOf('&')));
		}
		return formattedCondtion;
	}
	
	/**
	 * This method formats the consequences of a rule
	 * @param consequences
	 * @param condition
	 * @param ruleType
	 * @return formatted rule consequence
	 */
	private String formatRuleConsequences(String consequences, String condition, int ruleType) {
	    StringBuilder builder = new StringBuilder();
		String formattedConsequences = null;
		if(2 == ruleType){
			String[] str = consequences.split("\u0004");
			for(String string:str) {
				String[] str1 = string.split("\u0005");
				builder.append(str1[1]);
			}
			formattedConsequences = builder.toString();
		}
		else if(3 == ruleType){
			String[] str = consequences.split("\u0004");
			for(String string:str) {
				if(string.indexOf("\u0005") !=-1) {
					String[] str1 = string.split("\u0005");
					builder.append(str1[1]).append(" ").
					append("(").append(str1[2]).append(")");
				}
			}
			formattedConsequences = builder.toString();
		}
		else if(1 == ruleType){
			String[] str = condition.split("\u0004");
			for(String string:str) {
				String[] str1 = string.split("\u0005");
				builder.append(str1[1]).append(" ").
				append("(").append(str1[2]).append(")");
			}
			formattedConsequences = builder.toString();
		}
		else {
			formattedConsequences = consequences;
		}
		return formattedConsequences;
	}
	
	/**
	 * This method checks if the String is a number or not. 
	 * @param in
	 * @return boolean
	 */
	public boolean checkIfNumber(String in) {  
		  
	    try{  
	        Integer.parseInt(in);  
	    } catch(NumberFormatException ex){  
	        return false;  
	    }  
	    // only got here if we didn't return false  
	    return true;  
	}
	
	/**
	 * This loads the Search Screen where the search criteria's can be obtained from the web page.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadSearchScreen(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cubeId = (String)request.getSession().getAttribute("cubeId"); // fetches cube ID from the session
		validatePermission(request, cubeId); // A method to validate permission of the user using the cubeID 
		List<LabelValueBean> logicalOperators = new ArrayList<LabelValueBean>(); // creates an array List with list of values of logical operators 
		logicalOperators.add(new LabelValueBean("Earlier than", 
				"5"));
		logicalOperators.add(new LabelValueBean("Later than",
				"1"));
		logicalOperators.add(new LabelValueBean("Between",
				"11"));
		request.setAttribute("logicalOperators", logicalOperators);
		List<ColumnNames> searchTypes = new ArrayList<ColumnNames>(2); // creating a ArrayList with list of column names obtained under Column names enumerator
		
		searchTypes.add(ColumnNames.NONE_SELECTED); //Adding NONE SELECTED in the enumerator value
		String ruleType=request.getParameter("ruleType");// Fetches the rule type from request object
		// adding the search columns that belong to the given rule type
		if(Integer.parseInt(ruleType) ==1){
		searchTypes.add(ColumnNames.ADD_NODE);
		searchTypes.add(ColumnNames.TO_PARENT_NODE);
		}
		if(Integer.parseInt(ruleType) ==3){
		searchTypes.add(ColumnNames.MOVE_NODE);
		searchTypes.add(ColumnNames.TO);
		}
		if(Integer.parseInt(ruleType) ==4){
		searchTypes.add(ColumnNames.CONDITION);
		searchTypes.add(ColumnNames.TARGET);
		}
		if(Integer.parseInt(ruleType) ==2){
		searchTypes.add(ColumnNames.RENAME_NODE);
		searchTypes.add(ColumnNames.TO);
		}
		if(Integer.parseInt(ruleType) ==5){
		searchTypes.add(ColumnNames.TARGET);
		}
		searchTypes.add(ColumnNames.DESCRIPTION); //Adding description
		searchTypes.add(ColumnNames.AUTHOR); // Adding Author
		searchTypes.add(ColumnNames.SOURCE); // Adding Source
		request.setAttribute("searchTypes",searchTypes); // Storing the searchType list in the request
		List<StatusType> statusList = new ArrayList<StatusType>(); // Initializing the status list
		statusList.add(StatusType.ALL_RULE_STATUS); // Adding the option for all statuses
		statusList.add(StatusType.ACTIVE); // Adding when it is Active
		statusList.add(StatusType.INACTIVE);// Adding when it is inactive
		request.setAttribute("statusList", statusList);// Storing the status list in the request
		request.setAttribute("dimensionList", getDimensionList(request));// Fetching the dimension values
		HttpSession session = request.getSession(false); //Fetching session out of the request object
		SearchContext context = (SearchContext) session.getAttribute("RULE_SEARCH_CRITERIA");// get the stored search criteria from the session
		SearchRuleForm ruleForm = (SearchRuleForm) form ;
		if(context != null)
		{
			ruleForm.setEndDate(context.getEndDate());
			ruleForm.setStartDate(context.getStartDate());
			ruleForm.setLogicalOperator(context.getLogicalOperator());
			ruleForm.setRuleType(context.getRuleType());
			ruleForm.setSearchDimension(context.getSearchDimension());
			ruleForm.setStatus(context.getStatus());
			ruleForm.setSearchString(context.getSearchString());
			ruleForm.setSearchNode(context.getSearchNode());
			ruleForm.setEndDateHourMinute(context.getEndDateHourMinute());
			ruleForm.setStartDateHourMinute(context.getStartDateHourMinute());
			ruleForm.setSearchType(context.getSearchType());
		}
		request.setAttribute("languageLocale",LocaleUtil.getLocaleString(LocaleUtil.getLocale(request)));		
		request.setAttribute("dateFormatPattern",LocaleUtil.getJSDateFormatString(LocaleUtil.getDateFormat(request)));
		return mapping.findForward("loadSearchScreen");
	}
	
	/**
	 * This method stores the search values entered by the user in the session
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward applySearchCriteria(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		validatePermission(request, cubeId);
		HttpSession session = request.getSession(false); // Catches the session from the request object 
		SearchRuleForm ruleForm = (SearchRuleForm)form;
		SearchContext context = new SearchContext();
		context.setEndDate(ruleForm.getEndDate());
		context.setEndDateHourMinute(ruleForm.getEndDateHourMinute());
		context.setStartDate(ruleForm.getStartDate());
		context.setStartDateHourMinute(ruleForm.getStartDateHourMinute());
		context.setLogicalOperator(ruleForm.getLogicalOperator());
		context.setRuleType(ruleForm.getRuleType());
		context.setSearchDimension(ruleForm.getSearchDimension());
		context.setSearchNode(ruleForm.getSearchNode());
		context.setSearchType(ruleForm.getSearchType());
		context.setStatus(ruleForm.getStatus());
		context.setSearchString(ruleForm.getSearchString());
		session.setAttribute("RULE_SEARCH_CRITERIA", context);
		return mapping.findForward("applySearchCriteria");
	}
	
	/**
	 * Restores the search criteria to default
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward resetSearchContext(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		HttpSession session = request.getSession(false);
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		validatePermission(request, cubeId);
		session.removeAttribute("RULE_SEARCH_CRITERIA");
        return loadSearchScreen(mapping, form, request, response);
	}
	
	/**
	 * Fetches the details of a rule.
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward showDetials(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String ruleType = request.getParameter("ruleType");
		String ruleId = request.getParameter("ruleId");
		String cubeId = (String)request.getSession().getAttribute("cubeId");
		validatePermission(request, cubeId);
		RuleServices ruleServices = new RuleServices();
		RuleSearchInfoStruct[] infoStructs = ruleServices.getDataFromRuleInfoTable(Integer.parseInt(ruleType),
				ruleId, null, null, null, null, cubeId);
		String condition = null;
		String consequence = null;
		String target=request.getParameter("target");
		Map<String, String> titles = RuleManagementUIService.getRuleDetailTypes();
		if(infoStructs!=null && infoStructs.length !=0) {
			condition = infoStructs[0].getRuleCondition();
			consequence = infoStructs[0].getRuleConsequence();
		}
		if((4 != Integer.parseInt(ruleType)) && (5 != Integer.parseInt(ruleType))){
			if(!"".equalsIgnoreCase(target) &&
					"true".equalsIgnoreCase(target)){
			    request.setAttribute("ruleCondition",
			    					formatRuleConsequences(consequence, condition, 
			    					Integer.parseInt(ruleType)));
				request.setAttribute("ruleColumn", titles.get(target + ruleType));
			}
			else {
			request.setAttribute("ruleCondition" , formatRuleCondition(
					condition, consequence, Integer.parseInt(ruleType)));
			request.setAttribute("ruleColumn", titles.get(ruleType));
			}
		}
		else{ 
			String ruleDetail = getRuleDetails(request, ruleType, ruleId, cubeId, condition, consequence);
			request.setAttribute("ruleCondition", ruleDetail.toString());

			if(!"".equalsIgnoreCase(target) &&
					"true".equalsIgnoreCase(target)){
				request.setAttribute("ruleColumn", titles.get(target + ruleType));
			}
			else {
				request.setAttribute("ruleColumn", titles.get(ruleType));
			}
		    }
		  return mapping.findForward("showRuleDetails");
		}

	/**
	 * Builds the rule detail text with node names resolved from the dimension tables.
	 * @param request
	 * @param ruleType
	 * @param ruleId
	 * @param cubeId
	 * @param condition
	 * @param consequence
	 * @return
	 * @throws EPASSApplicationException 
	 */
	private String getRuleDetails(HttpServletRequest request, String ruleType, String ruleId, String cubeId,
			String condition, String consequence) throws EPASSApplicationException {
		String[] conditions = null;
		Map<String, StringBuilder> conMap = new HashMap<String, StringBuilder>();
		RuleServices ruleServices = new RuleServices();
		String target=request.getParameter("target");
		StringBuilder nodeIdBuilder = new StringBuilder();
		StringBuilder ruleDetailBuilder = new StringBuilder();
		if((5 == Integer.parseInt(ruleType)) || 
				(!"".equalsIgnoreCase(
						target) && "true".equalsIgnoreCase(target))){
			conditions = consequence.split("=");
			if(conditions != null && conditions.length!= 0) {
				conMap.put(conditions[0], nodeIdBuilder.append(conditions[1]));
			}
		}
		
		if((4 == Integer.parseInt(ruleType)) && 
				!"".equalsIgnoreCase(target) 
				&& "false".equalsIgnoreCase(target)){
			conditions = condition.split("\u0004");
			for(String str:conditions) {
				String[] str1 = str.split("\u0005");
				if(conMap.containsKey(str1[0])) {
					conMap.put(str1[0], 
							conMap.get(str1[0]).append(",").append(str1[1]));
				}
				else {
					nodeIdBuilder = new StringBuilder();
					conMap.put(str1[0], 
							nodeIdBuilder.append(str1[1]));
				}
			}
		}
		Iterator it = conMap.entrySet().iterator();
	    while(it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String dimensionName = (String)pairs.getKey();
	        
	        String[] nodeIds = pairs.getValue().toString().split(",");
 	        String nodeNameColumn = DetailDimensionDbViewHelper.getNameColumnName();
            String diemensionSysId= DetailDimensionDbViewHelper.getSysIdColumnName(dimensionName);
            dimensionName = DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName);
	        NodeNameBean[] beans = ruleServices.getNodeNameFromDimensionTable(nodeIds,nodeNameColumn,
	        		diemensionSysId,dimensionName,cubeId);
	        ruleDetailBuilder.append("{");
	        for(int i=0; i<beans.length;i++) {
	        	ruleDetailBuilder.append(pairs.getKey()).append("=").append(beans[i].getNodeName())
	        	.append(" (").append(beans[i].getNodeId()).append(") ");
	        	if(i != nodeIds.length-1) {
	        		ruleDetailBuilder.append(" or ");
	        	}
	        }
	        ruleDetailBuilder.append("}").append(" and ");
	    }
	    String ruleDetailString= ruleDetailBuilder.toString();
	    if(ruleDetailString.length()!=0) {
		    ruleDetailString = ruleDetailString.substring(0,(ruleDetailString.lastIndexOf(
		    		"and")));
	    }
		return ruleDetailString;
	}	

}
