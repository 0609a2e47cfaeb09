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

	public void setUuId(String uuId) {
		this.uuId = uuId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSuiteApp() {
		return suiteApp;
	}

	public void setSuiteApp(String suiteApp) {
		this.suiteApp = suiteApp;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public Boolean isExternal() {
		return external;
	}

	public void setExternal(Boolean external) {
		this.external = external;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
}
