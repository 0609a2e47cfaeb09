/*
 * Describes a stored cross-tab record: its ids, priority, expiration and numeric state, its
 * submitted, completed and last-accessed times, an etc value, and links to the owning user, last
 * accessor, bookmark, dataset and tabulation preferences. The interface holds only the state
 * constants and getter/setter pairs. CrossTabHomeImpl creates and finds these records, and
 * CrossTabImpl persists them.
 */
package com.dorsavik.expensemap.model3;

import com.dorsavik.acl.model.ACUser;
import com.dorsavik.cubem.model.EMBookmark;

import java.util.Date;

public abstract interface CrossTab {
	/**
	 * These are the intended values of getState/setState. CrossTabHome.create takes the status as
	 * a plain int, so the type system does not restrict it to these four.
	 */
	public static final int STATUS_INVALID = -1;
	public static final int STATUS_STALE = 0;
	public static final int STATUS_VALID = 1;
	public static final int STATUS_NO_INTERSECTION = 2;

	public abstract String getId();

	public abstract void setId(String id);

	public abstract String getCrossTabId();

	public abstract void setCrossTabId(String crossTabId);

	public abstract String getExpiration();

	public abstract void setExpiration(String expiration);

	public abstract String getPriority();

	public abstract void setPriority(String priority);

	public abstract int getState();

	public abstract void setState(int state);

	public abstract Date getSubmittedDate();

	public abstract void setSubmittedDate(Date submittedDate);

	public abstract Date getCompletedDate();

	public abstract void setCompletedDate(Date completedDate);

	/**
	 * CrossTabImpl marks this property transient, so it is never stored.
	 */
	public abstract double getEtc();

	public abstract void setEtc(double etc);

	public abstract ACUser getAcUser();

	public abstract void setAcUser(ACUser acUser);

	public abstract EMBookmark getBookmark();

	public abstract void setBookmark(EMBookmark bookmark);

	public abstract DataSet getDataset();

	public abstract void setDataset(DataSet dataset);

	public abstract TabulationPreferences getTabulationPreference();

	public abstract void setTabulationPreference(TabulationPreferences tabulationPreference);

	public abstract Date getLastAccessedDate();

	public abstract void setLastAccessedDate(Date lastAccessedDate);

	public abstract ACUser getLastAccessedBy();

	public abstract void setLastAccessedBy(ACUser lastAccessedBy);
}
