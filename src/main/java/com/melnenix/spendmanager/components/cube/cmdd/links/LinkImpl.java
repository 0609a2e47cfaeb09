package com.melnenix.spendmanager.components.cube.cmdd.links;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.LinkAware;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.LinkAnnotation;

/**
 * Link provides reference from one resource to another. Typically links point from
 * one object to another, although secondary links (from link to another object)
 * are possible.
 * <p>
 *      Link implementation.
 * <p>
 */
public class LinkImpl implements Link {

	/**
	 * Link id
	 */
	private String linkId;
	
	/**
	 * Linking object id
	 */
	private String ownerId;

	/**
	 * Linked object id - link target
	 */
	private String targetId;
	
	/**
	 * Link type
	 */
	private String linkType;
		
	/**
	 * Link annotations
	 */
	private LinkAnnotation annotation;

    /**
     * Link processing status, e.g. unprocessed
     */
    private String processingStatus;

	/**
	 * Link processing action, e.g. add
	 */
	private String processingAction;
	
	/**
	 * Cmdd metadata model - root object
	 */
	private CmddModel meta;

    /**
     * Constructor
     */
    public LinkImpl() {
        // A new link starts unprocessed with action "add", and its annotation is empty.
        this.annotation = new LinkAnnotationImpl();      
        this.processingStatus = "unprocessed";
        this.processingAction = "add";
    }

	/**
	 * Creates typed link from the base link. Copies all
	 * base properties.
	 * 
	 * @param link
	 */
	public LinkImpl( CmddModel meta, Link link) {
		this.linkId = link.getLinkId();
		this.linkType = link.getLinkType();
		this.ownerId = link.getOwnerId();
		this.targetId = link.getTargetId();
        // The annotation object is shared, not copied, so the typed link and the base link change
        // the same properties.
        this.annotation = link.getAnnotation();
		this.processingAction = link.getProcessingAction();
        this.processingStatus = link.getProcessingStatus();
        
        // meta comes from the caller, not from the base link.
        this.meta = meta;
        
	}
	
	/**
	 * LinkImpl
	 * @param meta
	 * @param linkId
	 * @param linkOwnerId
	 */
	public LinkImpl( CmddModel meta, String linkId, String linkOwnerId) {
		// this() sets the default annotation, status and action. linkType and targetId stay null
		// until the subclass sets them.
		this();
		
		this.ownerId = linkOwnerId;
		this.linkId = linkId;
		
		this.meta = meta;
	}

    public String toString() {
    	StringBuilder buf = new StringBuilder("[");
    	buf.append( "linkId=").append(linkId).append(", ");
    	buf.append( "linkType=").append(linkType).append(", ");
    	buf.append( "ownerId=").append(ownerId).append(", ");
    	buf.append( "targetId=").append(targetId).append(", ");
    	buf.append( "processingStatus=").append(processingStatus).append(", ");
    	buf.append( "processingAction=").append(processingAction).append(", ");
    	buf.append( "annotation=").append(annotation);
    	buf.append("]");
        return buf.toString();
    }
    
    public LinkAnnotation getAnnotation() {
		return annotation;
	}

	public void setAnnotation(LinkAnnotation annotation) {
		this.annotation = annotation;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	/**
	 * Plain links are never data source links.
	 */
	public boolean isDataSourceLink() {
		return false;
	}

	public String getProcessingAction() {
		return processingAction;
	}

	public void setProcessingAction(String processingAction) {
		this.processingAction = processingAction;
	}

	/**
     * @return the processingStatus
     */
    public String getProcessingStatus() {
        return processingStatus;
    }
    
    /**
     * @param processingStatus the processingStatus to set
     */
    public void setProcessingStatus(String processingStatus) {
        this.processingStatus = processingStatus;
    }


	/**
	 * Returns null when there is no model or no owner id, or when the model finds nothing.
	 */
	public LinkAware getLinkOwner() {
		LinkAware owner = null;
		if (meta != null && ownerId != null) {
			owner = meta.findLinkAwareObjectById(ownerId);
		}
		return owner;
	}

	/**
	 * Resolved on every call through the model. Nothing is cached.
	 */
	public LinkAware getLinkTarget() {
		LinkAware target = null;
		if (meta != null && targetId != null) {
			target = meta.findLinkAwareObjectById(targetId);
		}
		return target;
	}

	/**
	 * @return
	 */
	public CmddModel getMetadata() {
		return meta;
	}
}
