/*
 * Mutable bean describing one dimension node: its id, legacy id, name, parent id and parent name,
 * description, spend text, input set, icon type, transaction count and two remove markers. It
 * holds no logic; every getter returns the field exactly as last set, and every field is null
 * until its setter runs.
 */
package com.melnenix.spendmanager.components.cubemanagement.spi.valueobjects;

public class DimensionStruct {
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	public String getIcontype() {
		return icontype;
	}

	public void setIcontype(String icontype) {
		this.icontype = icontype;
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

	public String getLegacyid() {
		return legacyid;
	}

	public void setLegacyid(String legacyid) {
		this.legacyid = legacyid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Boxed, so null means the count was never set, which differs from zero; unboxing it without a
	 * null check throws.
	 */
	public Integer getNonZeroSpendTransactionCount() {
		return nonZeroSpendTransactionCount;
	}

	public void setNonZeroSpendTransactionCount(
			Integer nonZeroSpendTransactionCount) {
		this.nonZeroSpendTransactionCount = nonZeroSpendTransactionCount;
	}

	public Integer getParent() {
		return parent;
	}

	public void setParent(Integer parent) {
		this.parent = parent;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getRemovenode() {
		return removenode;
	}

	public void setRemovenode(String removenode) {
		this.removenode = removenode;
	}

	public String getRemovenodeandchild() {
		return removenodeandchild;
	}

	public void setRemovenodeandchild(String removenodeandchild) {
		this.removenodeandchild = removenodeandchild;
	}

	/**
	 * Spend is kept as text, so any numeric use needs parsing by the caller.
	 */
	public String getTransactionSpend() {
		return TransactionSpend;
	}

	/**
	 * The field name starts with a capital letter, so it does not clash with the parameter and
	 * needs no this prefix.
	 */
	public void setTransactionSpend(String transactionSpend) {
		TransactionSpend = transactionSpend;
	}

	private Integer id;

	private String legacyid;

	/**
	 * Numeric id of the parent, while parentName holds its display name; the setters are
	 * independent, so nothing keeps the two in step.
	 */
	private Integer parent;

	private String parentName;

	private String description;

	private String TransactionSpend;

	private String name;

	private String removenode;

	private Integer inputSetId;

	private String removenodeandchild;

	private String dimensionName;

	private String icontype;

	private Integer nonZeroSpendTransactionCount;
}
