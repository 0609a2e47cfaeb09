package com.melnenix.viewer.core;

/**
 * Heading of one column of a dimension view: an attribute or a measure, with the kind of link its
 * cells carry. The type and link codes are written into the views' AJAX data.
 */
public class PropertyHeading {

	/** Column of a dimension attribute; the formatters treat type 1 as an attribute. */
	public static final int TYPE_ATTRIBUTE = 1;

	/** Column of a measure. */
	public static final int TYPE_MEASURE = 2;

	/** Cells carry no link. */
	public static final int URL_LINK_NONE = 0;

	/** Cells drill down into the node. */
	public static final int URL_LINK_DRILLDOWN = 1;

	/** Cells open the node's transactions (count measures). */
	public static final int URL_LINK_TRANSACTION = 2;

	/** Total column of a measure; cells drill down. */
	public static final int URL_LINK_TOTALSPEND_DRILLDOWN = 3;

	/** Total column of a count measure; cells open the transactions. */
	public static final int URL_LINK_TOTAL_TRANSACTION = 4;

	/** Column or measure name. */
	private String id;

	/** Display name. */
	private String name;

	/**
	 * Whether the header offers sorting; measure columns of calculated measures are not sortable.
	 */
	private boolean sortable;

	/**
	 * TYPE_ATTRIBUTE or TYPE_MEASURE; 0 until set.
	 */
	private int type;

	/**
	 * Defaults to no link, so attribute columns need not set it.
	 */
	private int linkType = URL_LINK_NONE;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSortable() {
		return this.sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLinkType() {
		return this.linkType;
	}

	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}
}
