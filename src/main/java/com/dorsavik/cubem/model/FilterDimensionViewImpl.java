/*
 * JPA entity for the cube_dim_filter_view table, holding one stored dimension view string per
 * cube, locale and dimension name, along with its cache key, last-update date, top-level node
 * count and hit count. The mapping annotations sit on the getters, so the persistence provider
 * reads and writes state through these accessors. Two named queries load every row or load them
 * ordered by last-update date. Identity depends only on the generated id.
 */
package com.dorsavik.cubem.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "cube_dim_filter_view")
@NamedQueries({
	// These queries start with "from" and have no select clause, which Hibernate's HQL accepts but
	// strict JPQL does not.
	@NamedQuery(name="FilterDimensionView.selectAll",query="from FilterDimensionViewImpl m"),
	@NamedQuery(name="FilterDimensionView.sortLastUpdate",query="from FilterDimensionViewImpl filDimView order by filDimView.lastUpdatedDate")
})
public class FilterDimensionViewImpl implements FilterDimensionView{

	private String cubeMetaId;
	private String locale;
	private String dimensionName;
	private String cacheDimensionKey;
	private String dimensionView;
	private Date lastUpdatedDate;
	private int topLevelNodes;
	// Stays 0 until the provider assigns a generated value on persist. The equals method treats 0
	// as "not yet saved".
	private int id;
	private int hitCount;

	/**
	 * Get the unique id
	 * 
	 * @return int
	 */
	@Id
	@GeneratedValue
	@Column(name = "CUBE_DIM_FILTER_VIEW_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 11)
	public int getId() {
		return id;
	}

	// The id column is mapped with updatable = false, so changing the id of an entity that is
	// already persisted is not written back.
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Get the id of the cube that this represents
	 * 
	 * @return String
	 */
	@Column(name = "CUBE_META_ID", unique = false, nullable = false, insertable = true, updatable = true, length = 50)
	public String getCubeMetaId() {
		return cubeMetaId;
	}

	public void setCubeMetaId(String cubeMetaId) {
		this.cubeMetaId = cubeMetaId;
	}

	/**
	 * The locale to which this applies
	 * 
	 * @return String
	 */
	@Column(name = "LOCALE", unique = false, nullable = false, insertable = true, updatable = true, length = 50)
	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * The assigned dimension name
	 * 
	 * @return String
	 */
	@Column(name = "DIMENSION_NAME", unique = false, nullable = false, insertable = true, updatable = true, length = 100)
	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	/**
	 * The stored serialized object
	 * 
	 * @return String
	 */
	@Column(name = "FILTER_DIMENSION_VIEW")
	public String getDimensionView() {
		return dimensionView;
	}

	public void setDimensionView(String dimensionView) {
		this.dimensionView = dimensionView;
	}

	/**
	 * The cache key for storing this view
	 * 
	 * @return String
	 */
	@Column(name = "FILTER_DIMENSION_KEY")
	public String getCacheDimensionKey() {
		return cacheDimensionKey;
	}

	public void setCacheDimensionKey(String cacheDimensionKey) {
		this.cacheDimensionKey = cacheDimensionKey;
	}

	/**
	 * The date the dimension was last updated
	 * 
	 * @return Date
	 */
	@Column(name = "DATE_LAST_UPDATED")
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * The total number of top level nodes
	 * 
	 * @return int
	 */
	@Column(name = "TOTAL_NO_OF_TOP_LEVEL_NODES")
	public int getTopLevelNodes() {
		return topLevelNodes;
	}

	public void setTopLevelNodes(int topLevelNodes) {
		this.topLevelNodes = topLevelNodes;
	}

	/**
	 * The number of times that this dimension has been accessed
	 * 
	 * @return int
	 */
	@Column(name = "HIT_COUNT")
	public int getHitCount() {
		return hitCount;
	}

	public void setHitCount(int hitCount) {
		this.hitCount = hitCount;
	}

	// The hash uses only the id: an unsaved entity hashes to 31 (31 * 1 + 0), and an entity with
	// id 5 hashes to 36. Because the hash changes when the id is assigned, do not put unsaved
	// instances into hash-based collections.
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + getId();
		return result;
	}

	// Accepts any FilterDimensionView implementation and compares ids only when both are non-zero.
	// For example, ids 7 and 7 are equal, while two unsaved instances with id 0 are unequal unless
	// they are the same reference.
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof FilterDimensionView))
			return false;
		FilterDimensionView other = (FilterDimensionView) obj;
		if (getId() != 0 && other.getId() != 0) {
			return (getId() == other.getId());
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// The output leaves out id, dimensionView and hitCount.
		return "[FilterDimensionView] cubeMetaId:" + this.cubeMetaId + ", locale:" + this.locale + ", dimensionName:" + this.dimensionName + ", cacheDimensionKey:" + this.cacheDimensionKey + ", lastUpdatedDate:" + this.lastUpdatedDate + ", topLevelNodes:" + this.topLevelNodes;
	}

}
