/*
 * Top record for a dashboard PDF file. It holds file id, name, notes, type and status strings, a
 * creation date, a user as id and name strings, a cube id, a request string, and an ordered list
 * of DashboardPdfContent entries that point back to it.
 */
package com.dorsavik.expensemap.dashboard.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface DashboardPdfMaster extends Serializable{


	public abstract String getFileId();


	public abstract void setFileId(String fileId);


	public abstract String getFileName();


	public abstract void setFileName(String fileName);


	public abstract String getNotes();


	public abstract void setNotes(String notes);


	public abstract String getEriId();


	public abstract void setEriId(String eriId);


	public abstract String getType();


	public abstract void setType(String type);


	/**
	 * Type and status are free strings, and this interface fixes no set of allowed values.
	 */
	public abstract String getStatus();


	public abstract void setStatus(String status);


	public abstract Date getDateCreated();


	public abstract void setDateCreated(Date dateCreated);


	/**
	 * User and cube are held as plain strings, not ACUser or CubeMeta objects, so serializing a
	 * master does not pull in those objects.
	 */
	public abstract String getUserId();


	public abstract void setUserId(String userId);


	public abstract String getUserName();


	public abstract void setUserName(String userName);


	public abstract String getCubeId();


	public abstract void setCubeId(String cubeId);


	/**
	 * A List keeps its contents in the order the implementation stores them.
	 */
	public abstract List<DashboardPdfContent> getDashboardPdfContent();


	public abstract void setDashboardPdfContent(
			List<DashboardPdfContent> dashboardPdfContent);


	public abstract String getRequestString();


	public abstract void setRequestString(String requestString);


}
