package com.melnenix.vsm.sync.dto;

import java.io.Serializable;

/**
 * A user group (role) as the data synchronisation sends it.
 */
public class UserGroupDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuId;
	private String groupName;
	private String description;
	/** the application the group belongs to */
	private String suiteApp;
	/** the role id it had before it had a UUID */
	private String remoteId;
	private Boolean external;
	private Boolean deleted;

	public String getUuId() {
		return uuId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getDescription() {
		return description;
	}

	public String getSuiteApp() {
		return suiteApp;
	}

	public String getRemoteId() {
		return remoteId;
	}

	/**
	 * Named like a boolean test but returns a Boolean wrapper, which can be null; callers that
	 * unbox it must check first.
	 */
	public Boolean isExternal() {
		return external;
	}

	public Boolean getDeleted() {
		return deleted;
	}
}
