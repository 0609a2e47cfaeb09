/*
 * Stores the state of one dimension inside a saved bookmark as columns of obj_em_window_state:
 * visibility, display order, expansion depth and node lists, row count and offset values, and
 * traversal data. Two lazy many-to-one links tie each row to its EMBookmark and its DimensionMeta,
 * which load on first access. The string id is a UUID that Hibernate generates on insert, and
 * equals and hashCode are built on that id alone.
 */
package com.dorsavik.cubem.model.impl;

import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMWindowState;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "obj_em_window_state")
public class EMWindowStateImpl implements EMWindowState {

	private static final long serialVersionUID = 7836412704514999456L;
	
	private String id;
	private boolean expanded;
	private int displayOrder;
	private int numRowsVisible;
	private int rowOffsetType;
	private int rowOffset;
	private int expandToLevel;
	private String expandedList;
	private String collapsedList;
	private String nodeTravelsalInfo;
	private boolean visible;
	private EMBookmark emBookmark;
	private DimensionMeta dimensionMeta;

	public EMWindowStateImpl() {
		super();
	}
	
	/**
	 * The uuid generator fills the id at insert, so it is null until the row is saved, and the
	 * column is never changed by later updates.
	 */
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@Column(name = "EM_WINDOW_STATE_ID", unique = true, nullable = false, insertable = true, updatable = false, length = 50)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	@Column(name = "DISPLAY_ORDER")
	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * The numeric and flag columns here are declared not null, which the primitive fields always
	 * satisfy with at least 0 or false.
	 */
	@Column(name = "NUM_ROWS_VISBLE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getNumRowsVisible() {
		return numRowsVisible;
	}

	public void setNumRowsVisible(int numRowsVisible) {
		this.numRowsVisible = numRowsVisible;
	}

	@Column(name = "ROW_OFFSET", unique = false, nullable = false, insertable = true, updatable = true)
	public int getRowOffset() {
		return rowOffset;
	}

	public void setRowOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	@Column(name = "ROW_OFFSET_TYPE", unique = false, nullable = false, insertable = true, updatable = true)
	public int getRowOffsetType() {
		return rowOffsetType;
	}

	public void setRowOffsetType(int rowOffsetType) {
		this.rowOffsetType = rowOffsetType;
	}

	@Column(name = "EXPANDED", unique = false, nullable = false, insertable = true, updatable = true)
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Column(name = "EXPAND_TO_LEVEL", unique = false, nullable = false, insertable = true, updatable = true)
	public int getExpandToLevel() {
		return expandToLevel;
	}

	public void setExpandToLevel(int expandToLevel) {
		this.expandToLevel = expandToLevel;
	}

	/**
	 * Unlike the numeric columns, this and COLLAPSED_LIST may be null, with room for up to 65535
	 * characters.
	 */
	@Column(name = "EXPANDED_LIST", unique = false, nullable = true, insertable = true, updatable = true, length = 65535)
	public String getExpandedList() {
		return expandedList;
	}

	public void setExpandedList(String expandedList) {
		this.expandedList = expandedList;
	}

	@Column(name = "COLLAPSED_LIST", unique = false, nullable = true, insertable = true, updatable = true, length = 65535)
	public String getCollapsedList() {
		return collapsedList;
	}

	public void setCollapsedList(String collapsedList) {
		this.collapsedList = collapsedList;
	}

	@Column(name = "NODE_TRAVELSAL_INFO")
	public String getNodeTravelsalInfo() {
		return nodeTravelsalInfo;
	}

	public void setNodeTravelsalInfo(String nodeTravelsalInfo) {
		this.nodeTravelsalInfo = nodeTravelsalInfo;
	}

	@Column(name = "VISIBLE")
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Joins on EM_BOOKMARK_ID in both tables; reading the lazy bookmark's fields beyond its id
	 * loads it on demand.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = EMBookmarkImpl.class)
	@JoinColumn(name="EM_BOOKMARK_ID", referencedColumnName = "EM_BOOKMARK_ID")
	public EMBookmark getEmBookmark() {
		return emBookmark;
	}

	public void setEmBookmark(EMBookmark emBookmark) {
		this.emBookmark = emBookmark;
	}

	/**
	 * The local column EM_DIM_META_ID references DIMENSION_META_ID in the dimension meta table.
	 */
	@ManyToOne(fetch = FetchType.LAZY, targetEntity = DimensionMetaImpl.class)
	@JoinColumn(name = "EM_DIM_META_ID", referencedColumnName = "DIMENSION_META_ID")
	public DimensionMeta getDimensionMeta() {
		return dimensionMeta;
	}

	public void setDimensionMeta(DimensionMeta dimensionMeta) {
		this.dimensionMeta = dimensionMeta;
	}

	/**
	 * Gives 31 for an instance whose id is still null, otherwise 31 plus the hash of the id
	 * string. This matches equals, because an instance with a null id equals only itself.
	 */
	@Override
	public final int hashCode() {
		
		final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        return result;
	}

	/**
	 * Identity is checked first, so an unsaved instance with a null id equals only itself. Two
	 * instances with ids, including other EMWindowState implementations, are equal when their UUID
	 * strings match.
	 */
	@Override
	public final boolean equals(Object obj) {
		
		if(this == obj) {
			
			return true;
		} else if(obj == null) {
			
			return false;
		} else if(!(obj instanceof EMWindowState)) {
			
			return false;
		} else {
			
			EMWindowState other = (EMWindowState)obj;
			if(this.getId() != null && other.getId() != null) {
				
				return this.getId().equals(other.getId());
			} else {
				
				return false;
			}
		}
	}
	
}
