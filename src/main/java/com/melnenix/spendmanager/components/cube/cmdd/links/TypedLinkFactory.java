/*
 * Turns a generic link, such as one loaded from storage, into the typed subclass that matches its
 * type text, passing the shared model to it.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

public class TypedLinkFactory {
	
	// Cmdd root element
	private CmddModel cmddModel;

	public TypedLinkFactory(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
	}

	/**
	 * The typed link takes the fields and the annotation object from the given link, so both refer
	 * to the same annotation.
	 */
	public Link createTypedLink( Link link) {
		String type = link.getLinkType();
		
		// The match is exact and case-sensitive. A null or unknown type ends in a
		// RuntimeException.
		if ("RULE_LINK".equals(type))
			return new RuleLinkImpl( cmddModel, link);
		else if ("KB_LINK".equals(type))
			return new KbLinkImpl( cmddModel, link);
		else if ("DIMENSION_LINK".equals(type))
			return new DimensionLinkImpl( cmddModel, link);
		else if ("DERIVED_FROM_TIME".equals(type))
			return new DerivedFromTimeLinkImpl( cmddModel, link);
		else if ("DERIVED_FROM_RULES".equals(type))
			return new DerivedFromRulesLinkImpl( cmddModel, link);
		else if ("DERIVED_FROM_KB".equals(type))
			return new DerivedFromKbLinkImpl( cmddModel, link);
		else if ("DERIVED_FROM_FILE".equals(type))
			return new DerivedFromFileLinkImpl( cmddModel, link);
		else if ("DERIVED_FROM_DATASET".equals(type))
			return new DerivedFromDatasetLinkImpl( cmddModel, link);
		else
			throw new RuntimeException("Unsupported link type: " + type);
	}
}
