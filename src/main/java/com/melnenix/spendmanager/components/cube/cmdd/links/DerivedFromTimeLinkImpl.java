/*
 * Calendar-based source link reporting the source type "TIME". It keeps the name of the time
 * attribute in the link annotation under "timeAttributeName". The setter changes only that
 * annotation property, not the link target. The Link-based constructor rejects any type other than
 * DERIVED_FROM_TIME.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromTimeLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

/**
 * The implementation of calendar based mapping data source link.
 * 
 */
public class DerivedFromTimeLinkImpl extends DataSourceLinkImpl implements DerivedFromTimeLink {

	/**
	 * Annotation property key shared by getTimeAttributeName and setTimeAttributeName.
	 */
	private static final String TIME_ATTRIBUTE_NAME = "timeAttributeName";
	
	DerivedFromTimeLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		if (!("DERIVED_FROM_TIME".equals(link.getLinkType()))) 
			throw new IllegalArgumentException("Invalid link type");
	}
	
	DerivedFromTimeLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		setLinkType("DERIVED_FROM_TIME");
	}

	/**
	 * Returns the type of data source. 
	 * Can return "DATASET","FILE","KB","RULES","TIME".
	 */
	@Override
	public String getDataSourceType() {
		return "TIME";
	}
	
	public String getTimeAttributeName() {
		return getAnnotation().getPropertyValue(TIME_ATTRIBUTE_NAME);
	}

	@Override
	public void setTimeAttributeName(String timeAttributeName) {
		getAnnotation().setPropertyValue(TIME_ATTRIBUTE_NAME, timeAttributeName);
	}

	
}
