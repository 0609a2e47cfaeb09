/*
 * Plain value holder that ties a map/move feedback entry to an add feedback entry, along with its
 * disposition, dimension meta id and new node name. Every field is a String, exposed through a
 * matching getter and setter.
 */
package com.melnenix.viewer.feedback;

public class AddFeedbackForMapMoveFeedbackVO
{
    /**
     * All five fields are null until set. The setters store values as given, with no checks and no
     * link between the two ids.
     */
    private String mapMoveFeedbackId;
    private String addFeedbackId;
    private String addDisposition;
    private String dimensionMetaId;
    private String newNodeName;
    
    public String getMapMoveFeedbackId()
    {
        return mapMoveFeedbackId;
    }
    public void setMapMoveFeedbackId(String mapMoveFeedbackId)
    {
        this.mapMoveFeedbackId = mapMoveFeedbackId;
    }
    public String getAddFeedbackId()
    {
        return addFeedbackId;
    }
    public void setAddFeedbackId(String addFeedbackId)
    {
        this.addFeedbackId = addFeedbackId;
    }
    public String getAddDisposition()
    {
        return addDisposition;
    }
    public void setAddDisposition(String addDisposition)
    {
        this.addDisposition = addDisposition;
    }
    public String getDimensionMetaId()
    {
        return dimensionMetaId;
    }
    public void setDimensionMetaId(String dimensionMetaId)
    {
        this.dimensionMetaId = dimensionMetaId;
    }
    public String getNewNodeName()
    {
        return newNodeName;
    }
    public void setNewNodeName(String newNodeName)
    {
        this.newNodeName = newNodeName;
    }
}
