package com.dorsavik.web.table;

/**
 * This interface defines the contract between the WebTreeTableDataModel and 
 * clients providing the data for a Tree Table. WebTreeTableDataModel calls 
 * this method to get data accurately at the row and column positions.
 *
 * This interface shares its properties with 
 * {@link WebTableDataProvider WebTableDataProvider}
 * the interface for a table component except in mapping the data to row and 
 * column trees.
 *
 */
public interface WebTreeTableDataProvider
{
	/**
	 * ask the data provider to supply the data at the specified cell
	 * location
	 */
	public WebTableCell getData(int aRow, int aCol, WebTreeTableDataModel aModel);
}
