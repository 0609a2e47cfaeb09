/*
 * Holds the settings of one enrichment rule and converts a fixed subset of them to and from a flat
 * string map. toMap writes twenty fields under fixed keys, and toVo reads the same twenty keys
 * back. Three keys differ from their field names: "dimensionName", "resetNode" and
 * "rulesApplicationIterations". All other fields are set and read only through their accessors, so
 * a toMap/toVo round trip leaves them at their defaults. For example, dates, job fields, the
 * selected flags and the lock flags all come back null or false.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RuleInfoStruct {
	
	/**
	 * This date, the job fields, user id, strategy-independent description and input set id below
	 * are never written by toMap or read by toVo.
	 */
	private Date expirationDate;
	
	private String jobName;
	private Integer jobId;
	private Integer jobType;

	private String userId;

	private String strategyName;

	private String description;

	private Integer inputSetId;

	//Dimension to which this rule applies to
	private String dimensionToEnrich;

	/**
	 * Boxed so that "no rule type" can be told apart from a value. toVo leaves it null when the
	 * "ruleType" key is absent, and toMap then omits the key.
	 */
	private Integer ruleType;
	/**
	 * These five strings are copied one-to-one under keys equal to their field names, with no
	 * check that only one of them is filled.
	 */
	private String addRuleType;
	private String moveRuleType;
	private String renameRuleType;
	private String mapRuleType;
	private String resetRuleType;
	
	private String dimensionToReset;
	/**
	 * Carried in the map under the key "resetNode", not under its field name.
	 */
	private String nodeToReset;

	/**
	 * Only the value strings of weight, specificity, time, user authorisation and node depth, plus
	 * their Cond strings, go through the map. The Boolean selected flags stay outside it.
	 */
	private String weight;
	private Boolean weightselected;

	private String specificity;
	private Boolean specificityselected;
	private String specificityCond;

	private String time;
	private Boolean timeselected;
	private String timeCond;


	private String userAuthorisation;
	private Boolean userAuthorisationselected;
	private String userAuthorisationCond;
	//userauthorization can be a string

	private String addNodeDepth;
	private Boolean addNodeDepthselected;
	private String addNodeDepthCond;
	/**
	 * A primitive that defaults to 0. toMap therefore always writes it, and toVo turns a missing
	 * key back into 0 rather than null.
	 */
	private int ruleApplicationIterations;
	
	/**
	 * Lock flags are plain booleans defaulting to false, and they are not part of the map form.
	 */
	private boolean acquireCubeLock;
	private boolean releaseCubeLock;
	
	private Date scheduledStartDate;
	
	/**
	 * Neither this string nor factCreatedDate below is included in toMap or toVo.
	 */
	private String applysequentialMapRules;
	
	private String factCreatedDate;
	
	
	public boolean isAcquireCubeLock() {
		return acquireCubeLock;
	}

	public void setAcquireCubeLock(boolean acquireCubeLock) {
		this.acquireCubeLock = acquireCubeLock;
	}

	public boolean isReleaseCubeLock() {
		return releaseCubeLock;
	}

	public void setReleaseCubeLock(boolean releaseCubeLock) {
		this.releaseCubeLock = releaseCubeLock;
	}

	public String getAddNodeDepth() {
		return addNodeDepth;
	}

	public void setAddNodeDepth(String addNodeDepth) {
		this.addNodeDepth = addNodeDepth;
	}

	public String getAddNodeDepthCond() {
		return addNodeDepthCond;
	}

	public void setAddNodeDepthCond(String addNodeDepthCond) {
		this.addNodeDepthCond = addNodeDepthCond;
	}
	
	public Boolean getAddNodeDepthselected() {
		return addNodeDepthselected;
	}

	public void setAddNodeDepthselected(Boolean addNodeDepthselected) {
		this.addNodeDepthselected = addNodeDepthselected;
	}

	public String getAddRuleType() {
		return addRuleType;
	}

	public void setAddRuleType(String addRuleType) {
		this.addRuleType = addRuleType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDimensionToEnrich() {
		return dimensionToEnrich;
	}

	public void setDimensionToEnrich(String dimensionToEnrich) {
		this.dimensionToEnrich = dimensionToEnrich;
	}

	public String getDimensionToReset() {
		return dimensionToReset;
	}

	public void setDimensionToReset(String dimensionToReset) {
		this.dimensionToReset = dimensionToReset;
	}

	public Integer getInputSetId() {
		return inputSetId;
	}

	public void setInputSetId(Integer inputSetId) {
		this.inputSetId = inputSetId;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public Integer getJobType() {
		return jobType;
	}

	public void setJobType(Integer jobType) {
		this.jobType = jobType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMapRuleType() {
		return mapRuleType;
	}

	public void setMapRuleType(String mapRuleType) {
		this.mapRuleType = mapRuleType;
	}

	public String getMoveRuleType() {
		return moveRuleType;
	}

	public void setMoveRuleType(String moveRuleType) {
		this.moveRuleType = moveRuleType;
	}

	public String getNodeToReset() {
		return nodeToReset;
	}

	public void setNodeToReset(String nodeToReset) {
		this.nodeToReset = nodeToReset;
	}

	public String getRenameRuleType() {
		return renameRuleType;
	}

	public void setRenameRuleType(String renameRuleType) {
		this.renameRuleType = renameRuleType;
	}

	public String getResetRuleType() {
		return resetRuleType;
	}

	public void setResetRuleType(String resetRuleType) {
		this.resetRuleType = resetRuleType;
	}

	public Integer getRuleType() {
		return ruleType;
	}

	public void setRuleType(Integer ruleType) {
		this.ruleType = ruleType;
	}

	public String getSpecificity() {
		return specificity;
	}

	public void setSpecificity(String specificity) {
		this.specificity = specificity;
	}

	public String getSpecificityCond() {
		return specificityCond;
	}

	public void setSpecificityCond(String specificityCond) {
		this.specificityCond = specificityCond;
	}
	
	public Boolean getSpecificityselected() {
		return specificityselected;
	}

	public void setSpecificityselected(Boolean specificityselected) {
		this.specificityselected = specificityselected;
	}

	public String getStrategyName() {
		return strategyName;
	}

	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeCond() {
		return timeCond;
	}

	public void setTimeCond(String timeCond) {
		this.timeCond = timeCond;
	}

	public Boolean getTimeselected() {
		return timeselected;
	}

	public void setTimeselected(Boolean timeselected) {
		this.timeselected = timeselected;
	}

	public String getUserAuthorisation() {
		return userAuthorisation;
	}

	public void setUserAuthorisation(String userAuthorisation) {
		this.userAuthorisation = userAuthorisation;
	}

	public String getUserAuthorisationCond() {
		return userAuthorisationCond;
	}

	public void setUserAuthorisationCond(String userAuthorisationCond) {
		this.userAuthorisationCond = userAuthorisationCond;
	}
	
	public Boolean getUserAuthorisationselected() {
		return userAuthorisationselected;
	}

	public void setUserAuthorisationselected(Boolean userAuthorisationselected) {
		this.userAuthorisationselected = userAuthorisationselected;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
	
	public Boolean getWeightselected() {
		return weightselected;
	}

	public void setWeightselected(Boolean weightselected) {
		this.weightselected = weightselected;
	}
	
	public int getRuleApplicationIterations() {
		return ruleApplicationIterations;
	}

	public void setRuleApplicationIterations(int ruleApplicationIterations) {
		this.ruleApplicationIterations = ruleApplicationIterations;
	}
	
	/**
	 * Drops null values so that an absent key, rather than the text "null", marks an unset field.
	 * Non-null values are turned into text with String.valueOf, for example Integer 7 becomes "7".
	 */
	private static void addNonNullParam(Map<String,String> data, String name, Object value)
	{
		if(value!=null)
		{
			data.put(name, String.valueOf(value));
		}
	}

	/**
	 * Builds a new instance by reading each of the twenty keys written by toMap. Keys that are
	 * absent leave strings and ruleType null and set iterations to 0. Extra keys in the map are
	 * ignored.
	 */
	public static RuleInfoStruct toVo(Map<String,String> dataMap)
	{
		RuleInfoStruct vo = new RuleInfoStruct();
		vo.setDimensionToEnrich(getStringValue(dataMap,"dimensionName"));
		// A non-numeric "ruleType" text makes Integer.valueOf throw NumberFormatException, which
		// aborts the whole conversion.
		vo.setRuleType(getIntegerValue(dataMap,"ruleType"));
		vo.setStrategyName(getStringValue(dataMap,"strategyName"));
		vo.setWeight(getStringValue(dataMap,"weight"));
		vo.setSpecificity(getStringValue(dataMap,"specificity"));
		vo.setSpecificityCond(getStringValue(dataMap,"specificityCond"));
		vo.setTime(getStringValue(dataMap, "time"));
		vo.setTimeCond(getStringValue(dataMap,"timeCond"));
		vo.setUserAuthorisation(getStringValue(dataMap,"userAuthorisation"));
		vo.setUserAuthorisationCond(getStringValue(dataMap, "userAuthorisationCond"));
		vo.setAddNodeDepth(getStringValue(dataMap, "addNodeDepth"));
		vo.setAddNodeDepthCond(getStringValue(dataMap, "addNodeDepthCond"));
		vo.setAddRuleType(getStringValue(dataMap, "addRuleType"));
		vo.setMoveRuleType(getStringValue(dataMap, "moveRuleType"));
		vo.setRenameRuleType(getStringValue(dataMap, "renameRuleType"));
		vo.setMapRuleType(getStringValue(dataMap, "mapRuleType"));
		vo.setResetRuleType(getStringValue(dataMap, "resetRuleType"));
		vo.setDimensionToReset(getStringValue(dataMap, "dimensionToReset"));
		vo.setNodeToReset(getStringValue(dataMap, "resetNode"));
		// The key is plural ("rules…") while the field is singular; both sides of the conversion
		// use this same spelling.
		vo.setRuleApplicationIterations(getIntValue(dataMap,"rulesApplicationIterations"));
		return vo;
	}
	
	
	
	private static String getStringValue(Map<String,String> dataMap,String name)
	{
		return dataMap.get(name);
	}
	
	/**
	 * Used for the primitive iterations field, so a missing key maps to 0. Any present text must
	 * parse as an int, otherwise NumberFormatException is thrown. For example, "3" gives 3 and "
	 * 3" throws.
	 */
	private static int getIntValue(Map<String,String> dataMap,String name)
	{
		String value = dataMap.get(name);
		if(value==null){return 0;}
		return Integer.parseInt(value);
	}
	
	/**
	 * Boxed counterpart of getIntValue, which keeps null for a missing key instead of substituting
	 * 0.
	 */
	private static Integer getIntegerValue(Map<String,String> dataMap,String name)
	{
		String value = dataMap.get(name);
		if(value==null){return null;}
		return Integer.valueOf(value);
	}
	
	
	
	/**
	 * Produces a new mutable map holding only the non-null values among the twenty converted
	 * fields, as decimal or plain text. Feeding the result to toVo restores those fields. For
	 * example, ruleType 2 and iterations 3 go out as "2" and "3" and come back as 2 and 3.
	 */
	public static Map<String,String> toMap(RuleInfoStruct ruleInfoStruct)
	{
		// Capacity 20 lets HashMap hold all twenty possible entries without resizing, since it
		// rounds up to 32 with a threshold of 24.
		Map<String,String> parameterList = new HashMap<String,String>(20);
		addNonNullParam(parameterList,"dimensionName",ruleInfoStruct.getDimensionToEnrich());
		addNonNullParam(parameterList,"ruleType",ruleInfoStruct.getRuleType());
		addNonNullParam(parameterList, "strategyName", ruleInfoStruct.getStrategyName());
		addNonNullParam(parameterList, "weight", ruleInfoStruct.getWeight());
		addNonNullParam(parameterList, "specificity", ruleInfoStruct.getSpecificity());
		addNonNullParam(parameterList, "specificityCond", ruleInfoStruct.getSpecificityCond());
		addNonNullParam(parameterList, "time", ruleInfoStruct.getTime());
		addNonNullParam(parameterList, "timeCond", ruleInfoStruct.getTimeCond());
		addNonNullParam(parameterList, "userAuthorisation", ruleInfoStruct.getUserAuthorisation());
		addNonNullParam(parameterList, "userAuthorisationCond", ruleInfoStruct.getUserAuthorisationCond());
		addNonNullParam(parameterList, "addNodeDepth", ruleInfoStruct.getAddNodeDepth());
		addNonNullParam(parameterList, "addNodeDepthCond", ruleInfoStruct.getAddNodeDepthCond());
		addNonNullParam(parameterList, "addRuleType", ruleInfoStruct.getAddRuleType());
		addNonNullParam(parameterList, "moveRuleType", ruleInfoStruct.getMoveRuleType());
		addNonNullParam(parameterList, "renameRuleType", ruleInfoStruct.getRenameRuleType());
		addNonNullParam(parameterList, "mapRuleType", ruleInfoStruct.getMapRuleType());
		addNonNullParam(parameterList, "resetRuleType", ruleInfoStruct.getResetRuleType());
		addNonNullParam(parameterList, "dimensionToReset", ruleInfoStruct.getDimensionToReset());
		addNonNullParam(parameterList, "resetNode", ruleInfoStruct.getNodeToReset());
		// The int is autoboxed before the null check, so this entry is always present, even when
		// it is 0.
		addNonNullParam(parameterList, "rulesApplicationIterations", ruleInfoStruct.getRuleApplicationIterations());
		return parameterList;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Date getScheduledStartDate() {
		return scheduledStartDate;
	}

	public void setScheduledStartDate(Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}

	public String getApplysequentialMapRules() {
		return applysequentialMapRules;
	}

	public void setApplysequentialMapRules(String applysequencialMapRules) {
		this.applysequentialMapRules = applysequencialMapRules;
	}
	
	public String getFactCreatedDate() {
		return factCreatedDate;
	}

	public void setFactCreatedDate(String factCreatedDate) {
		this.factCreatedDate = factCreatedDate;
	}

}
