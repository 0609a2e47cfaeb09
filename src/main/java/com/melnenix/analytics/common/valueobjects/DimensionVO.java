package com.melnenix.analytics.common.valueobjects;

import java.util.List;

public class DimensionVO {

	private String name;
	private String displayName;
	private boolean isTimeDimension;
	int levels;
	
	private List<AttributeVO> attributes;
	
	private List<MeasureVO> measures;
	
	
	/**
	 * @return the attributes
	 */
	public List<AttributeVO> getAttributes() {
		return attributes;
	}
	
	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(List<AttributeVO> attributes) {
		this.attributes = attributes;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the measures
	 */
	public List<MeasureVO> getMeasures() {
		return measures;
	}
	
	/**
	 * @param measures the measures to set
	 */
	public void setMeasures(List<MeasureVO> measures) {
		this.measures = measures;
	}

	@Override
	public String toString() {
		return "DimensionVO[name='" + name + "', display='" + displayName + "', attributes='" + attributes
				+ "', measures='" + measures + "']";
	}
	
	
	/**
	 * getter for levels
	 * @return the levels
	 */
	public int getLevels() {
		return levels;
	}

	/**
	 * setter for levels
	 * @param levels the levels to set
	 */
	public void setLevels(int levels) {
		this.levels = levels;
	}

	/**
	 * Returns the first measure whose field name matches ignoring case, or null if none matches.
	 * Measures must be set first, and a measure with a null field name throws.
	 */
	public MeasureVO getMeasureByName(String measureName) {
		for(MeasureVO measure : measures) {
			if(measure.getFieldName().equalsIgnoreCase(measureName))
				return measure;
				
		}
		return null;
	}
	
	/**
	 * Returns the first attribute whose name matches ignoring case, or null if none matches.
	 * Attributes must be set first, and an attribute with a null name throws.
	 */
	public AttributeVO getAttributeByName(String attributeName) {
		for(AttributeVO attribute : attributes) {
			if(attribute.getName().equalsIgnoreCase(attributeName))
				return attribute;
		}
		return null;
	}
	
	public void setTimeDimension(boolean isTimeDimension) {
		this.isTimeDimension = isTimeDimension;
	}
	
	public boolean isTimeDimension() {
		return isTimeDimension;
	}
}
