/*
 * Carries one feedback record: its fixed id, display id, name, comments, creator, type, source and
 * destination, drill points, bookmark id, disposition details, workflow ids, measure values and a
 * list of member entries. The constructor fixes the id and starts an empty member list. Every
 * other field begins null or false and is filled by setters in any order. Dates and their string
 * forms are stored as separate fields, and setting one never updates the other.
 */
package com.melnenix.viewer.feedback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FeedbackVO
{
	/**
	 * Set only by the constructor; there is no setter, so the id cannot change after creation.
	 */
	private String _id;

	private Long displayId;

	private String _name;

	/**
	 * Backs getComments and setComments.
	 */
	private String _commnets;

	private String _user;

	private String _dispositionComments;

	/**
	 * Read and written through getDisposition and setDisposition.
	 */
	private String _dispositionStatus;

	private Date dispositionDate;

	private String dispositionDateStr;

	private String _dispositionUser;

	private String _feedbackType;

	/**
	 * A raw list that addEMFeedbackMember fills with FeedbackMemberVO entries;
	 * getEMFeedbackMembers returns the list itself, so callers that change it change this record.
	 */
	private List _members;

	private String _source;

	private String _destination;

	private Date dateCreated;

	private String dateCreatedStr;

	private String _drillPoints;

	private String bookmarkId;

	/**
	 * Both measure maps stay null until set and are set independently, so their keys need not
	 * match.
	 */
	private Map<String, String> measureFormattedValues;

	private Map<String, Double> measureValues;
	
	/**
	 * Holds a string rather than a boolean and stays null until set.
	 */
	private String _affectedByDataRefresh;
	
	private boolean isMultiKeep;

	private String workFlowID;

	private Long workFlowDisplayId;

	public FeedbackVO(String id)
	{
		_id = id;
		// Starting with an empty list lets addEMFeedbackMember append without a null check.
		_members = new ArrayList();
	}

	public String getId()
	{
		return _id;
	}

	public Long getDisplayId()
	{
		return displayId;
	}

	public void setDisplayId(Long displayId)
	{
		this.displayId = displayId;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String val)
	{
		_name = val;
	}

	public String getEMBookmarkId()
	{
		return bookmarkId;
	}

	public void setEMBookmarkId(String val)
	{
		bookmarkId = val;
	}

	public Date getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(Date val)
	{
		dateCreated = val;
	}

	public String getFeedBackType()
	{
		return _feedbackType;
	}

	public void setFeedBackType(String val)
	{
		_feedbackType = val;
	}

	public String getComments()
	{
		return _commnets;
	}

	public void setComments(String val)
	{
		_commnets = val;
	}

	public String getUser()
	{
		return _user;
	}

	public void setUser(String val)
	{
		_user = val;
	}

	public String getSource()
	{
		return _source;
	}

	public void setSource(String val)
	{
		_source = val;
	}

	public String getDestination()
	{
		return _destination;
	}

	public void setDestination(String val)
	{
		_destination = val;
	}

	public String getDrillPoints()
	{
		return _drillPoints;
	}

	public void setDrillPoints(String val)
	{
		_drillPoints = val;
	}

	public String getDisposition()
	{
		return _dispositionStatus;
	}

	public void setDisposition(String val)
	{
		_dispositionStatus = val;
	}

	public String getDispositionComments()
	{
		return _dispositionComments;
	}

	public void setDispositionComments(String val)
	{
		_dispositionComments = val;
	}

	public Date getDispositionDate()
	{
		return dispositionDate;
	}

	public void setDispositionDate(Date val)
	{
		dispositionDate = val;
	}

	public String getDispositionUser()
	{
		return _dispositionUser;
	}

	public void setDispositionUser(String val)
	{
		_dispositionUser = val;
	}

	public void addEMFeedbackMember(FeedbackMemberVO mem)
	{
		_members.add(mem);
	}

	/**
	 * Returns the live list, not a copy; callers' changes alter this record.
	 */
	public List getEMFeedbackMembers()
	{
		return _members;
	}
	
	public String getAffectedByDataRefresh()
    {
        return _affectedByDataRefresh;
    }

    public void setAffectedByDataRefresh(String affectedByDataRefresh)
    {
        this._affectedByDataRefresh = affectedByDataRefresh;
    }

    public boolean isMultiKeep()
	{
		return isMultiKeep;
	}

	public void setMultiKeep(boolean isMultiKeep)
	{
		this.isMultiKeep = isMultiKeep;
	}

	public String getWorkFlowID()
	{
		return workFlowID;
	}

	public void setWorkFlowID(String workFlowID)
	{
		this.workFlowID = workFlowID;
	}

	public Long getWorkFlowDisplayId()
	{
		return workFlowDisplayId;
	}

	public void setWorkFlowDisplayId(Long workFlowDisplayId)
	{
		this.workFlowDisplayId = workFlowDisplayId;
	}

	public Map<String, Double> getMeasureValues()
	{
		return measureValues;
	}

	public void setMeasureValues(Map<String, Double> measureValues)
	{
		this.measureValues = measureValues;
	}

	public Map<String, String> getMeasureFormattedValues()
	{
		return measureFormattedValues;
	}

	public void setMeasureFormattedValues(Map<String, String> measureFormattedValues)
	{
		this.measureFormattedValues = measureFormattedValues;
	}

	public String getDispositionDateStr()
	{
		return dispositionDateStr;
	}

	/**
	 * Stored as given and not derived from dispositionDate, so the two can disagree if only one is
	 * set.
	 */
	public void setDispositionDateStr(String dispositionDateStr)
	{
		this.dispositionDateStr = dispositionDateStr;
	}

	public String getDateCreatedStr()
	{
		return dateCreatedStr;
	}

	public void setDateCreatedStr(String dateCreatedStr)
	{
		this.dateCreatedStr = dateCreatedStr;
	}
}
