package com.melnenix.viewer.feedback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Anchor describing the high level node in the collection under which Add Feedback
 * was recorded.
 * 
 *  
 */
public class FeedbackNewNodeAnchorVO
{
	private String feedbackMemberId;
	/**
	 * Set only in the constructors; parseString requires it to be an integer.
	 */
	private int anchorId;
	private List<FeedbackNodeVO> nodes;
	
	/**
	 * @param anchorId
	 */
	public FeedbackNewNodeAnchorVO(int anchorId)
	{
		this.anchorId = anchorId;
		this.nodes = new ArrayList<FeedbackNodeVO>();
	}
	/**
	 * @param anchorId
	 * @param feedbackMemberId
	 * @param nodes
	 */
	public FeedbackNewNodeAnchorVO(int anchorId, String feedbackMemberId, FeedbackNodeVO[] nodes)
	{
		this(anchorId);
		this.feedbackMemberId = feedbackMemberId;
		if(nodes != null)
		{
			for(int i=0; i<nodes.length; i++)
			{
				this.nodes.add(nodes[i]);
			}
		}
		
	}
	/**
	 * @return Returns the anchorId.
	 */
	public int getAnchorId()
	{
		return anchorId;
	}
	
	/**
	 * @param nodeName
	 * @param level
	 */
	public void addNewNode(String nodeName, int level)
	{
		// New nodes get id 0, since they do not exist in the hierarchy yet.
		FeedbackNodeVO node = new FeedbackNodeVO(0, level, nodeName);
		nodes.add(node);
	}
	/**
	 * @return Returns the new nodes.
	 */
	public FeedbackNodeVO[] getNodes()
	{
		// Returns a copy, so changes to the array do not affect this anchor.
		return nodes.toArray(new FeedbackNodeVO[nodes.size()]);
	}
	/**
	 * @param nodes The nodes to set.
	 */
	public void setNodes(List<FeedbackNodeVO> nodes)
	{
		// A null list here makes addNode throw; toString tolerates it.
		this.nodes = nodes;
	}
	/**
	 * @param node
	 */
	public void addNode(FeedbackNodeVO node)
	{
		this.nodes.add(node);
	}
	
	/**
	 * @return Returns the feedbackMemberId.
	 */
	public String getFeedbackMemberId()
	{
		return feedbackMemberId;
	}
	/**
	 * @param id The feedbackMemberId to set.
	 */
	public void setFeedbackMemberId(String id)
	{
		this.feedbackMemberId = id;
	}

	
	
	/**
	 * @param str
	 * @return newly created instance parsed from str
	 */
	public static FeedbackNewNodeAnchorVO parseString(String str)
	{
		// str format: anchorId=vn=nodeName1=lvl=nodeLvl1=vn=nodeName2=lvl=nodeLvl2.....
		String[] tokens = str.split("=vn="), tokens2;
		// Input with no =vn= gives a single token, so an anchor with no nodes; a non-numeric
		// anchor id throws NumberFormatException.
		String anchorId = tokens[0];
		FeedbackNewNodeAnchorVO vo = new FeedbackNewNodeAnchorVO(Integer.parseInt(anchorId));
		for(int i=1; i<tokens.length; i++){
			// Each segment must contain =lvl= followed by an integer, else an index or number
			// format exception is thrown.
			tokens2=tokens[i].split("=lvl=");
			// A node name containing =vn= or =lvl= breaks the round trip with toString.
			vo.addNewNode(tokens2[0], Integer.parseInt(tokens2[1]));
		}
		return vo;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Produces the format parseString reads, e.g. anchor 5 with node A at level 2 gives
		// 5=vn=A=lvl=2.
		buf.append(anchorId);
		if(nodes != null)
		{
			FeedbackNodeVO node;
			for(Iterator<FeedbackNodeVO> iter = nodes.iterator(); iter.hasNext(); )
			{
				node = iter.next();
				buf.append("=vn=").append(node.getNodeName()).append("=lvl=").append(node.getLevel());
			}
		}
		return buf.toString();
	}
}
