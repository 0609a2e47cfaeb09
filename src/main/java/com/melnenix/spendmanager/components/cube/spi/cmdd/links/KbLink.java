package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between two Knowledge Bases.
 * 
 *
 */
public interface KbLink extends Link {

	/**
	 * Identifies the knowledge base at the other end of this link.
	 */
	String getKbId();

	void setKbId(String knowledgeBaseId);
}
