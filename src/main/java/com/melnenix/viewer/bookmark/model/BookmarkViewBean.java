package com.melnenix.viewer.bookmark.model;

import java.util.Date;

/**
 * One row of the bookmark (alerts) list: the bookmark, who created it, whether the session user
 * did, and when it was created and last updated (the dates as the user reads them are filled for
 * the rows of the page shown).
 */
public class BookmarkViewBean {

	private String id;
	private String name;
	private String description;
	private String createdBy;
	private boolean owner;
	private Date dateCreated;
	private Date dateLastUpdated;
	private String dateCreatedStr;
	private String dateLastUpdatedStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return true when the session user created the bookmark
	 */
	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	public Date getDateLastUpdated() {
		return dateLastUpdated;
	}

	public void setDateLastUpdated(Date dateLastUpdated) {
		this.dateLastUpdated = dateLastUpdated;
	}

	public String getDateCreatedStr() {
		return dateCreatedStr;
	}

	public void setDateCreatedStr(String dateCreatedStr) {
		this.dateCreatedStr = dateCreatedStr;
	}

	public String getDateLastUpdatedStr() {
		return dateLastUpdatedStr;
	}

	public void setDateLastUpdatedStr(String dateLastUpdatedStr) {
		this.dateLastUpdatedStr = dateLastUpdatedStr;
	}
}
