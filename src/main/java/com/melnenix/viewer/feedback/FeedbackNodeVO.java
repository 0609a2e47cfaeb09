/*
 * Holds one node of a tree-shaped feedback view: its id, depth, names, display measure values,
 * attribute objects and raw attribute values, plus string-valued permission and state flags. The
 * two value constructors derive the root and new-node flags from the level and id. They also
 * create empty lists for measure values and attributes, so the add methods work at once. Later
 * setters change one field each; nothing recomputes the derived flags or keeps related fields in
 * step.
 */
package com.melnenix.viewer.feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackNodeVO
{

    private int nodeId;

    private int level;

    private String nodeName;

    private String displayName;

    private boolean isNew;

    private boolean isRoot;

    private List<String> measureValuesForDisplay;

    private List<FeedbackNodeAttributeVO> attributesVO;

    /**
     * These flag fields hold the text "true" or "false" rather than booleans; each keeps its
     * default unless a setter or the four-argument constructor replaces it.
     */
    private String isRowInFeedback = "false";

    private String isSelectAllowed = "true";

    /**
     * Stays null until setLabels is called.
     */
    private List<String> labels = null;

    private String isInsertAllowed = "false";

    private String isZeroSpendNode = "false";

    private FeedbackNewNodeAnchorVO _anchor;

    private String hierStr = "";

    private List<String> attributeValues;

    private String feedbackId;

    /**
     * Leaves both lists null, so addMeasureValue, addAttributeVO and getMeasureValue throw
     * NullPointerException until the matching setter has supplied a list.
     */
    public FeedbackNodeVO()
    {
    }

    public FeedbackNodeVO(int id, int level, String name)
    {
        this.nodeId = id;
        // The display name starts equal to the node name; setDisplayName can later make them
        // differ.
        this.nodeName = name;
        this.displayName = name;
        this.measureValuesForDisplay = new ArrayList<String>();
        this.attributesVO = new ArrayList<FeedbackNodeAttributeVO>();

        this.level = level;
        // Level 0 marks the root, and a node counts as new only when it is not the root and its id
        // is 0. For example, id 0 at level 2 is new, id 0 at level 0 is a root and not new, and id
        // 7 at level 2 is neither.
        this.isRoot = (0 == level);
        this.isNew = (!(this.isRoot) && 0 == id);
    }

    public FeedbackNodeVO(int id, int level, String name, String zeroSpendNode)
    {
        this.nodeId = id;
        this.nodeName = name;
        this.displayName = name;
        this.measureValuesForDisplay = new ArrayList<String>();
        this.attributesVO = new ArrayList<FeedbackNodeAttributeVO>();

        this.level = level;
        this.isRoot = (0 == level);
        this.isNew = (!(this.isRoot) && 0 == id);
        // Replaces the "false" default with the caller's value as passed, including null.
        this.isZeroSpendNode = zeroSpendNode;
    }

    public String getNodeName()
    {
        return this.nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public List<String> getLabels()
    {
        return this.labels;
    }

    public void setLabels(List<String> lables)
    {
        this.labels = lables;
    }

    public boolean isRoot()
    {
        return this.isRoot;
    }

    public void setRoot(boolean isRoot)
    {
        // Sets the flag only and leaves level unchanged; setLevel likewise leaves isRoot and isNew
        // as they were.
        this.isRoot = isRoot;
    }

    public boolean isNew()
    {
        return this.isNew;
    }

    public void setNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    public List<String> getMeasureValuesForDisplay()
    {
        // Returns the held list itself, so changes made by the caller show in this node.
        return this.measureValuesForDisplay;
    }

    public void addMeasureValue(String val)
    {
        this.measureValuesForDisplay.add(val);
    }

    public void setMeasureValuesForDisplay(List<String> measureValues)
    {
        // Replaces the list outright; passing null here makes later addMeasureValue and
        // getMeasureValue calls throw.
        this.measureValuesForDisplay = measureValues;
    }

    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public int getNodeId()
    {
        return this.nodeId;
    }

    public void setNodeId(int nodeId)
    {
        this.nodeId = nodeId;
    }

    public List<FeedbackNodeAttributeVO> getAttributesVO()
    {
        return this.attributesVO;
    }

    public void setAttributesVO(List<FeedbackNodeAttributeVO> attributesVO)
    {
        this.attributesVO = attributesVO;
    }

    public void addAttributeVO(FeedbackNodeAttributeVO attributeVO)
    {
        this.attributesVO.add(attributeVO);
    }

    public String getIsRowInFeedback()
    {
        return this.isRowInFeedback;
    }

    public void setIsRowInFeedback(String isRowInFeedback)
    {
        this.isRowInFeedback = isRowInFeedback;
    }

    public String getIsSelectAllowed()
    {
        return this.isSelectAllowed;
    }

    public void setIsSelectAllowed(String isSelectAllowed)
    {
        this.isSelectAllowed = isSelectAllowed;
    }

    public String getIsInsertAllowed()
    {
        return this.isInsertAllowed;
    }

    public void setIsInsertAllowed(String isInsertAllowed)
    {
        this.isInsertAllowed = isInsertAllowed;
    }

    public FeedbackNewNodeAnchorVO getAnchor()
    {
        return this._anchor;
    }

    /**
     * Gives an empty string when no anchor is set, otherwise the anchor's toString text.
     */
    public String getAnchorStr()
    {
        if (null == this._anchor)
        {
            return "";
        }
        return _anchor.toString();
    }

    public void setAnchor(FeedbackNewNodeAnchorVO anchor)
    {
        this._anchor = anchor;
    }

    public String getIsZeroSpendNode()
    {
        return this.isZeroSpendNode;
    }

    public void setIsZeroSpendNode(String isZeroSpendNode)
    {
        this.isZeroSpendNode = isZeroSpendNode;
    }

    public String getHierStr()
    {
        return hierStr;
    }

    public void setHierStr(String hierStr)
    {
        this.hierStr = hierStr;
    }

    public void setAttributeValues(List<String> attributeValues)
    {
        this.attributeValues = attributeValues;
    }
    
    public List<String> getAttributeValues()
    {
        return attributeValues;
    }

    public String getAttributeValue(int i)
    {
        // Throws NullPointerException if setAttributeValues was never called, and
        // IndexOutOfBoundsException for an index outside the list.
        return attributeValues.get(i);
    }

    public String getMeasureValue(int i)
    {
        // Index i follows the order in which values were added or set.
        return this.measureValuesForDisplay.get(i);
    }

    public String getFeedbackId()
    {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId)
    {
        this.feedbackId = feedbackId;
    }

}
