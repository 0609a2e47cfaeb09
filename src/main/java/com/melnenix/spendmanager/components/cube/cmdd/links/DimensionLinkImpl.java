/*
 * Links an owner entity to a dimension under the type "DIMENSION_LINK". It records four column
 * names as annotation properties: the id field and the sys-id field, each for both the owner side
 * and the target side. Each getter returns the value last written by its matching setter. No
 * setter checks that the named field exists.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DimensionLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

/**
 * The implementation of dimension link.
 * 
 */
public class DimensionLinkImpl extends LinkImpl implements DimensionLink {

	/**
	 * Annotation keys; renaming any of them hides values already stored under the old key.
	 */
	private static final String OWNER_ID_FIELD = "OWNER_ID";
	private static final String TARGET_ID_FIELD = "TARGET_ID";
	private static final String OWNER_SYS_ID_FIELD = "OWNER_SYS_ID";
	private static final String TARGET_SYS_ID_FIELD = "TARGET_SYS_ID";
	
	DimensionLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		// Throws IllegalArgumentException when an existing link of another type is wrapped.
		if (!("DIMENSION_LINK".equals(link.getLinkType()))) 
			throw new IllegalArgumentException("Invalid link type");
	}
	
	DimensionLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		// The id-based constructor stamps the type instead of checking it.
		setLinkType("DIMENSION_LINK");
	}


	@Override
	public String getIdFieldForLinkOwner() {
		return getAnnotation().getPropertyValue(OWNER_ID_FIELD);
	}


	@Override
	public void setIdFieldForLinkOwner(String value) {
		getAnnotation().setPropertyValue(OWNER_ID_FIELD, value);
		
	}
	
	public String getIdFieldForLinkTarget() {
		return getAnnotation().getPropertyValue(TARGET_ID_FIELD);
	}


	@Override
	public void setIdFieldForLinkTarget(String value) {
		getAnnotation().setPropertyValue(TARGET_ID_FIELD, value);
	}
	
	@Override
	public String getSysIdFieldForLinkOwner() {
		// Holds the owner's key column name, for example a name such as "vendor_sys_id" produced
		// by SysIdFieldNameBuilder if the caller supplies one.
		return getAnnotation().getPropertyValue(OWNER_SYS_ID_FIELD);
	}


	public String getSysIdFieldForLinkTarget() {
		return getAnnotation().getPropertyValue(TARGET_SYS_ID_FIELD);
	}


	@Override
	public void setSysIdFieldForLinkOwner(String value) {
		getAnnotation().setPropertyValue(OWNER_SYS_ID_FIELD, value);
		
	}


	@Override
	public void setSysIdFieldForLinkTarget(String value) {
		getAnnotation().setPropertyValue(TARGET_SYS_ID_FIELD, value);
	}
}
