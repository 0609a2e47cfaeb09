package com.melnenix.zport.dashboards.service.olap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A single node in a dimension hierarchy, identified by id and linked to its parent by parentId.
 */
public interface DimensionNode {
	
	/**
	 * @return Unique id of a node.
	 */
	int getId();
	
	/**
	 * @return Unique id of the parent node.
	 */
	int getParentId();
	
	/**
	 * @return Level of this node.
	 */
	int getLevel();
	
	/**
	 * @return name of this node.
	 */
	String getName();
	
	/**
	 * @param attributeName name of the attribute.
	 * @return value of the attribute
	 */
	String getAtributeValue(String attributeName);
	
	/**
	 * Returns the attribute for dc, reformatted through parser and formatter when the column type
	 * is a date; the names suggest parser reads the stored form and formatter writes the displayed
	 * form.
	 */
	String getAtributeValue(DetailColumn dc, 
							SimpleDateFormat parser,
							DateFormat formatter);
	
}
