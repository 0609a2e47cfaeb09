package com.melnenix.vsm.sync.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One application of the suite a user is (or is not) enabled for, with the user's organization
 * and groups in it.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String suiteApp;
	/**
	 * A primitive, so a missing value reads as false, unlike the Boolean flags of UserDTO and
	 * UserGroupDTO, which can be null.
	 */
	private boolean enabled;
	private String organizationUuid;
	/** UUIDs of the user's groups in this application */
	private List<String> groupUuids;

	public String getSuiteApp() {
		return suiteApp;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public String getOrganizationUuid() {
		return organizationUuid;
	}

	public List<String> getGroupUuids() {
		return groupUuids;
	}
}
