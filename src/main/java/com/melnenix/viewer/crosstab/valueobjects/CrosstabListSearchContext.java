package com.melnenix.viewer.crosstab.valueobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * The search of the tabulation list: part of the crosstab name, part of the submitter's display
 * name, the submission dates from and to, and the statuses asked for. Kept in the session as the
 * last search.
 */
public class CrosstabListSearchContext implements Serializable {

	/**
	 * The object is kept in the session, so it takes part in Java serialization. The Date and
	 * String[] fields are serialized with it.
	 */
	private static final long serialVersionUID = 1L;

	private String crosstabName;
	private String createdBy;
	private Date fromDate;
	private Date toDate;
	/**
	 * Any of the fields may be left null. Nothing here sets a default.
	 */
	private String[] selectedStatuses;

	public String getCrosstabName() {
		return crosstabName;
	}

	public void setCrosstabName(String crosstabName) {
		this.crosstabName = crosstabName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	/**
	 * @return the statuses as CrosstabService.convertStatus names them
	 */
	public String[] getSelectedStatuses() {
		// The stored array itself is returned, not a copy, so a caller that changes an element
		// changes this search too.
		return selectedStatuses;
	}

	public void setSelectedStatuses(String[] selectedStatuses) {
		this.selectedStatuses = selectedStatuses;
	}
}
