package com.melnenix.usage.data;

import java.sql.Date;

import org.w3c.dom.Node;

/**
 * AppEvent represents an event that happens in the application.
 * 
 */
public class AppEvent {
	
	/**
	 * The name of the user.
	 */
	private String userName = null;
	/**
	 * The name of the company.
	 */
	private String companyName = null;
	/**
	 * dataset Id or cross tab id
	 */
	private String datasetId = null;
	/**
	 * Dataset name or cross tab name
	 */
	private String datasetName = null;

	private String eventType = null;
	/**
	 * The session id for the current user session.
	 */
	private String sessionId = null;
	/**
	 * The time of event occurence.
	 */
	private Long timeStamp = 0L;
	
	/**
	 * Add count
	 */
	private int addCount;
	
	/**
	 * Move Count
	 */
	private int moveCount;
	
	/**
	 * Map count
	 */
	private int mapCount;
	
	/**
	 * Rename Count
	 */
	private int renameCount;
	
	Date dateOfOccurence = null;

	/**
	 * This is not stable while unset, because each call returns a new current time and two calls
	 * can differ.
	 */
	public long getTimeStamp() {
		if (this.timeStamp == 0) {
			return (System.currentTimeMillis());
		}
		return (this.timeStamp);
	}


	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getCompanyName() {
		return companyName;
	}


	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}


	public String getDatasetName() {
		return datasetName;
	}


	public void setDatasetName(String datasetName) {
		this.datasetName = datasetName;
	}

	public Date getDateOfOccurence() {
		return dateOfOccurence;
	}


	public void setDateOfOccurence(Date dateOfOccurence) {
		this.dateOfOccurence = dateOfOccurence;
	}


	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	/**
	 * This overload leaves userName unchanged.
	 */
	public void setUserName(Node item) {
		
	}


	public String getSessionId() {
		return sessionId;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public String getDatasetId() {
		return datasetId;
	}


	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}


	public int getAddCount() {
		return addCount;
	}


	public void setAddCount(int addCount) {
		this.addCount = addCount;
	}


	public int getMoveCount() {
		return moveCount;
	}


	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}


	public int getMapCount() {
		return mapCount;
	}


	public void setMapCount(int mapCount) {
		this.mapCount = mapCount;
	}


	public int getRenameCount() {
		return renameCount;
	}


	public void setRenameCount(int renameCount) {
		this.renameCount = renameCount;
	}


	/**
	 * Boxed overload; passing null would later throw a NullPointerException in getTimeStamp when
	 * it unboxes.
	 */
	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	
}
