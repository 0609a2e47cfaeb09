/*
 * Links two dimensions by naming, for each side, the field that holds its id and the field that
 * holds its system id.
 */
package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

/**
 * Represents a link between two dimensions.
 * 
 *
 */
public interface DimensionLink extends Link {

	/**
	 * "Owner" is the side given by Link.getOwnerId and "target" is the side given by
	 * Link.getTargetId.
	 */
	String getIdFieldForLinkOwner();

	void setIdFieldForLinkOwner(String idFieldForLinkOwner);

	String getIdFieldForLinkTarget();

	void setIdFieldForLinkTarget(String idFieldForLinkTarget);

	String getSysIdFieldForLinkOwner();

	void setSysIdFieldForLinkOwner(String sysIdFieldForLinkOwner);

	String getSysIdFieldForLinkTarget();

	void setSysIdFieldForLinkTarget(String sysIdFieldForLinkTarget);
}
