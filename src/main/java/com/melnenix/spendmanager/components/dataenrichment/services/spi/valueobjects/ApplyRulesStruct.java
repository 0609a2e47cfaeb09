package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

import java.util.Date;

/**
 * One rule source (a loaded rule file) that rules can be applied from: its file, when it was
 * loaded, its status, its resource, and how many rules of each type (map, add, move, rename) it
 * holds.
 */
public class ApplyRulesStruct {

	private String ruleId;
	private String fileName;
	/**
	 * The Date is stored and returned by reference, so a caller changing it also changes this
	 * struct.
	 */
	private Date creationDate;
	private String ruleType;
	/**
	 * The per-type rule counts default to 0 until set. They are not checked against ruleType.
	 */
	private int ruleTypeMap;
	private int ruleTypeAdd;
	private int ruleTypeMove;
	private int ruleTypeRename;
	private String status;
	private String resourceLink;
	/**
	 * The last part of the resource link, after its last '/'.
	 */
	private String resourceName;
	/**
	 * With the getter isCSV and the setter setCSV, JavaBeans naming gives this property the name
	 * "CSV".
	 */
	private boolean isCSV;

	public String getRuleId() {
		return ruleId;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public String getRuleType() {
		return ruleType;
	}
	public void setRuleType(String ruleType) {
		this.ruleType = ruleType;
	}
	public int getRuleTypeMap() {
		return ruleTypeMap;
	}
	public void setRuleTypeMap(int ruleTypeMap) {
		this.ruleTypeMap = ruleTypeMap;
	}
	public int getRuleTypeAdd() {
		return ruleTypeAdd;
	}
	public void setRuleTypeAdd(int ruleTypeAdd) {
		this.ruleTypeAdd = ruleTypeAdd;
	}
	public int getRuleTypeMove() {
		return ruleTypeMove;
	}
	public void setRuleTypeMove(int ruleTypeMove) {
		this.ruleTypeMove = ruleTypeMove;
	}
	public int getRuleTypeRename() {
		return ruleTypeRename;
	}
	public void setRuleTypeRename(int ruleTypeRename) {
		this.ruleTypeRename = ruleTypeRename;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getResourceLink() {
		return resourceLink;
	}
	public void setResourceLink(String resourceLink) {
		this.resourceLink = resourceLink;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		// Set on its own; the setter does not derive it from resourceLink.
		this.resourceName = resourceName;
	}
	public boolean isCSV() {
		return isCSV;
	}
	public void setCSV(boolean isCSV) {
		this.isCSV = isCSV;
	}
}
