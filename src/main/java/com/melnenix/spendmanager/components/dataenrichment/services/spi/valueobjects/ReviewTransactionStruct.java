package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * One row in a transaction review. Each lowercase constant is the key for the field of the same
 * name.
 */
public class ReviewTransactionStruct {
	
	public static final String TRANSACTIONID    = "transid";
	/**
	 * This shares the value "auxId" with ReviewDimensionStruct.AUXILIARYID, so rows of either type
	 * keep the aux id under the same key.
	 */
	public static final String AUXILIARYID    = "auxId";
	public static final String HIERARCHYPATH = "hierarchypath";
	
	public static final String ENTRYMATCHED = "entrymatched";
	public static final String FIELDENTRY = "fieldentry";
	public static final String SCORE = "score";
	public static final String STATUS = "status";
	public static final String DESCRIPTION = "description";
	public static final String DIMENSIONNAME = "dimensionname";
	/**
	 * Keeps the underscore form of the name, and the field and accessors use that form as well.
	 */
	public static final String DIMENSION_SYS_ID = "dimension_sys_id";
	public static final String TRANSACTIONSPEND = "transactionspend";
	public static final String TRANSACTIONCOUNT = "transactioncount";
	
	
	/**
	 * transid is an Integer here, while the dimension struct's dimid is a String.
	 */
	private Integer transid;
	private String auxId;
	private String hierarchypath;
	
	private String entrymatched;
	private String fieldentry;
	private Double score;
	private Integer status;
	private String description;
	private String dimensionname;
	/**
	 * The accessor names keep the underscores, getDimension_sys_id and setDimension_sys_id.
	 * Bean-property binding has to use that exact name.
	 */
	private Integer dimension_sys_id;
	private Double transactionspend;
	/**
	 * Stored as a String, unlike transactionspend, which is a Double. Any arithmetic needs a
	 * parse, and that parse fails on null or non-numeric text.
	 */
	private String transactioncount;
	
	
	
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
	 * @return the dimension_sys_id
	 */
	public Integer getDimension_sys_id() {
		return dimension_sys_id;
	}

	/**
	 * @param dimension_sys_id the dimension_sys_id to set
	 */
	public void setDimension_sys_id(Integer dimension_sys_id) {
		this.dimension_sys_id = dimension_sys_id;
	}

	/**
	 * @return the dimensionname
	 */
	public String getDimensionname() {
		return dimensionname;
	}

	/**
	 * @param dimensionname the dimensionname to set
	 */
	public void setDimensionname(String dimensionname) {
		this.dimensionname = dimensionname;
	}

	/**
	 * @return the entrymatched
	 */
	public String getEntrymatched() {
		return entrymatched;
	}

	/**
	 * @param entrymatched the entrymatched to set
	 */
	public void setEntrymatched(String entrymatched) {
		this.entrymatched = entrymatched;
	}

	/**
	 * @return the fieldentry
	 */
	public String getFieldentry() {
		return fieldentry;
	}

	/**
	 * @param fieldentry the fieldentry to set
	 */
	public void setFieldentry(String fieldentry) {
		this.fieldentry = fieldentry;
	}

	/**
	 * @return the hierarchypath
	 */
	public String getHierarchypath() {
		return hierarchypath;
	}

	/**
	 * @param hierarchypath the hierarchypath to set
	 */
	public void setHierarchypath(String hierarchypath) {
		this.hierarchypath = hierarchypath;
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
	 * @return the transactioncount
	 */
	public String getTransactioncount() {
		return transactioncount;
	}

	/**
	 * @param transactioncount the transactioncount to set
	 */
	public void setTransactioncount(String transactioncount) {
		this.transactioncount = transactioncount;
	}

	/**
	 * @return the transactionspend
	 */
	public Double getTransactionspend() {
		return transactionspend;
	}

	/**
	 * @param transactionspend the transactionspend to set
	 */
	public void setTransactionspend(Double transactionspend) {
		this.transactionspend = transactionspend;
	}

	/**
	 * @return the transid
	 */
	public Integer getTransid() {
		return transid;
	}

	/**
	 * @param transid the transid to set
	 */
	public void setTransid(Integer transid) {
		this.transid = transid;
	}

}
