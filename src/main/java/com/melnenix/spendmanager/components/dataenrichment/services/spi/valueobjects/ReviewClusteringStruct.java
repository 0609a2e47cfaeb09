package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * One row in a clustering review tree. The string constants name the keys or columns that
 * consumers use for these values.
 */
public class ReviewClusteringStruct {
	public static final String HIERARCHY_PATH    = "HierarchyPath";
	/**
	 * The constant name is spelled DIMENION_ENTRY. References must use that exact spelling.
	 */
	public static final String DIMENION_ENTRY    = "DimensionEntry";
	
	public static final String CLUSTERTRANSACTIONSPEND    = "clusterTransactionSpend";

	
	// tree_link
	public static final String TREE_LINK    = "tree_link";
	
	

	
	
	private String dimId;
	private String hierarchyPath; //Fully qualified path
	private String dimensionEntry;  //simple term
	private String purge;
	private Integer status;
	/**
	 * Also returned by getId, so the two getters always agree.
	 */
	private Integer dimensionSysId;  //this the ID field

	/**
	 * This is separate from parentSysId. The setters keep no link between the two fields.
	 */
	private Integer parent;
	private String description;
	private Double score;
	private Double transactionSpend;
	private Integer transactionCount;
	/**
	 * A boxed Boolean, so it can be null. Unboxing it as a plain boolean when unset throws a
	 * NullPointerException.
	 */
	private Boolean isCluster;
	
	
	
	private Integer parentSysId;

			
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
	 * @return the dimensionEntry
	 */
	public String getDimensionEntry() {
		return dimensionEntry;
	}
	/**
	 * @param dimensionEntry the dimensionEntry to set
	 */
	public void setDimensionEntry(String dimensionEntry) {
		this.dimensionEntry = dimensionEntry;
	}
	/**
	 * @return the dimensionSysId
	 */
	public Integer getDimensionSysId() {
		return dimensionSysId;
	}
	/**
	 * @param dimensionSysId the dimensionSysId to set
	 */
	public void setDimensionSysId(Integer dimensionSysId) {
		this.dimensionSysId = dimensionSysId;
	}
	/**
	 * @return the dimId
	 */
	public String getDimId() {
		return dimId;
	}
	/**
	 * @param dimId the dimId to set
	 */
	public void setDimId(String dimId) {
		this.dimId = dimId;
	}
	/**
	 * @return the hierarchyPath
	 */
	public String getHierarchyPath() {
		return hierarchyPath;
	}
	/**
	 * @param hierarchyPath the hierarchyPath to set
	 */
	public void setHierarchyPath(String hierarchyPath) {
		this.hierarchyPath = hierarchyPath;
	}
	/**
	 * This is an alias for getDimensionSysId; it has no setter of its own.
	 */
	public Integer getId()
	{
		return dimensionSysId;
	}
	/**
	 * @return the isCluster
	 */
	public Boolean getIsCluster() {
		return isCluster;
	}
	/**
	 * @param isCluster the isCluster to set
	 */
	public void setIsCluster(Boolean isCluster) {
		this.isCluster = isCluster;
	}
	/**
	 * @return the parent
	 */
	public Integer getParent() {
		return parent;
	}
	/**
	 * @param parent the parent to set
	 */
	public void setParent(Integer parent) {
		this.parent = parent;
	}
	/**
	 * @return the parentSysId
	 */
	public Integer getParentSysId() {
		return parentSysId;
	}
	/**
	 * @param parentSysId the parentSysId to set
	 */
	public void setParentSysId(Integer parentSysId) {
		this.parentSysId = parentSysId;
	}
	/**
	 * @return the purge
	 */
	public String getPurge() {
		return purge;
	}
	/**
	 * @param purge the purge to set
	 */
	public void setPurge(String purge) {
		this.purge = purge;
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
	
	


}
