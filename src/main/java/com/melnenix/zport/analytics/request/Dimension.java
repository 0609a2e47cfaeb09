/*
 * Describes one dimension by name and level count, derives table and key column names from that
 * name, and collects the attributes used on it. For example, name "Account" gives DETAIL_Account,
 * FLATTENED_Account and Account_ID.
 */
package com.melnenix.zport.analytics.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store all information for a dimension.
 * 
 */
public class Dimension {
	private String name;
	//Attributes on which either a condition or group by clause applies.
	private List<String> attributes = new ArrayList<String>();
	private int levels;

	public Dimension(String name, int levels) {
		this.name = name;
		this.levels = levels;
	}

	public void addAttribute(String attribute) {
		// Lower-cases before the duplicate check, so "Full_Nm" and "full_nm" are stored once; a
		// null attribute throws NullPointerException.
		if (!attributes.contains(attribute.toLowerCase()))
			attributes.add(attribute.toLowerCase());
	}

	public List<String> getAttributes() {
		return attributes;
	}

	
	public String getDetailTableName(){
		return "DETAIL_" + name;
	}
	
	public String getFlattenedTableName(){
		return "FLATTENED_" + name;
	}
	
	public String getKeyField(){
		return name+"_ID";
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevels() {
		return levels;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}
}
