/*
 * Hands out new typed links whose ids take the form "link_" plus a counter. The counter starts
 * above the highest number found in the links passed in, which keeps new ids apart from loaded
 * ones while this factory is in use.
 */
package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkFactory;

import java.util.List;

/**
 * Builds links.
 */
public class LinkFactoryImpl implements LinkFactory {
	
	/**
	 * Link id sequence - increases as links are created.
	 */
	private int nextLinkIdSequence = 0;
	
	/**
	 * Model handed to every link created here.
	 */
	private CmddModel meta;
	
	public LinkFactoryImpl(CmddModel meta, List<Link> existingLinks) {
		this.meta = meta;
		
		// Init next link id sequence
		initNextLinkIdSequence(existingLinks);
	}
	
	/**
	 * Looks up links to find the max link.
	 * 
	 * @param existingLinks
	 */
	private void initNextLinkIdSequence( List<Link> existingLinks) {
		int maxLinkIdSequence = 0;
		// Each existing id has to contain an underscore followed by an integer, as in "link_12". A
		// missing part throws an ArrayIndexOutOfBoundsException, and a part that is not a number
		// throws a NumberFormatException.
		for( Link link: existingLinks) {
			String linkId = link.getLinkId();
			String[] parts = linkId.split( "_");
			int linkIdSequence = Integer.parseInt( parts[1]);
			if (linkIdSequence > maxLinkIdSequence)
				maxLinkIdSequence = linkIdSequence;
		}
		
		// With no existing links the first id is "link_1"; with "link_3" and "link_7" it is
		// "link_8".
		nextLinkIdSequence = maxLinkIdSequence + 1;
	}
	
	/**
	 * Returns the current counter value and then advances it, so each call gives a different id.
	 */
	private String generateNextLinkId() {
		String linkId = "link_" + nextLinkIdSequence;
		nextLinkIdSequence++;
		return linkId;
	}

	/**
	 * Creates knowledge base link object.
	 * 
	 * @return
	 */
	public KbLinkImpl createKbLink( String linkOwnerId) {
		// The constructor sets the type to the knowledge base type; the caller still has to set
		// the knowledge base id, which also sets the target.
		KbLinkImpl link = new KbLinkImpl(meta, generateNextLinkId(), linkOwnerId );
		return link;
	}

    /**
     * Creates dimension link
     * @return
     */
	public DimensionLinkImpl createDimensionLink( String linkOwnerId) {
    	DimensionLinkImpl link = new DimensionLinkImpl(meta, generateNextLinkId(), linkOwnerId );
    	return link;
    }

	/**
     * Creates a blank rule link
     * @return
     */
	public RuleLinkImpl createRuleLink( String linkOwnerId) {
    	RuleLinkImpl link = new RuleLinkImpl(meta, generateNextLinkId(), linkOwnerId );
    	return link;
    }

	public DerivedFromRulesLinkImpl createDerivedFromRulesLink(String linkOwnerId) {
		DerivedFromRulesLinkImpl link = new DerivedFromRulesLinkImpl(meta, generateNextLinkId(), linkOwnerId);
		link.setLinkId(generateNextLinkId());
		return link;
	}

	public DerivedFromKbLinkImpl createDerivedFromKbLink(String linkOwnerId) {
		DerivedFromKbLinkImpl link = new DerivedFromKbLinkImpl(meta, generateNextLinkId(), linkOwnerId);
		link.setLinkId(generateNextLinkId());
		return link;
	}

	/**
	 * @param linkOwnerId
	 * @return
	 */
	public DerivedFromDatasetLinkImpl createDerivedFromDatasetLink(String linkOwnerId) {
		DerivedFromDatasetLinkImpl link = new DerivedFromDatasetLinkImpl(meta, generateNextLinkId(), linkOwnerId);
		link.setLinkId(generateNextLinkId());
		return link;
	}

	/**
	 * @param linkOwnerId
	 * @return
	 */
	public DerivedFromFileLinkImpl createDerivedFromFileLink(String linkOwnerId) {
		DerivedFromFileLinkImpl link = new DerivedFromFileLinkImpl(meta, generateNextLinkId(), linkOwnerId);
		link.setLinkId(generateNextLinkId());
		return link;
	}

	/**
	 * @param linkOwnerId
	 * @return
	 */
	public DerivedFromTimeLinkImpl createDerivedFromTimeLink(String linkOwnerId) {
		DerivedFromTimeLinkImpl link = new DerivedFromTimeLinkImpl(meta, generateNextLinkId(), linkOwnerId);
		link.setLinkId(generateNextLinkId());
		return link;
	}

}
