package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between a Dimension with a Knowledge Base..
 * 
 *
 */
public interface DerivedFromKbLink extends DataSourceLink {

	/**
	 * Identifies the knowledge base the dimension is derived from.
	 */
	String getKbId();

	void setKbId(String kbId);
}
