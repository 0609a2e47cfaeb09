/*
 * Knowledge-base source link reporting the source type "KB". It keeps the knowledge-base id in the
 * link annotation under "kbId". Unlike setFileId on the file link, setKbId does not also set the
 * link's target id.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.DerivedFromKbLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

/**
 * The implementation of knowledge base data source link.
 * 
 */
public class DerivedFromKbLinkImpl extends DataSourceLinkImpl implements DerivedFromKbLink {

	/**
	 * Annotation property key; renaming it hides kb ids already stored under the old key.
	 */
	private static final String KB_ID = "kbId";
	
	DerivedFromKbLinkImpl(CmddModel meta, Link link) {
		super(meta, link);
		if (!("DERIVED_FROM_KB".equals(link.getLinkType()))) 
			throw new IllegalArgumentException("Invalid link type");
	}
	
	DerivedFromKbLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
		super(meta, linkId, linkOwnerId);
		setLinkType("DERIVED_FROM_KB");
	}

	/**
	 * Returns the type of data source. 
	 * Can return "DATASET","FILE","KB","RULES","TIME".
	 */
	@Override
	public String getDataSourceType() {
		return "KB";
	}
	
	public String getKbId() {
		return getAnnotation().getPropertyValue(KB_ID);
	}

	/**
	 * Writes only the annotation, so the link's target id is left unchanged.
	 */
	public void setKbId(String kbId) {
		getAnnotation().setPropertyValue(KB_ID, kbId); 
	}
}
