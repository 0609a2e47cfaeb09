package com.melnenix.viewer.feedback;

/**
 * Class to hold EmFeedbackMember related attributes.
 * 
 * 
 */
public class FeedbackMemberVO
{
	/**
	 * Set only in the constructor; there is no setter, so the id is fixed per instance.
	 */
	private String _id;
	
	/**
	 * Foreign key
	 */    
	private String  _feedbackId;
	/**
	 * Foreign key
	 */
	private String  _dimensionMetaId;

	// destination feedback node is treated as simple string
	private String  _member;
	
	// For Map, member is the NOdeId, for all others it is member label
	private String  _memberNodeId;
	
	// Legacy Id in src hierarchy
	private String  _memberLegacyId;
	
	/**
	 * Level and spend are held as strings and not parsed here.
	 */
	private String  _memberLevel;
	private String  _memberSpend;
	private String  _type;
	private String  _memberType;
	
	private FeedbackNewNodeAnchorVO _anchor;
	/**
	 * @param id
	 */
	public FeedbackMemberVO(String id)
	{
		_id = id;
	}
	
	public String getId()
	{
		return _id;
	}
	
	public String getEMFeedbackId()
	{
		return _feedbackId;
	}

	public void setEMFeedbackId(String val)
	{
		_feedbackId= val;
	}

	public String getDimensionMetaID()
	{
		return _dimensionMetaId;
	}

	public void setDimensionMetaID(String val)
	{
		_dimensionMetaId= val;
	}

	public String getMember()
	{
		return _member;
	}

	public void setMember(String val)
	{
		_member= val;
	}

	public String getMemberNodeId()
	{
		return _memberNodeId;
	}
	
	public void setMemberNodeId(String val)
	{
		_memberNodeId = val;
	}

	/**
	 * Accessor names end in Idd; callers, including any reflective mapping, must use that
	 * spelling.
	 */
	public String getMemberLegacyIdd()
	{
		return _memberLegacyId;
	}

	public void setMemberLegacyIdd(String val)
	{
		_memberLegacyId= val;
	}

	public String getMemberLevel()
	{
		return _memberLevel;
	}

	public void setMemberLevel(String val)
	{
		_memberLevel= val;
	}
	
	public String getMemberSpend()
	{
		return _memberSpend;
	}

	public void setMemberSpend(String val)
	{
		_memberSpend= val;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String val)
	{
		_type= val;
	}

	/**
	 * @return source node type
	 */
	public String getCollectionMemberType()
	{
		return _memberType;
	}

	/**
	 * @param val
	 */
	public void setCollectionMemberType(String val)
	{
		_memberType= val;
	}

	/**
	 * @return documented high level collection node for add feedback member
	 */
	public FeedbackNewNodeAnchorVO getAnchor()
	{
		return _anchor;
	}

	/**
	 * @param anchor
	 */
	public void setAnchor(FeedbackNewNodeAnchorVO anchor)
	{
		_anchor = anchor;
	}
	
	
}
