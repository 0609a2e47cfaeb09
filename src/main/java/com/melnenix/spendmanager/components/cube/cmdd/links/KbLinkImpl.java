/*
 * Typed view of a knowledge base link that keeps the knowledge base id both in the annotation and
 * as the link target.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.KbLink;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

public class KbLinkImpl extends LinkImpl implements KbLink {

    // Link annotation property
    private static final String KB_ID = "kbId";

    /**
	 * Constructor
	 */
    KbLinkImpl(CmddModel meta, Link link) {
    	super(meta, link);
    	// Wrapping an existing link is only allowed when its stored type is already the knowledge
    	// base type.
    	if (!"KB_LINK".equals(link.getLinkType()))
    		throw new IllegalArgumentException("Invalid link type");
    }

    /**
     * Constructor
     * @param linkId
     */
    KbLinkImpl(CmddModel meta, String linkId, String linkOwnerId) {
    	super(meta, linkId, linkOwnerId);
    	setLinkType( "KB_LINK");
    }

    public String getKbId() {
    	return getAnnotation().getPropertyValue( KB_ID );
    }

    @Override
    public void setKbId(String kbId) {
        getAnnotation().setPropertyValue( KB_ID, kbId);
        // Setting the id also retargets the link, so the annotation and the target id stay equal.
        setTargetId( kbId );
    }
}
