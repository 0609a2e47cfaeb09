/*
 * Rule-based mapping source link reporting the source type "RULES". It stores the target dimension
 * id in the annotation under "targetDimensionId" and copies it to the link target id when set. The
 * constructors validate or stamp the DERIVED_FROM_RULES type, in the same way as the other source
 * links.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromRulesLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

/**
 * The implementation of rule based mapping data source link.
 * 
 */
public class DerivedFromRulesLinkImpl extends DataSourceLinkImpl implements DerivedFromRulesLink {

	/**
	 * Annotation property key read and written by the getter and setter below.
	 */
	private static final String TARGET_DIMENSION_ID = "targetDimensionId";
	
	DerivedFromRulesLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		if (!("DERIVED_FROM_RULES".equals(link.getLinkType()))) 
			throw new IllegalArgumentException("Invalid link type");
	}
	
	DerivedFromRulesLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		setLinkType("DERIVED_FROM_RULES");
	}
	

	@Override
	public String getDataSourceType() {
		return "RULES";
	}

	@Override
	public String getTargetDimensionId() {
		return getAnnotation().getPropertyValue(TARGET_DIMENSION_ID);
	}

	@Override
	public void setTargetDimensionId(String dimensionId) {
		getAnnotation().setPropertyValue(TARGET_DIMENSION_ID, dimensionId); 
		setTargetId(dimensionId);
	}

	
}
