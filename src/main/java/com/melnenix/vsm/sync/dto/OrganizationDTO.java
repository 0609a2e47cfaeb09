package com.melnenix.vsm.sync.dto;

import java.io.Serializable;

/**
 * An organization (company) as the data synchronisation sends it.
 */
public class OrganizationDTO implements Serializable {

	/**
	 * Kept fixed so that serialized instances stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String uuId;
	/** blank for a top level organization */
	private String parentUuId;
	private String name;
	private String code;
	/** the company id it had before it had a UUID */
	private String additionalCode;
	/**
	 * A Boolean, so it can be null; check for null before unboxing.
	 */
	private Boolean deleted;

	public String getUuId() {
		return uuId;
	}

	public String getParentUuId() {
		return parentUuId;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getAdditionalCode() {
		return additionalCode;
	}

	public Boolean getDeleted() {
		return deleted;
	}
}
