package com.melnenix.migration62.model;

/**
 * A cube of the 6.2 model: its name, the JDBC url of its database, its dimensions and the
 * detail columns of its transactions.
 */
public interface Cube {

	public String getName();

	public String getJdbcURL();

	/**
	 * @return the dimension of that name, ignoring case, or null
	 */
	public Dimension getDimension(String dimensionName);

	public Dimension[] getDimensions();

	public void addDimension(Dimension dim);

	public DetailColumn[] getTxnDetailColumns();

	public void addTxnDetailColumn(DetailColumn detail);

	/**
	 * @return the transaction detail column of that name, ignoring case, or null
	 */
	public DetailColumn getTxnDetailColumnByName(String colName);
}
