/*
 * Typed view of a rule link that keeps the rule dimension id both in the annotation and as the
 * link target.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.RuleLink;

public class RuleLinkImpl extends LinkImpl implements RuleLink {

    // Link annotation property
    private static final String RULE_DIMENSION_ID = "ruleDimensionId";

    /**
	 * Constructor
	 */
    RuleLinkImpl(CmddModel meta, Link link) {
    	super(meta, link);
    	// Wrapping an existing link is only allowed when its stored type is already the rule type.
    	if (!"RULE_LINK".equals(link.getLinkType()))
    		throw new IllegalArgumentException("Invalid link type");
    }

    /**
     * Constructor
     * @param linkId
     */
    RuleLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
    	super(meta, linkId, linkOwnerId);
    	setLinkType( "RULE_LINK");
    }

	public String getRuleDimensionId() {
		return getAnnotation().getPropertyValue( RULE_DIMENSION_ID );
	}

	@Override
	public void setRuleDimensionId(String ruleDimensionId) {
		getAnnotation().setPropertyValue( RULE_DIMENSION_ID, ruleDimensionId);
		// Setting the id also retargets the link, so the annotation property and the target id
		// stay equal.
		setTargetId( ruleDimensionId );
	}
}
