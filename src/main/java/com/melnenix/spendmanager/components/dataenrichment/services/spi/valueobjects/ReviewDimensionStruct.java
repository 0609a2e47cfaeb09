package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * One row in a dimension review. Each constant is the key for the matching field, and it keeps the
 * exact case and characters shown.
 */
public class ReviewDimensionStruct {
	public static final String DIMENSIONID    = "dimid";
	public static final String AUXILIARYID    = "auxId";
	/**
	 * The two path keys differ in the case of "Path" and "path", and in their suffix. Lookups must
	 * match them exactly.
	 */
	public static final String PATHINKNOWLEDGEBASE = "HierarchyPath_in_KnowledgeBase";
	public static final String PATHINCLASSIFIEDDIMENSION = "Hierarchypath_in_ClassifiedDimension";
	/**
	 * The key contains "($)", so any code that parses keys as patterns must treat these characters
	 * literally.
	 */
	public static final String TRANSACTIONSPEND = "Transaction_Spend($)";
	public static final String SCORE = "Score";
	public static final String VALUE = "value";
	public static final String TRANSACTIONCOUNT = "TransactionCount";
	public static final String STATUS = "Status";
	public static final String DESCRIPTION = "description";
	public static final String DIMENSIONNAME = "dimensionname";
	
	/**
	 * Every field is boxed or a String and starts out null. Consumers must handle unset values.
	 */
	private String dimid;
	private String auxId;
	private String hierarchyPathInKnowledgeBase;
	private String hierarchypathInClassifiedDimension;
	/**
	 * A Double, so it is null when unset, not zero.
	 */
	private Double transactionSpend;
	private Double score;
	private String value;
	/**
	 * This is an Integer here, while ReviewTransactionStruct keeps its transaction count as a
	 * String.
	 */
	private Integer transactionCount;
	private Integer status;
	private String description;
	private String dimensionName;
	
	/**
	 * @return the auxId
	 */
	public String getAuxId() {
		return auxId;
	}

	/**
	 * @param auxId the auxId to set
	 */
	public void setAuxId(String auxId) {
		this.auxId = auxId;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the dimensionName
	 */
	public String getDimensionName() {
		return dimensionName;
	}

	/**
	 * @param dimensionName the dimensionName to set
	 */
	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	/**
	 * @return the dimid
	 */
	public String getDimid() {
		return dimid;
	}

	/**
	 * @param dimid the dimid to set
	 */
	public void setDimid(String dimid) {
		this.dimid = dimid;
	}

	/**
	 * @return the hierarchypathInClassifiedDimension
	 */
	public String getHierarchypathInClassifiedDimension() {
		return hierarchypathInClassifiedDimension;
	}

	/**
	 * @param hierarchypathInClassifiedDimension the hierarchypathInClassifiedDimension to set
	 */
	public void setHierarchypathInClassifiedDimension(
			String hierarchypathInClassifiedDimension) {
		this.hierarchypathInClassifiedDimension = hierarchypathInClassifiedDimension;
	}

	/**
	 * @return the hierarchyPathInKnowledgeBase
	 */
	public String getHierarchyPathInKnowledgeBase() {
		return hierarchyPathInKnowledgeBase;
	}

	/**
	 * @param hierarchyPathInKnowledgeBase the hierarchyPathInKnowledgeBase to set
	 */
	public void setHierarchyPathInKnowledgeBase(String hierarchyPathInKnowledgeBase) {
		this.hierarchyPathInKnowledgeBase = hierarchyPathInKnowledgeBase;
	}

	/**
	 * @return the score
	 */
	public Double getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(Double score) {
		this.score = score;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the transactionCount
	 */
	public Integer getTransactionCount() {
		return transactionCount;
	}

	/**
	 * @param transactionCount the transactionCount to set
	 */
	public void setTransactionCount(Integer transactionCount) {
		this.transactionCount = transactionCount;
	}

	/**
	 * @return the transactionSpend
	 */
	public Double getTransactionSpend() {
		return transactionSpend;
	}

	/**
	 * @param transactionSpend the transactionSpend to set
	 */
	public void setTransactionSpend(Double transactionSpend) {
		this.transactionSpend = transactionSpend;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}



}
