/*
 * Carries the input for saving reviewed changes, on top of what BasicReviewInfoVO holds. It
 * combines arrays of per-dimension and per-transaction review entries with two "select all" flags
 * and the dimension and table names involved. It also carries the search criteria that were
 * active. The class only stores values; all fields start null or false until set.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

public class SaveReviewInfoVO extends BasicReviewInfoVO {

	/**
	 * SaveReviewInfoVO  is the valueobject used for saving the reviewd changes
	 */
	
	ReviewDimensionStruct[] reviewDimensionStruct;
	/**
	 * Fields are package-private, so classes in this package can bypass the accessors. The array
	 * setters and getters store and return the same array reference, so later changes to an array
	 * are visible through this object.
	 */
	ReviewTransactionStruct[] reviewTransactionStruct;
	String dimensionName;
	/**
	 * Because the getter is isRejectAllSelected and the setter setRejectAllSelected, the bean
	 * property name is "rejectAllSelected". The same pattern gives "notSureAllSelected" for the
	 * next flag.
	 */
	boolean isRejectAllSelected;
	boolean isNotSureAllSelected;
	String factTableName;
	String spendColumnName;
	String targetDimension;
	
	/**
	 * Kept alongside the explicit arrays, and nothing in this class relates the two.
	 */
	ClassificationReviewSearchCriteriaVO filterCriteria;

	public ClassificationReviewSearchCriteriaVO getFilterCriteria() {
		return filterCriteria;
	}

	public void setFilterCriteria(
			ClassificationReviewSearchCriteriaVO filterCriteria) {
		this.filterCriteria = filterCriteria;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}
	
	public ReviewDimensionStruct[] getReviewDimensionStruct() {
		return reviewDimensionStruct;
	}

	public void setReviewDimensionStruct(
			ReviewDimensionStruct[] reviewDimensionStruct) {
		this.reviewDimensionStruct = reviewDimensionStruct;
	}

	public ReviewTransactionStruct[] getReviewTransactionStruct() {
		return reviewTransactionStruct;
	}

	public void setReviewTransactionStruct(
			ReviewTransactionStruct[] reviewTransactionStruct) {
		this.reviewTransactionStruct = reviewTransactionStruct;
	}

	public boolean isNotSureAllSelected() {
		return isNotSureAllSelected;
	}

	public void setNotSureAllSelected(boolean isNotSureAllSelected) {
		this.isNotSureAllSelected = isNotSureAllSelected;
	}

	public boolean isRejectAllSelected() {
		return isRejectAllSelected;
	}

	public void setRejectAllSelected(boolean isRejectAllSelected) {
		this.isRejectAllSelected = isRejectAllSelected;
	}

	public String getFactTableName() {
		return factTableName;
	}

	public void setFactTableName(String factTableName) {
		this.factTableName = factTableName;
	}

	public String getSpendColumnName() {
		return spendColumnName;
	}

	public void setSpendColumnName(String spendColumnName) {
		this.spendColumnName = spendColumnName;
	}

	public String getTargetDimension() {
		return targetDimension;
	}

	public void setTargetDimension(String targetDimension) {
		this.targetDimension = targetDimension;
	}
	

}
