/*
 * Holds the settings of one classification job as a mutable bean and turns them into a flat
 * string-to-string parameter map. Callers fill fields through the setters, then call
 * getClassificationParameterMap, which reads the getters, adds knowledge-base connection settings
 * from EPASSConfig and formats dates with SAJobDateFormatHelper. No setter validates or converts
 * its input, and nothing is cached: each map call rebuilds its result from the current field
 * values and configuration. Several fields, such as job identity, status, user and schedule, are
 * only carried by the bean and never reach the map.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import com.fendano.Framework.Grid.shared.xmlutil.SAJobDateFormatHelper;
import com.fendano.Utility.EPASSConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClassificationInfoStruct {

	/**
	 * getClassificationParameterMap does not read this field, nor jobId, id, jobName, jobType,
	 * description or classificationJobStatusId.
	 */
	private String userId;
	/**
	 * Only the exact, case-sensitive value "Supplier" reaches the map as given; any other value,
	 * or null, is sent as "UNSPSC".
	 */
	private String knowledgebaseType;
	/**
	 * Boolean wrappers here and below are tri-state: null leaves the matching key out of the map,
	 * while false is still sent as the string "false".
	 */
	private Boolean rememberExistingStructure;
	/**
	 * The four attribute strings are sent only when content is non-null; the source and target
	 * values go under the keys "sourceAttributes" and "targetAttributes".
	 */
	private String knownAttributes;
	private String sourceKnownAttributes;
	private String targetKnownAttributes;
	private String knownAttributeNames;
	private String associatedDimension;
	private Integer jobId;
	private String transactionFieldToEnrich;
	private Integer id;
	private String knowledgebaseVersion;
	private Integer classificationJobStatusId;
	private Boolean fullTreePathEnabled;
	private Boolean classifyUnclassifiedNodesWrtKb;
	private String dimensionToEnrich;
	/**
	 * structuredContent, unStructuredContent, targetDimensionAssociationColumn and
	 * associatedDimension are not read by getClassificationParameterMap; only content feeds the
	 * "contentSelected" key.
	 */
	private String structuredContent;
	private String unStructuredContent;
	private Boolean applyAssociationRules;
	private String targetDimensionAssociationColumn;
	private String jobName;
	private Integer jobType;
	private String targetDimension;
	private String description;
	/**
	 * Kept as text and sent unparsed under "minMatchScore"; no range or number format is checked
	 * here.
	 */
	private String minmatchscore;
	/**
	 * Sent as a string produced by SAJobDateFormatHelper, as is jobExpirationDate.
	 */
	private Date nodeCreationDate;
	private String createDateColumn;
	private Date jobExpirationDate;
	/**
	 * associationId and foreignKey are sent only when applyAssociationRules is non-null.
	 */
	private String associationId;
	private String foreignKey;
	private String content;
	/**
	 * inputSetId, lastReviewedDate, ruleBasedMapping and scheduledStartDate are not read by
	 * getClassificationParameterMap.
	 */
	private Integer inputSetId;

	private Boolean trainingSetResults;
	/**
	 * Sent as "trainingSetName" only when trainingSetResults is non-null, so setting it alone does
	 * not change the map.
	 */
	private String trainingSet;
	private Boolean ruleBasedMapping;
	private Date lastReviewedDate;
	private Boolean vendorSemantics;
	private Date scheduledStartDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Boolean getApplyAssociationRules() {
		return applyAssociationRules;
	}

	public void setApplyAssociationRules(Boolean applyAssociationRules) {
		this.applyAssociationRules = applyAssociationRules;
	}

	public String getAssociatedDimension() {
		return associatedDimension;
	}

	public void setAssociatedDimension(String associatedDimension) {
		this.associatedDimension = associatedDimension;
	}

	public String getAssociationId() {
		return associationId;
	}

	public void setAssociationId(String associationId) {
		this.associationId = associationId;
	}

	public Integer getClassificationJobStatusId() {
		return classificationJobStatusId;
	}

	public void setClassificationJobStatusId(Integer classificationJobStatusId) {
		this.classificationJobStatusId = classificationJobStatusId;
	}

	public Boolean getClassifyUnclassifiedNodesWrtKb() {
		return classifyUnclassifiedNodesWrtKb;
	}

	public void setClassifyUnclassifiedNodesWrtKb(Boolean classifyUnclassifiedNodesWrtKb) {
		this.classifyUnclassifiedNodesWrtKb = classifyUnclassifiedNodesWrtKb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDateColumn() {
		return createDateColumn;
	}

	public void setCreateDateColumn(String createDateColumn) {
		this.createDateColumn = createDateColumn;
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

	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	public Boolean getFullTreePathEnabled() {
		return fullTreePathEnabled;
	}

	public void setFullTreePathEnabled(Boolean fullTreePathEnabled) {
		this.fullTreePathEnabled = fullTreePathEnabled;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getInputSetId() {
		return inputSetId;
	}

	public void setInputSetId(Integer inputSetId) {
		this.inputSetId = inputSetId;
	}

	public Date getJobExpirationDate() {
		return jobExpirationDate;
	}

	public void setJobExpirationDate(Date jobExpirationDate) {
		this.jobExpirationDate = jobExpirationDate;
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

	public String getKnowledgebaseType() {
		return knowledgebaseType;
	}

	public void setKnowledgebaseType(String knowledgebaseType) {
		this.knowledgebaseType = knowledgebaseType;
	}

	public String getKnowledgebaseVersion() {
		return knowledgebaseVersion;
	}

	public void setKnowledgebaseVersion(String knowledgebaseVersion) {
		this.knowledgebaseVersion = knowledgebaseVersion;
	}

	public String getKnownAttributeNames() {
		return knownAttributeNames;
	}

	public void setKnownAttributeNames(String knownAttributeNames) {
		this.knownAttributeNames = knownAttributeNames;
	}

	public String getKnownAttributes() {
		return knownAttributes;
	}

	public void setKnownAttributes(String knownAttributes) {
		this.knownAttributes = knownAttributes;
	}

	public Date getLastReviewedDate() {
		return lastReviewedDate;
	}

	public void setLastReviewedDate(Date lastReviewedDate) {
		this.lastReviewedDate = lastReviewedDate;
	}

	public String getMinmatchscore() {
		return minmatchscore;
	}

	public void setMinmatchscore(String minmatchscore) {
		this.minmatchscore = minmatchscore;
	}

	public Date getNodeCreationDate() {
		return nodeCreationDate;
	}

	public void setNodeCreationDate(Date nodeCreationDate) {
		this.nodeCreationDate = nodeCreationDate;
	}

	public Boolean getRememberExistingStructure() {
		return rememberExistingStructure;
	}

	public void setRememberExistingStructure(Boolean rememberExistingStructure) {
		this.rememberExistingStructure = rememberExistingStructure;
	}

	public Boolean getRuleBasedMapping() {
		return ruleBasedMapping;
	}

	public void setRuleBasedMapping(Boolean ruleBasedMapping) {
		this.ruleBasedMapping = ruleBasedMapping;
	}

	public String getSourceKnownAttributes() {
		return sourceKnownAttributes;
	}

	public void setSourceKnownAttributes(String sourceKnownAttributes) {
		this.sourceKnownAttributes = sourceKnownAttributes;
	}

	public String getStructuredContent() {
		return structuredContent;
	}

	public void setStructuredContent(String structuredContent) {
		this.structuredContent = structuredContent;
	}

	public String getTargetDimension() {
		return targetDimension;
	}

	public void setTargetDimension(String targetDimension) {
		this.targetDimension = targetDimension;
	}

	public String getTargetDimensionAssociationColumn() {
		return targetDimensionAssociationColumn;
	}

	public void setTargetDimensionAssociationColumn(
			String targetDimensionAssociationColumn) {
		this.targetDimensionAssociationColumn = targetDimensionAssociationColumn;
	}

	public String getTargetKnownAttributes() {
		return targetKnownAttributes;
	}

	public void setTargetKnownAttributes(String targetKnownAttributes) {
		this.targetKnownAttributes = targetKnownAttributes;
	}

	public String getTrainingSet() {
		return trainingSet;
	}

	public void setTrainingSet(String trainingSet) {
		this.trainingSet = trainingSet;
	}

	public Boolean getTrainingSetResults() {
		return trainingSetResults;
	}

	public void setTrainingSetResults(Boolean trainingSetResults) {
		this.trainingSetResults = trainingSetResults;
	}

	public String getTransactionFieldToEnrich() {
		return transactionFieldToEnrich;
	}

	public void setTransactionFieldToEnrich(String transactionFieldToEnrich) {
		this.transactionFieldToEnrich = transactionFieldToEnrich;
	}

	public String getUnStructuredContent() {
		return unStructuredContent;
	}

	public void setUnStructuredContent(String unStructuredContent) {
		this.unStructuredContent = unStructuredContent;
	}

	public Boolean getVendorSemantics() {
		return vendorSemantics;
	}

	public void setVendorSemantics(Boolean vendorSemantics) {
		this.vendorSemantics = vendorSemantics;
	}

	/**
	 * Builds a new HashMap on every call, so a caller may change the returned map without touching
	 * this object; keys for unset optional fields are left out rather than mapped to null.
	 */
	public Map<String, String> getClassificationParameterMap() {

		HashMap<String, String> parameterList = new HashMap<String, String>();

		if (null != getDimensionToEnrich()) {
			parameterList.put("dimensionName", getDimensionToEnrich());
		}

		if (null != getTargetDimension()) {
			parameterList.put("targetDimensionName", getTargetDimension());
		}

		// Boolean.toString yields "true" or "false"; key strings are written as they stand, and
		// changing one changes what readers of the map find.
		if (null != getVendorSemantics()) {
			parameterList.put("doVenodrSemantics", getVendorSemantics().toString());
		}

		// The configuration is queried on each call rather than kept in a field.
		EPASSConfig config = EPASSConfig.getInstance();

		String kbType = getKnowledgebaseType();

		// Example: "Supplier" stays "Supplier", while "supplier" or null both become "UNSPSC",
		// because equals is case-sensitive and the null check comes first.
		if (null != kbType && kbType.equals("Supplier")) {

			parameterList.put("knowledgeBaseType", kbType);

		} else {

			parameterList.put("knowledgeBaseType", "UNSPSC");

		}

		// These seven connection entries, including the admin user and password, are put
		// unconditionally; if getStringParameter yields null, the key is still present with a null
		// value, since HashMap accepts null values.
		parameterList.put("knowledgebase_jdbc_url", config.getStringParameter("epass.sa.kb.jdbc.template"));
		parameterList.put("knowledgebase_server", config.getStringParameter("epass.sa.kb.server"));
		parameterList.put("knowledgebase_databse", config.getStringParameter("epass.sa.kb.defaultdb"));
		parameterList.put("knowledgebase_jdbc_port", config.getStringParameter("epass.sa.kb.server.port"));
		parameterList.put("knowledgebase_user", config.getStringParameter("epass.sa.kb.admin.user"));
		parameterList.put("knowledgebase_password", config.getStringParameter("epass.sa.kb.admin.password"));
		parameterList.put("knowledgebase_jdbc_driver", config.getStringParameter("epass.sa.kb.controldb.drivername"));

		if (null != getKnowledgebaseVersion()) {
			parameterList.put("knowledgeBaseVersion", getKnowledgebaseVersion());
		}

		if (null != getCreateDateColumn()) {
			parameterList.put("createDateColumn", getCreateDateColumn());
		}

		// Both dates go out as text in the format SAJobDateFormatHelper produces, not as Date
		// objects.
		if (null != getNodeCreationDate()) {
			parameterList.put("nodeCreationDate", SAJobDateFormatHelper.convertDateToString(getNodeCreationDate()));
		}
		if (null != getJobExpirationDate()) {
			parameterList.put("jobExpirationDate", SAJobDateFormatHelper.convertDateToString(getJobExpirationDate()));
		}
		
		if (null != getMinmatchscore()) {
			parameterList.put("minMatchScore", getMinmatchscore());
		}
		// Example: trainingSetResults false with trainingSet "A" gives shareTrainingSetResults
		// "false" and trainingSetName "A"; trainingSetResults null drops both keys even though a
		// name is set.
		if (null != getTrainingSetResults()) {

			parameterList.put("shareTrainingSetResults", getTrainingSetResults().toString());
			if (null != getTrainingSet()) {
				parameterList.put("trainingSetName", getTrainingSet());
			}
		}

		if (null != getClassifyUnclassifiedNodesWrtKb()) {
			parameterList.put("classifyUnclassifiedNodesWRTKB", getClassifyUnclassifiedNodesWrtKb().toString());
		}

		if (null != getFullTreePathEnabled()) {
			parameterList.put("fullTreePathhEnabled", getFullTreePathEnabled().toString());
		}

		if (null != getRememberExistingStructure()) {
			parameterList.put("rememberStructure", getRememberExistingStructure().toString());
		}

		// content gates the whole attribute block: with content null, the known, source and target
		// attributes are left out however they are set.
		if (null != getContent()) {

			parameterList.put("contentSelected", getContent());

			if (null != getKnownAttributeNames()) {
				parameterList.put("knownAttributeNames", getKnownAttributeNames());
			}

			if (null != getKnownAttributes()) {
				parameterList.put("knownAttributes", getKnownAttributes());
			}

			if (null != getSourceKnownAttributes()) {
				parameterList.put("sourceAttributes", getSourceKnownAttributes());
			}

			if (null != getTargetKnownAttributes()) {
				parameterList.put("targetAttributes", getTargetKnownAttributes());
			}
		}

		if (null != getTransactionFieldToEnrich()) {
			parameterList.put("transactionFieldToEnrich", getTransactionFieldToEnrich());
		}
		// As with the training set, a non-null applyAssociationRules, even false, is what lets
		// associationId and foreignKey into the map.
		if (null != getApplyAssociationRules()) {

			parameterList.put("applyKBAssociationRules", getApplyAssociationRules().toString());
			if (null != getAssociationId()) {
				parameterList.put("associationId", getAssociationId());
			}

			if (null != getForeignKey()) {
				parameterList.put("foreignKey", getForeignKey());
			}
		}

		return parameterList;
	}

	public Date getScheduledStartDate() {
		return scheduledStartDate;
	}

	public void setScheduledStartDate(Date scheduledStartDate) {
		this.scheduledStartDate = scheduledStartDate;
	}

}
