package com.melnenix.viewer.webservice;

import java.util.List;

/**
 * Result bean for every gateway call; code and description hold a ResponseCode's values, and the
 * flags give error detail.
 */
public class WSResponseObject {

	private String code;

	private String description;

	/**
	 *  unique Id of the generated sav
	 */
	private String savWebId;
	
	/**
	 * url to launch the generated sav content
	 */
	private String savURL;
	
	/**
	 * resource uri to get the generated sav content
	 */
	private String savURI;
	
	private boolean invalidUser;
	
	private boolean invalidDomain;
	
	private boolean invalidXML;
	
	private boolean hasInvalidNodes;
	
	private List<String> invalidDimIdList;
	
	public WSResponseObject() {
		
	}

	public WSResponseObject(String errorCode, String errorDescription) {
		this.code = errorCode;
		this.description = errorDescription;
	}

	/**
	 * Sets every field at once; the list is stored as it is passed, not copied.
	 */
	public WSResponseObject(String errorCode, String errorDescription,
			String savWebId, String savURL, String savURI, 
			boolean invalidUser, boolean invalidDomain,
			boolean invalidXML, boolean hasInvalidNodes,
			List<String> invalidDimId) {
		super();
		this.code = errorCode;
		this.description = errorDescription;
		this.savWebId=savWebId;
		this.savURL=savURL;
		this.savURI=savURI;
		this.invalidUser=invalidUser;
		this.invalidDomain=invalidDomain;
		this.invalidXML=invalidXML;
		this.hasInvalidNodes=hasInvalidNodes;
		this.invalidDimIdList=invalidDimId;
	}

	/**
	 * @return the code
	 */
	public final String getCode() {
		return code;
	}

	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return the invalidDimIdList
	 */
	public final List<String> getInvalidDimIdList() {
		return invalidDimIdList;
	}

	
	/**
	 * @return the invalidDomain
	 */
	public final boolean isInvalidDomain() {
		return invalidDomain;
	}

	/**
	 * @return the invalidUser
	 */
	public final boolean isInvalidUser() {
		return invalidUser;
	}

	/**
	 * @return the savWebId
	 */
	public final String getSavWebId() {
		return savWebId;
	}

	/**
	 * @return the hasInvalidNodes
	 */
	public final boolean isHasInvalidNodes() {
		return hasInvalidNodes;
	}

	/**
	 * @return the savURL
	 */
	public final String getSavURL() {
		return savURL;
	}

	/**
	 * @return the savURI
	 */
	public final String getSavURI() {
		return savURI;
	}

	
	
	/**
	 * @param errorCode the errorCode to set
	 */
	public final void setErrorCode(String errorCode) {
		this.code = errorCode;
	}

	/**
	 * @param errorDescription the errorDescription to set
	 */
	public final void setErrorDescription(String errorDescription) {
		this.description = errorDescription;
	}

	
	
	/**
	 * @return the invalidXML
	 */
	public final boolean isInvalidXML() {
		return invalidXML;
	}

	/**
	 * @param invalidXML the invalidXML to set
	 */
	public final void setInvalidXML(boolean invalidXML) {
		this.invalidXML = invalidXML;
	}

	/**
	 * @param savWebId the savWebId to set
	 */
	public final void setSavWebId(String savWebId) {
		this.savWebId = savWebId;
	}

	/**
	 * @param savURL the savURL to set
	 */
	public final void setSavURL(String savURL) {
		this.savURL = savURL;
	}

	/**
	 * @param savURI the savURI to set
	 */
	public final void setSavURI(String savURI) {
		this.savURI = savURI;
	}

	/**
	 * @param invalidUser the invalidUser to set
	 */
	public final void setInvalidUser(boolean invalidUser) {
		this.invalidUser = invalidUser;
	}

	/**
	 * @param invalidDomain the invalidDomain to set
	 */
	public final void setInvalidDomain(boolean invalidDomain) {
		this.invalidDomain = invalidDomain;
	}

	/**
	 * @param hasInvalidNodes the hasInvalidNodes to set
	 */
	public final void setHasInvalidNodes(boolean hasInvalidNodes) {
		this.hasInvalidNodes = hasInvalidNodes;
	}

	/**
	 * @param invalidDimIdList the invalidDimIdList to set
	 */
	public final void setInvalidDimIdList(List<String> invalidDimIdList) {
		this.invalidDimIdList = invalidDimIdList;
	}
	
	/**
	 * @param code the code to set
	 */
	public final void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param description the description to set
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set the response code using the response enum
	 * @param responseCode the web service response code
	 */
	public final void setResponseCode(ResponseCode responseCode) {
		this.code = responseCode.getCode();
		this.description = responseCode.getDescription();
	}

}
