package com.melnenix.zport.dashboards.service.olap.impl;

import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * a dimension node.
 */
public class DimensionNodeImpl implements DimensionNode {
	
	/**
	 * Fields are set only in the constructor; attributes are kept under lower-cased names.
	 */
	private int id;
	private int parentId;
	private int level;
	private String name;
	private Map<String, String> attributes;
	
	public DimensionNodeImpl(int id, int parentId, int level, String name) {
		this.id = id;
		this.parentId = parentId;
		this.level = level;
		this.name = name;
		attributes = new HashMap<String, String>();
	}
	
	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public int getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	/**
	 * The lookup is case-insensitive because stored keys are lower-cased; a null attributeName
	 * throws NullPointerException.
	 */
	public synchronized String getAtributeValue(String attributeName) {
		// we need to map Name Column -> full_nm on RDS DB
		if ("full_nm".equalsIgnoreCase(attributeName.toLowerCase())) {
			return name;
		}
		return attributes.get(attributeName.toLowerCase());
	}
	
	public synchronized String getAtributeValue(DetailColumn dc, SimpleDateFormat parser, DateFormat formatter) {
		// Reads the raw stored value, or the node name for full_nm.
		String strNodeAttributeValue = getAtributeValue(dc.getName());
		//If detail column is off type date or datetime,then format the date using current locale.
		if (strNodeAttributeValue != null && (dc.getColumnType().equalsIgnoreCase("Date") || dc.getColumnType().equalsIgnoreCase("DateTime"))) {
		 	Date temp = null;
		 	try {
		 		// When no value is stored, strNodeAttributeValue is null and is returned
		 		// as it is without parsing.
		 		temp = parser.parse(strNodeAttributeValue); 
				return  formatter.format(temp);
			} catch (ParseException e) {
				// unparseable value is returned as it is
			}

		}

		return strNodeAttributeValue;
	}


	/**
	 * Unlike the getters, this method is not synchronized.
	 */
	public void addAttribute(String attributeName, String value) {
		// we need not add Name column as it is already a member of DimensionNodeImpl.
		if ("full_nm".equalsIgnoreCase(attributeName.toLowerCase())) {
			return;
		}
		attributes.put(attributeName.toLowerCase(), value);
	}
}
