/*
 * Backs the Struts pages that set up and submit a transactional classification job on the cube
 * whose id is kept in the session attribute "cubeId". Opening the form checks permissions and puts
 * option lists into request attributes: eligible dimensions, fact fields, knowledge-base types and
 * versions, date columns, and empty placeholder lists. Several handlers answer in-page requests by
 * writing an array straight to the response and returning null. The array's first element names
 * the response, and the rest are label/value pairs. Submitting re-checks permissions, copies the
 * form into a ClassificationInfoStruct with dates parsed in the user's format, and hands it to the
 * job service.
 */
package com.melnenix.spendmanager.dataenrichmentui.controllers.jobs;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CubeDatasetField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Fact;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.constants.DEJobConstants;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoStruct;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistry;
import com.melnenix.spendmanager.components.knowledgebase.spi.KnowledgeBaseRegistryProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects.PublishedKnowledgeBaseInfoVo;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceIntf;
import com.melnenix.spendmanager.coreservices.jobcontroller.spi.DEJobServiceProvider;
import com.melnenix.spendmanager.dataenrichmentui.forms.jobs.TransactionalClassificationForm;
import com.melnenix.spendmanager.dataenrichmentui.service.DataEnrichmentUiService;
import com.melnenix.viewer.controllers.util.UserSessionUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.framework.collection.CollectionOperations;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.util.LabelValueBean;
import org.apache.struts.util.MessageResources;

/**
 * DispatchAction sends each request to the public method named by the request parameter configured
 * on the action mapping. Each public method here is therefore a separate endpoint, and they share
 * no instance state.
 */
