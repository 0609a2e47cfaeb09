/*
 * Carries the transactional classification job screen's input between request and action: Struts
 * calls the setter whose name matches each request parameter, and the page reads values back
 * through the getters. Every value except the two boolean flags stays as the raw text submitted.
 * No method validates, resets or links the fields, so the form holds exactly what arrived.
 */
package com.melnenix.spendmanager.dataenrichmentui.forms.jobs;

import org.apache.struts.action.ActionForm;

/**
 * Struts form bean of the transactional classification job screen: the job's name, description
 * and expiration date (with hour and minute), the dimension to enrich and the fact field whose
 * text classifies it, the minimum match score, the association rule (foreign key and associated
 * id) when one is applied, the knowledge base (type and version) when one is named, and the
 * node creation date.
 */
public class TransactionalClassificationForm extends ActionForm {

	/**
	 * ActionForm is Serializable, and a fixed version id keeps a serialized form readable after
	 * recompiling as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String jobName;

	private String description;

	/**
	 * The date and its hour-minute part arrive as two separate texts and are stored apart; nothing
	 * here joins or parses them.
	 */
	private String jobExpirationDate;

	private String jobExpirationDateHourMinute;

	private String dimensionToEnrich;

	private String enrichTransactionalField;

	/**
	 * Kept as text, so a non-numeric or out-of-range score is stored unchanged.
	 */
	private String minScore;

	/**
	 * Starts false, and Struts sets it only when the request carries the parameter, so on a new
	 * form it stays false if the box is not sent.
	 */
	private boolean applyAssociationRule;

	/**
	 * Stored whether or not applyAssociationRule is true, and nothing here ties the two; the same
	 * holds for the knowledge base fields and specifyKB.
	 */
	private String foreignKey;

	private String associatedId;

	private boolean specifyKB;

	private String kbType;

	private String kbVersion;

	private String nodeCreationDate;

	private String nodeCreationDateHourMinute;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJobExpirationDate() {
		return jobExpirationDate;
	}

	public void setJobExpirationDate(String jobExpirationDate) {
		this.jobExpirationDate = jobExpirationDate;
	}

	public String getJobExpirationDateHourMinute() {
		return jobExpirationDateHourMinute;
	}

	public void setJobExpirationDateHourMinute(String jobExpirationDateHourMinute) {
		this.jobExpirationDateHourMinute = jobExpirationDateHourMinute;
	}

	public String getDimensionToEnrich() {
		return dimensionToEnrich;
	}

	public void setDimensionToEnrich(String dimensionToEnrich) {
		this.dimensionToEnrich = dimensionToEnrich;
	}

	public String getEnrichTransactionalField() {
		return enrichTransactionalField;
	}

	public void setEnrichTransactionalField(String enrichTransactionalField) {
		this.enrichTransactionalField = enrichTransactionalField;
	}

	public String getMinScore() {
		return minScore;
	}

	public void setMinScore(String minScore) {
		this.minScore = minScore;
	}

	/**
	 * A boolean getter prefixed get rather than is still defines the property applyAssociationRule
	 * for the JavaBeans introspection that Struts uses.
	 */
	public boolean getApplyAssociationRule() {
		return applyAssociationRule;
	}

	public void setApplyAssociationRule(boolean applyAssociationRule) {
		this.applyAssociationRule = applyAssociationRule;
	}

	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	public String getAssociatedId() {
		return associatedId;
	}

	public void setAssociatedId(String associatedId) {
		this.associatedId = associatedId;
	}

	public boolean getSpecifyKB() {
		return specifyKB;
	}

	public void setSpecifyKB(boolean specifyKB) {
		this.specifyKB = specifyKB;
	}

	public String getKbType() {
		return kbType;
	}

	public void setKbType(String kbType) {
		this.kbType = kbType;
	}

	public String getKbVersion() {
		return kbVersion;
	}

	public void setKbVersion(String kbVersion) {
		this.kbVersion = kbVersion;
	}

	public String getNodeCreationDate() {
		return nodeCreationDate;
	}

	public void setNodeCreationDate(String nodeCreationDate) {
		this.nodeCreationDate = nodeCreationDate;
	}

	public String getNodeCreationDateHourMinute() {
		return nodeCreationDateHourMinute;
	}

	public void setNodeCreationDateHourMinute(String nodeCreationDateHourMinute) {
		this.nodeCreationDateHourMinute = nodeCreationDateHourMinute;
	}
}
