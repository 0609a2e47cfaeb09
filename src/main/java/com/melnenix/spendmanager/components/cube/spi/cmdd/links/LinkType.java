package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Contains the various link type names that are associated to a
 * generic Link interface.
 * 
 *
 */
public class LinkType {

	/**
	 * Values used as link type strings; they are compared as plain strings, so renaming one would
	 * break matching on stored values.
	 */
	public static final String DIMENSION_DERIVED_FROM_FILE_LINK = "DERIVED_FROM_FILE";
	public static final String DIMENSION_DERIVED_FROM_DATASET_LINK = "DERIVED_FROM_DATASET";
	public static final String DIMENSION_DERIVED_FROM_KB_LINK = "DERIVED_FROM_KB";
	public static final String DIMENSION_DERIVED_FROM_RULES_LINK = "DERIVED_FROM_RULES";
	public static final String DIMENSION_DERIVED_FROM_TIME_LINK = "DERIVED_FROM_TIME";
	public static final String RULE_LINK = "RULE_LINK";
	public static final String KB_LINK = "KB_LINK";
	public static final String DIMENSION_LINK = "DIMENSION_LINK";

	private LinkType() {
		// Prevent instantiation
	}
}