public class TransactionalClassificationAction extends DispatchAction {
	private static final Logger logger = Logger.getLogger(TransactionalClassificationAction.class);
	
	
	
	
	public ActionForward openTransactionalClassificationForm(ActionMapping mapping, ActionForm form, 
		          HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		ACUser user = UserSessionUtil.getUser(request);
		// A missing session attribute leaves cubeId null, and it is passed on to
		// validatePermission without a check.
		String cubeId = (String) request.getSession().getAttribute("cubeId");
		
		// Permissions are checked before any request attribute is set, so a refused user gets an
		// exception instead of a partly filled form.
		validatePermission(user, cubeId);
		
		// Sets kbTypes, kbVersions and createDateColumns, plus empty associatedIds and foriegnKeys
		// lists; getAssociatedIds and getforiegnKeyList later answer under those same names.
		initialzeTransactionClassificationForm(request);
		
		// getAvailableDimension may also set the dimnesionIsLocked message attribute when some
		// dimensions have jobs running.
		request.setAttribute("availableDimensions", getAvailableDimension(request));
		request.setAttribute("availableFactField", getAvailableFactField(request));

		String forward = "openTransactionalClassification";
		return mapping.findForward(forward);
  }
	
	
  /**
   * Both checks must pass: cube access, judged on the cube's configuration, and the user's
   * transactional classification permission. If either fails, a plain Exception is thrown and the
   * dispatched method stops there.
   */
  private void validatePermission(ACUser user, String cubeId) throws Exception {
	    CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
	    CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(cubeId); 
	    if(!(DataEnrichmentUiService.hasCubeAccessPermission(configuration, user) && 
           DataEnrichmentUiService.hasTransactionalClassificationPermission(user))) {
	      throw new Exception("User does not have cube access or transactional classification permission");
	    }
  }
  
	
  public ActionForward submitTransactionalClassificationJob(ActionMapping mapping, ActionForm form,
                     HttpServletRequest request, HttpServletResponse response) throws Exception {
	
	  ACUser user = UserSessionUtil.getUser(request);
	  String cubeId = (String) request.getSession().getAttribute("cubeId");
	  
	  // Checked again on submit, so a post that skipped the open step is still refused when the
	  // user lacks permission.
	  validatePermission(user, cubeId);
	  
	  TransactionalClassificationForm transactionalClassificationForm = 
		                                    (TransactionalClassificationForm)form; 
	  ClassificationInfoStruct classificationInfoStruct = new ClassificationInfoStruct();
	  classificationInfoStruct.setUserId(user.getId()); 
	  classificationInfoStruct.setJobName(transactionalClassificationForm.getJobName());
	  classificationInfoStruct.setDescription(transactionalClassificationForm.getDescription());
	
	  // Joins the date field and its hour:minute field using the user's own date format; the
	  // result is null when the date is blank or cannot be parsed.
	  classificationInfoStruct.setJobExpirationDate(
                                   getDateFromString(transactionalClassificationForm.getJobExpirationDate(), 
                                		   	     transactionalClassificationForm.getJobExpirationDateHourMinute(), user.getDateFormat()));
	  classificationInfoStruct.setTargetDimension(transactionalClassificationForm.getDimensionToEnrich());
	  classificationInfoStruct.setTransactionFieldToEnrich(transactionalClassificationForm.getEnrichTransactionalField()); 
	  classificationInfoStruct.setMinmatchscore(transactionalClassificationForm.getMinScore());
	
	  // The association-rule fields are copied only when the option is ticked; otherwise the
	  // struct keeps its own defaults for applyAssociationRules, foreignKey and associationId.
	  if(transactionalClassificationForm.getApplyAssociationRule()) {  
          classificationInfoStruct.setApplyAssociationRules(transactionalClassificationForm.getApplyAssociationRule());  
          classificationInfoStruct.setForeignKey(transactionalClassificationForm.getForeignKey()); 
          classificationInfoStruct.setAssociationId(transactionalClassificationForm.getAssociatedId());
	  }
	  
	
	  // The knowledge-base type and version are copied only when the user chose to specify a
	  // knowledge base.
	  if(transactionalClassificationForm.getSpecifyKB()){
	      classificationInfoStruct.setKnowledgebaseType(transactionalClassificationForm.getKbType());
	      classificationInfoStruct.setKnowledgebaseVersion(transactionalClassificationForm.getKbVersion());
	  }
	  // new Integer throws NumberFormatException when cubeId is null or not numeric, so submission
	  // needs a numeric cube id in the session.
	  classificationInfoStruct.setInputSetId(new Integer(cubeId));  
	  classificationInfoStruct.setNodeCreationDate(
            				getDateFromString(transactionalClassificationForm.getNodeCreationDate(),
                            				  transactionalClassificationForm.getNodeCreationDateHourMinute(), 
            				  user.getDateFormat()));
	  // Marks the struct as a transactional classification job for the shared job service.
	  classificationInfoStruct.setJobType(DEJobConstants.TRAN_CLASSIFICATION);
	
	  DEJobServiceIntf deJobService = DEJobServiceProvider.getDEJobServiceImpl();
	  // Nothing is returned to check, so a failure here reaches the caller only as an exception.
	  deJobService.submitClassificationJob(classificationInfoStruct);
	
	  return mapping.findForward("submitTransactionalClassification"); 
  }
	
  	
  /**
   * Returns null when dateStr is null or empty, or when parsing fails. timeStr is optional and is
   * read as hours, then optionally minutes, split on a colon.
   */
  private Date getDateFromString(String dateStr, String timeStr, String dateFormat) {
	  // SimpleDateFormat keeps mutable parse state, so a fresh one per call avoids sharing it
	  // between requests served by the single action instance.
	  SimpleDateFormat sdf = new SimpleDateFormat(dateFormat); 
	  Date date = null;
	  if (dateStr != null && !dateStr.equals("")) {
	      try { 
	          date = sdf.parse(dateStr); 
	          Calendar cal = Calendar.getInstance();
	          cal.setTime(date); 
	          if(timeStr != null && !"".equals(timeStr)){
	              // For "14:30" this gives ["14","30"], which sets hour 14 and minute 30. "9"
	              // gives one part, so only the hour is set. "9:30:15" gives three parts, so the
	              // minute check below is skipped.
	              String[] hrsMins = timeStr.split(":"); 
	              Scanner scanner = new Scanner(hrsMins[0]); 
	              // hasNextInt skips a non-numeric part without throwing, so "ab:30" still sets
	              // the minute to 30 and leaves the parsed hour as it was.
	              if(scanner.hasNextInt()){
	                  int hrs = scanner.nextInt();
	                  cal.set(Calendar.HOUR, hrs);                
	              }
	
	              if(hrsMins.length == 2){           
	                  scanner = new Scanner(hrsMins[1]);
	                  if(scanner.hasNextInt()){
	                      int mins = scanner.nextInt();
	                      cal.set(Calendar.MINUTE, mins);              
	                  } 
	              }
	          } 
	          // Rebuilds the Date from the calendar so the hour and minute changes take effect.
	          date = cal.getTime(); 
	      } catch (ParseException pe) {
	          // The exception is thrown at sdf.parse, before date is assigned, so the method
	          // returns null after logging.
	          logger.error("Failder to parse given date " + dateStr, pe);
	      }
	  }
	  return date;
  }
    
 
  /**
   * Fills the request attributes the form page needs on first display; each list is built fresh
   * for every request.
   */
  private void initialzeTransactionClassificationForm(HttpServletRequest request){
      
	  MessageResources resources = getResources(request, "dataEnrichmentMessages");
		        
	  this.setCreateDateColumns(request, resources);         
	  this.setKbType(request, resources); 
	
	  List<LabelValueBean> kbVersions = new ArrayList<LabelValueBean>();
	  KnowledgeBaseRegistry baseRegistry = KnowledgeBaseRegistryProvider.getKnowledgeBaseRegistry();
      // Preloads the versions for the UNSPSC type, passing 10 as the second argument. When the
      // user picks another type, getKbVersions reloads the list.
      PublishedKnowledgeBaseInfoVo[] baseInfoVos = baseRegistry.getPublishedKnowledgeBaseInfo("UNSPSC", 
    		                                                          10);
	  
	  // Each version label serves as both label and value, and the list is kept sorted
	  // case-insensitively as items are added.
	  for(PublishedKnowledgeBaseInfoVo publishedKBInfoVo : baseInfoVos) {
          CollectionOperations.addInSortedOrder(kbVersions, new LabelValueBean(
        		  publishedKBInfoVo.getVersionLabel(), publishedKBInfoVo.getVersionLabel()), 
                                            LabelValueBean.CASE_INSENSITIVE_ORDER);
	  }
	
	  request.setAttribute("kbVersions", kbVersions);
	
	  // The associatedIds and foriegnKeys lists start empty because they depend on which dimension
	  // is chosen later.
	  List<LabelValueBean> associatedIds = new ArrayList<LabelValueBean>();
	  request.setAttribute("associatedIds", associatedIds);
	
	  List<LabelValueBean> foriegnKeys = new ArrayList<LabelValueBean>();
	  request.setAttribute("foriegnKeys", foriegnKeys);   
      
  }
  
  
  /**
   * Builds two type options with localized labels and the fixed values "UNSPSC" and "Supplier".
   * They are sorted by label, so their order depends on the message resources.
   */
  private void setKbType(HttpServletRequest request, MessageResources resources){
	  List<LabelValueBean> kbTypes = new ArrayList<LabelValueBean> (2);
	
	  CollectionOperations.addInSortedOrder(kbTypes, new LabelValueBean(resources.getMessage("ui.job.dimension.classification.kbtype.commodity"), 
        		                                                            "UNSPSC"), 
                                            LabelValueBean.CASE_INSENSITIVE_ORDER);
	  CollectionOperations.addInSortedOrder(kbTypes, new LabelValueBean(resources.getMessage("ui.job.dimension.classification.kbtype.supplier"), 
        		                                                              "Supplier"), 
                                            LabelValueBean.CASE_INSENSITIVE_ORDER);
	
	  request.setAttribute("kbTypes", kbTypes);
  }
  
  
  /**
   * Looks up the published versions for the type chosen on the form and writes them straight to
   * the response. Returning null tells Struts not to forward.
   */
  public ActionForward getKbVersions(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                        							 HttpServletResponse response) throws Exception{
	
	  TransactionalClassificationForm transactionalClassificationForm = 
		                                  (TransactionalClassificationForm)form;
	  KnowledgeBaseRegistry baseRegistry = KnowledgeBaseRegistryProvider.getKnowledgeBaseRegistry();
      PublishedKnowledgeBaseInfoVo[] baseInfoVos = baseRegistry.getPublishedKnowledgeBaseInfo(
    		                                           transactionalClassificationForm.getKbType(), 
    		                                           10);
	
	  StringBuilder responseBuffer = new StringBuilder(); 
	  // Each version is written twice, as label and value. A version labelled v2 gives
	  // ["getKbVersions","v2","v2"], and no versions gives ["getKbVersions"].
	  responseBuffer.append("[\"getKbVersions\"");
	
	  for(PublishedKnowledgeBaseInfoVo baseInfoVo : baseInfoVos){
	      responseBuffer.append(",").append("\"").append(baseInfoVo.getVersionLabel()).append("\""); 
          responseBuffer.append(",").append("\"").append(baseInfoVo.getVersionLabel()).append("\"");
	  }
	
	  responseBuffer.append("]");
	  response.setContentType("text/html");
	  PrintWriter out = response.getWriter(); 
	  out.println(responseBuffer.toString());
	  out.flush();
	  return null; 
  }
   
  
  /**
   * Holds only the localized "select date" entry with an empty value; the real date columns come
   * later from getDimensionDateFields.
   */
  private void setCreateDateColumns(HttpServletRequest request, MessageResources resources){
		    
		List<LabelValueBean> createDateColumns = new ArrayList<LabelValueBean> (1);
	    createDateColumns.add(new LabelValueBean(resources.getMessage("ui.job.dimension.clustering.select.date"), ""));
	    request.setAttribute("createDateColumns", createDateColumns);
  }
  
