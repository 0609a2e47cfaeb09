package com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects;

/**
 * One node of a dimension tree: its id, name and parent, its legacy ids, the match (concept) it
 * stands for, its full tree path (names and ids from the root) and description, and whether it is
 * a new category or has children.
 */
public class DimensionNode {

	private Integer id;
	private String name;
	private Integer parentId;
	private String legacyId;
	private String legacyParentId;
	private String matchId;
	private String fullTreePath;
	private String fullTreeIdPath;
	private String description;
	private boolean newCategory;
	private boolean parent;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	public String getLegacyId() {
		return legacyId;
	}
	public void setLegacyId(String legacyId) {
		this.legacyId = legacyId;
	}
	public String getLegacyParentId() {
		return legacyParentId;
	}
	public void setLegacyParentId(String legacyParentId) {
		this.legacyParentId = legacyParentId;
	}
	public String getMatchId() {
		return matchId;
	}
	public void setMatchId(String matchId) {
		this.matchId = matchId;
	}
	public String getFullTreePath() {
		return fullTreePath;
	}
	public void setFullTreePath(String fullTreePath) {
		this.fullTreePath = fullTreePath;
	}
	public String getFullTreeIdPath() {
		return fullTreeIdPath;
	}
	public void setFullTreeIdPath(String fullTreeIdPath) {
		this.fullTreeIdPath = fullTreeIdPath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isNewCategory() {
		return newCategory;
	}
	public void setNewCategory(boolean newCategory) {
		this.newCategory = newCategory;
	}
	/**
	 * True when the node has children.
	 */
	public boolean isParent() {
		return parent;
	}
	public void setParent(boolean parent) {
		this.parent = parent;
	}
}
