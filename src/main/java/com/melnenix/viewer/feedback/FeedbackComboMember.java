package com.melnenix.viewer.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups combo labels with the feedback nodes shown for them; the two lists are kept
 * independently.
 */
public class FeedbackComboMember
{
	/**
	 * Starts empty rather than null, so add methods work without calling a setter first.
	 */
	private List   <String>labels = new ArrayList<String>();
    private List   <FeedbackNodeVO> feedbackVos= new ArrayList<FeedbackNodeVO>();
    
	/**
	 * Constructor
	 */
    public FeedbackComboMember()
    {
    }

    /**
     * @return Returns the feedbackVo.
     */
    public List <FeedbackNodeVO> getFeedbackVos()
    {
        return feedbackVos;
    }
    /**
     * @param feedbackVo The feedbackVo to add.
     */
    public void addFeedbackVO(FeedbackNodeVO feedbackVo)
    {
        this.feedbackVos.add(feedbackVo);
    }
    
    /**
     * adds a label.
     * @param label
     */
    public void addLabel(String label)
    {
    	this.labels.add(label);
    }

    /**
     * adds the label only if it is not already present.
     * @param label
     */
    public void addLabelUnq(String label)
    {
    	// Linear contains check, so this costs O(n) per call; addLabel skips it and allows
    	// duplicates.
    	if(!labels.contains(label))
    		labels.add(label);
    }

    /**
     * @param feedbackVos The feedbackVos to set.
     */
    public void setFeedbackVos(List<FeedbackNodeVO> feedbackVos)
    {
        // Stores the caller's list as is, so later changes by either side are shared.
        this.feedbackVos = feedbackVos;
    }

	/**
	 * @return Returns the lables.
	 */
	public List<String> getLabels()
	{
		return labels;
	}

	/**
	 * @param lables The lables to set.
	 */
	public void setLabels(List<String> lables)
	{
		this.labels = lables;
	}
	
}