  /**
   * Returns the reference-capable fields of the chosen dimension. An empty dimension name skips
   * the cube lookup and writes just ["getAssociatedIds"].
   */
  public ActionForward getAssociatedIds(ActionMapping mapping, ActionForm form, 
		                        HttpServletRequest request,HttpServletResponse response) throws Exception{

	  String cubeId = (String) request.getSession().getAttribute("cubeId");
	
	  TransactionalClassificationForm transactionalClassificationForm = 
		                                  (TransactionalClassificationForm)form;
	  String dimensionName = transactionalClassificationForm.getDimensionToEnrich(); 
	  
	  List<LabelValueBean> associatedIds = new ArrayList<LabelValueBean>();
	  if(!"".equals(dimensionName)){
          associatedIds = getAssociatedIdList(cubeId, dimensionName); 
	  }
	
	  StringBuilder responseBuffer = getResponseBufferContent("getAssociatedIds", associatedIds);
	
	  response.setContentType("text/html");
	  PrintWriter out = response.getWriter(); 
	  out.println(responseBuffer.toString());
	  out.flush();
	  return null;
  }
  
  /**
   * Offers as foreign-key choices the eligible dimensions other than the one being enriched.
   */
  public ActionForward getforiegnKeyList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                            			 HttpServletResponse response) throws Exception{

	  TransactionalClassificationForm transactionalClassificationForm = 
		                                  (TransactionalClassificationForm)form;
	
	  String dimensionName    = transactionalClassificationForm.getDimensionToEnrich();
	  // Reuses the dimension list, so index 0 holds the "select dimension" placeholder with an
	  // empty value.
	  List<LabelValueBean> foriegnKeys = getAvailableDimension(request);
	
	  LabelValueBean dimensionToEnrich = new LabelValueBean(dimensionName, dimensionName);
	  
	  // contains and remove depend on LabelValueBean equality, which is why a bean with the same
	  // label and value is built. When the dimension is absent, the list goes out unchanged,
	  // placeholder included.
	  if(foriegnKeys.contains(dimensionToEnrich)) {
		  foriegnKeys.remove(dimensionToEnrich); 
	      // get(0) cannot fail here because the placeholder is always present. For example, with
	      // placeholder, Region and Supplier, enriching Region leaves only Supplier.
	      LabelValueBean selectDataOption = foriegnKeys.get(0);
	      
	      if("".equals(selectDataOption.getValue())) 
	    	  foriegnKeys.remove(0);
	  }
	
	  StringBuilder responseBuffer = getResponseBufferContent("foriegnKeys", foriegnKeys);
	
	  response.setContentType("text/html");
	  PrintWriter out = response.getWriter(); 
	  out.println(responseBuffer.toString());
	  out.flush();
	  return null;
  }
  
 
  /**
   * With name foriegnKeys and one bean labelled and valued Region, this returns
   * ["foriegnKeys","Region","Region"]. An empty list returns ["foriegnKeys"].
   */
  private StringBuilder getResponseBufferContent(String responseVarName, List<LabelValueBean> addToResponselist) {
	  String comma = ",";
	  String doubleQuote = "\"";
	
	  // The response has the format: [\"responseVarName\",\"label\",\"value\", ...].
	  StringBuilder responseBuilder = new StringBuilder("[\""+ responseVarName +"\"");
	      
	  // While adding parameters to the response, enclose them in double quotes.       
	  for(int count=0; count<addToResponselist.size(); count++) {
	      responseBuilder.append(comma);
	      responseBuilder.append(doubleQuote);
	      responseBuilder.append(addToResponselist.get(count).getLabel());
	      responseBuilder.append(doubleQuote);
	      responseBuilder.append(comma);
	      responseBuilder.append(doubleQuote);
	      responseBuilder.append(addToResponselist.get(count).getValue());
	      responseBuilder.append(doubleQuote);
	  }
	  responseBuilder.append("]");
	  return responseBuilder;
  }
 
  /**
   * Lists the dimension's fields that can serve as references, each used as both label and value,
   * sorted case-insensitively.
   */
  private List<LabelValueBean> getAssociatedIdList(String cubeId,String dimensionName){
	
	  Cube cube = DataEnrichmentUiService.getCube(cubeId);
	  // The dimension found by name is used directly, so the name must match a dimension of the
	  // cube.
	  Dimension dimension = cube.findDimensionByName(dimensionName);
	
	  List<String> columnNames = dimension.getFieldNamesThatCanBeReferences();
	  List<LabelValueBean> associatedIds = new ArrayList<LabelValueBean>();  
	
	  for(String columnName : columnNames){
          CollectionOperations.addInSortedOrder(associatedIds, new LabelValueBean(columnName, columnName), 
                                            LabelValueBean.CASE_INSENSITIVE_ORDER);
	  }
	  return associatedIds;  
  }
     
  
  /**
   * Writes the dimension's minimum match score, then a "select date" placeholder pair, then a
   * label/value pair for each date-typed field of the dimension being enriched.
   */
  public ActionForward getDimensionDateFields(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                  HttpServletResponse response) throws Exception{
	
	  MessageResources resources = getResources(request, "dataEnrichmentMessages");
	
	  TransactionalClassificationForm transactionalClassificationForm = (TransactionalClassificationForm)form;
	  String dimensionName = transactionalClassificationForm.getDimensionToEnrich();
	
	  logger.info("Dimension Name to Enrich " + dimensionName);
	  String cubeId = (String)request.getSession().getAttribute("cubeId");
	  logger.info("cubeId " + cubeId );
	  Cube cube = DataEnrichmentUiService.getCube(cubeId); 
	  Dimension dimension = cube.findDimensionByName(dimensionName);
	
	  StringBuilder responseBuffer = new StringBuilder("[\"getDimensionDateFields\"");    
	
	  // The name match ignores case; the score, the pairs and the closing bracket are written only
	  // inside this branch.
	  if(dimension.getDimensionName().equalsIgnoreCase(dimensionName)) {
		  // A score of "75.6" is cut by the int cast to "75". A missing or empty score writes a
		  // bare comma instead, which leaves that position empty in the array.
		  if(dimension.getMinMatchScore() != null && !"".equalsIgnoreCase(dimension.getMinMatchScore())) { 
           double minMatchScore = Double.parseDouble(dimension.getMinMatchScore());
           responseBuffer.append(", \"" + (int)minMatchScore  + "\"");
		  } else {
			  responseBuffer.append(",");  
		  }
		  responseBuffer.append(",");
		  // The placeholder pair has a localized label and an empty value.
		  responseBuffer.append("\"" + resources.getMessage("ui.job.dimension.clustering.select.date") + "\"");
		  responseBuffer.append(",");
		  responseBuffer.append("\"" + "" +"\""); 
		
		  List<CubeDatasetField> fields = dimension.getFields();
		  for(CubeDatasetField cubeDatasetField : fields){ 
	          // "timestamp" must match exactly, while "datetime" matches in any case.
	          if (cubeDatasetField.getDataType().equals("timestamp") 
				  || cubeDatasetField.getDataType().equalsIgnoreCase("datetime")) {
	              responseBuffer.append(",");
	              // CREATED_DATE gets a localized label, but its value stays the real column name.
	              if("CREATED_DATE".equalsIgnoreCase(cubeDatasetField.getName())) {
	                  responseBuffer.append("\"" + resources.getMessage("ui.job.dimension.created.date") 
	                		                     + "\"");          
	              } else {
	                  responseBuffer.append("\"" + cubeDatasetField.getName() + "\"");
	              } 
	              responseBuffer.append(",");
	              responseBuffer.append("\"" + cubeDatasetField.getName() + "\"");
	          }	
		  }  
		  responseBuffer.append("]");   
	  } 
	
	  response.setContentType("text/html");
	  PrintWriter out = response.getWriter(); 
	  out.println(responseBuffer.toString());
	  out.flush();
	  return null; 
  }
  
		
    /** 
	* Utility Method to get List of dimension eligible for transactional classification.
	* Only simple dimensions are offered.
	* One can not run transactional classification job on a locked dimension,
	* i.e. one on which a job is running.
	* @param request    current request; the cubeId is read from its session.
	* @return List<LabelValueBean>  dimensionList for which a user can run transactional
	*								classification 
	*/
	private List<LabelValueBean> getAvailableDimension(HttpServletRequest request) {
		        	String cubeId = (String) request.getSession().getAttribute("cubeId");
		        	MessageResources resources = getResources(request, "dataEnrichmentMessages");
		        	
	
		        	List<LabelValueBean> dimensionNameList = new ArrayList<LabelValueBean>();
		        	List<Dimension>      dimensionList     = DataEnrichmentUiService.getDimensionList(cubeId);
		        	
		        	//You can not do classification on a locked dimension.
		       		//Following StringBuilder variable will give us the list of dimension name for which job is
		       		//currently running. This list will be shown to the user as message
		        	StringBuilder dimensionNameJobRunnings = new StringBuilder();
		        	// Counts the locked dimensions so the message can choose between singular and
		        	// plural wording.
		        	int countDimensionNameJobRunnings = 0;
			
		        	for(Dimension dimension : dimensionList){
		        		boolean isDimensionLocked = 
		        		DataEnrichmentUiService.isDimensionLocked(cubeId, dimension.getDimensionId());
		        	
		           	// Locked dimensions are reported whatever their type, while unlocked ones are
		           	// listed only when their type is simple.
		           	if(!isDimensionLocked){
		        		String dimensionType = dimension.getDimensionType();
		        		//Only simple dimensions are enriched.
		        		if(dimensionType.equalsIgnoreCase("simple"))
		        			CollectionOperations.addInSortedOrder(dimensionNameList, 
		        	                                  new LabelValueBean(dimension.getDimensionName(), dimension.getDimensionName()), 
		        	                                  LabelValueBean.CASE_INSENSITIVE_ORDER);
			
		        	}
		        	else{
		        		//Dimension is locked.
		        		if(dimensionNameJobRunnings.length() == 0)
		        			dimensionNameJobRunnings.append(dimension.getDimensionName());
		        		else
		        			dimensionNameJobRunnings.append(",").append(dimension.getDimensionName());
		            	
		        		//Count of dimension which is locked.
		        		countDimensionNameJobRunnings ++;
		        	}
		        	}
		        	
		        	// The placeholder is inserted at index 0 after sorting so it stays first;
		        	// getforiegnKeyList relies on that position.
		        	dimensionNameList.add(0, new LabelValueBean(resources.getMessage("ui.job.dimension.clustering.select.dimension"), 
		        			                                    ""));
	    
		        	// Called even when nothing is locked, because the callee does nothing when the
		        	// count is zero.
		        	addMessageForDimensionNotEligible(request, resources, dimensionNameJobRunnings, 
		        			                          countDimensionNameJobRunnings);
	        
		        	return dimensionNameList;
    }
    

	/**
     *  @param request
     *  @param resources
     *  @param dimensionNameJobRunnings  It holds the list of dimension Name for which 
     *                                   job is currently running.
     *  @param countDimensionNameJobRunnings  Total number of dimension Name 
     *                                        for which job is currently running.              					                                        
     */
   private void addMessageForDimensionNotEligible(HttpServletRequest request,
        		                                  MessageResources resources,
        		                                  StringBuilder dimensionNameJobRunnings,
        		                                  int countDimensionNameJobRunnings){
        	
        	// For example, locked Region and Supplier give "Region,Supplier" with the
        	// multiple-dimension suffix, while one locked dimension uses the single suffix.
        	if(countDimensionNameJobRunnings > 0){
    
        		String messageSuffix = resources.getMessage("ui.msg.job.single.dimension.not.available.suffix");
        		if(countDimensionNameJobRunnings > 1)
        			messageSuffix = resources.getMessage("ui.msg.job.multiple.dimension.not.available.suffix");
	
        		ActionMessages messages = new ActionMessages();
        		messages.add(ActionMessages.GLOBAL_MESSAGE, 
        				     new ActionMessage("ui.msg.job.dimension.not.available",
        	                 new Object[]{dimensionNameJobRunnings.toString(), messageSuffix}));
	
        		// The page must read this exact attribute name to show the message.
        		request.setAttribute("dimnesionIsLocked", messages);
        	}
    }
       
     
	/**
     * Utility Method to get list of available fact fields
     *  
     * @return List<LabelValueBean>   List of fact field for which user can do classification
     */
    private List<LabelValueBean> getAvailableFactField(HttpServletRequest request) {
        	// Takes the fact of the session's cube and offers its data fields as enrichment
        	// targets.
        	String cubeId = (String) request.getSession().getAttribute("cubeId");
        	Fact fact     = DataEnrichmentUiService.getCube(cubeId).getFact();   
    
        	List<CubeDatasetField> allFactFileds = fact.getDataFields();
    	
        	List<LabelValueBean> factFieldName = new ArrayList<LabelValueBean>();
    	  
        	for(CubeDatasetField cubeDatasetField : allFactFileds){
        		// Fields whose role is PK, in any case, are left out.
        		if(!"PK".equalsIgnoreCase(cubeDatasetField.getRole())){
        			//Date/time columns are not offered as fact fields.
        			if (!cubeDatasetField.getDataType().equals("timestamp") 
        			    && !cubeDatasetField.getDataType().equalsIgnoreCase("datetime")) {
        			    // The field name is both label and value, and the list stays sorted
        			    // case-insensitively; unlike the dimension list, it has no placeholder
        			    // entry.
        			    CollectionOperations.addInSortedOrder(factFieldName, 
        			                                          new LabelValueBean(cubeDatasetField.getName(), cubeDatasetField.getName()), 
        			                                          LabelValueBean.CASE_INSENSITIVE_ORDER);
        			}
        	    }
        	}
        	return factFieldName;
    }
}
