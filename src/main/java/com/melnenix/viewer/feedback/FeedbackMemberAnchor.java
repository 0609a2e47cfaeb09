package com.melnenix.viewer.feedback;

/**
 * One row of feedback_member_anchor: a node (name and level) of the path under which a new node
 * of an Add feedback member was suggested. Filled by property name from the columns' aliases
 * (anchorId, nodeLevel, nodeName).
 */
public class FeedbackMemberAnchor
{
	/**
	 * Renaming these properties or their setters breaks the alias mapping in
	 * EMFeedbackDaoImpl.getAnchorNodes.
	 */
	private int anchorId;
	private int nodeLevel;
	private String nodeName;

	public int getAnchorId()
	{
		return anchorId;
	}

	public void setAnchorId(int anchorId)
	{
		this.anchorId = anchorId;
	}

	public int getNodeLevel()
	{
		return nodeLevel;
	}

	public void setNodeLevel(int nodeLevel)
	{
		this.nodeLevel = nodeLevel;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}
}
