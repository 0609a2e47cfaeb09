/*
 * Creates one method per concrete Link subtype, each built from an id; LinkType holds the matching
 * type name for each of these kinds.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Generates Link objects.
 * 
 *
 */
public interface LinkFactory {

	KbLink createKbLink(String id);

	DimensionLink createDimensionLink(String id);

	RuleLink createRuleLink(String id);

	DerivedFromRulesLink createDerivedFromRulesLink(String id);

	DerivedFromKbLink createDerivedFromKbLink(String id);

	DerivedFromDatasetLink createDerivedFromDatasetLink(String id);

	DerivedFromFileLink createDerivedFromFileLink(String id);

	DerivedFromTimeLink createDerivedFromTimeLink(String id);
}
