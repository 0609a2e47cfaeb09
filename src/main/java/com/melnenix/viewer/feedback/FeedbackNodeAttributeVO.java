package com.melnenix.viewer.feedback;

/**
 * One attribute of a node in a rename-attribute feedback: its current value and the value the
 * user suggests. The suggested value starts equal to the current one, so an attribute the user
 * leaves alone suggests no change.
 */
public class FeedbackNodeAttributeVO
{
	/**
	 * Only the suggested value can change. The node id, attribute name and current value are fixed
	 * once constructed.
	 */
	private String nodeId;
	private String attributeName;
	private String attributeValue;
	private String newAttributeValue;

	/**
	 * @param nodeId id of the node, as text
	 * @param attributeName name of the attribute column, e.g. "FULL_NM"
	 * @param attributeValue its current value
	 */
	public FeedbackNodeAttributeVO(String nodeId, String attributeName, String attributeValue)
	{
		this.nodeId = nodeId;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.newAttributeValue = attributeValue;
	}

	public String getNodeId()
	{
		return nodeId;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public String getAttributeValue()
	{
		return attributeValue;
	}

	public String getNewAttributeValue()
	{
		return newAttributeValue;
	}

	/**
	 * Setting this back to the current value makes the attribute read as unchanged again.
	 */
	public void setNewAttributeValue(String newAttributeValue)
	{
		this.newAttributeValue = newAttributeValue;
	}
}
