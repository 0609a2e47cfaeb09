package com.melnenix.spendmanager.components.knowledgebase.spi.valueobjects;

import java.math.BigDecimal;

public class PublishedKnowledgeBaseInfoVo {
	/**
	 * @return the version
	 */
	public double getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(double version) {
		// Rounds to one decimal place, half up, from the exact binary value. For example, 2.25
		// becomes 2.3 and 1.04 becomes 1.0. NaN or infinity makes the BigDecimal constructor throw
		// NumberFormatException.
		this.version =  new BigDecimal(version).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	/**
	 * @return the knowledgeBaseType
	 */
	public String getKnowledgeBaseType() {
		return knowledgeBaseType;
	}
	/**
	 * @param knowledgeBaseType the knowledgeBaseType to set
	 */
	public void setKnowledgeBaseType(String knowledgeBaseType) {
		this.knowledgeBaseType = knowledgeBaseType;
	}
	private double version;
	private String tag;
	private String knowledgeBaseType;
	
	/**
	 * Builds the tag followed by the rounded version in parentheses, so tag "Q1" with version 2.3
	 * gives "Q1(2.3)". An unset tag appears as "null".
	 */
	public String getVersionLabel(){
		return this.tag+"("+version+")";
		
	}
	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

}
