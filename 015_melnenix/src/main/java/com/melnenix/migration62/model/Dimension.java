package com.melnenix.migration62.model;

/**
 * A dimension of a 6.2 cube: its names, table token, levels, node count and detail columns.
 */
public interface Dimension {

	public String getName();

	public String getDisplayName();

	public String getTableToken();

	public String getCubeName();

	public boolean isSearchOnly();

	public int getLevels();

	public int getNodeTotal();

	/**
	 * @return the detail columns, or null when the dimension has none
	 */
	public DetailColumn[] getDetailColumns();

	/**
	 * @return the detail column of that name, ignoring case, or null
	 */
	public DetailColumn getDetailColumnByName(String colName);

	public void addDetailColumn(DetailColumn column);
}
