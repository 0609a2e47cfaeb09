package com.melnenix.spendmanager.components.cube.spi.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.LinkAware;

/**
 * Represents a root interface to all associations.
 * 
 *
 */
public interface Link {

	
	// ========================
	// Getters, setters, searchers...
	LinkAnnotation getAnnotation();
	
	/**
	 * Annotation carries free-form string properties for the link.
	 */
	void setAnnotation(LinkAnnotation annotation);

	/**
	 * Expected to hold one of the LinkType constants.
	 */
	String getLinkType();

	void setLinkType(String linkType);


	String getOwnerId();

	void setOwnerId (String ownerId);

	String getLinkId();

	void setLinkId (String linkId);

	String getTargetId();

	void setTargetId (String targetId);

	/**
	 * True for links whose target is a data source rather than another model object.
	 */
	boolean isDataSourceLink();

	String getProcessingAction();

	void setProcessingAction(String action);

	String getProcessingStatus();

	void setProcessingStatus(String status);

	// ========================
	// Service methods
	
	/**
	 * Can be null..
	 * 
	 * @return the LinkAware that is owner of this link 
	 */
	LinkAware getLinkOwner();

	/**
	 * Can be null
	 * 
	 * @return the LinkAware that is target of this link 
	 */
	LinkAware getLinkTarget();
	
	/**
	 * 
	 * @return the Metadata model
	 */
	CmddModel getMetadata();
}
