/*
 * Holds one node's dimension name, node name, numeric id and virtual flag. All are set once
 * through the package-private constructor and read through package-private getters, with no
 * setters to change them.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

/**
 * Class to store Node Information.
 *
 */
public class NodeInfo
{
    private String _dimName;
    private String _nodeName;
    private int _nodeId;
    private boolean _isVirtual;
    
    NodeInfo(String dim, String node, int id, boolean virtual)
    {
        _dimName = dim;
        _nodeName = node;
        _nodeId = id;
        _isVirtual = virtual;
    }
    
    String getDimName ()
    {
        return _dimName;
    }
    
    String getNodeName ()
    {
        return _nodeName;
    }
    int getNodeId ()
    {
        return _nodeId;
    }
    boolean getIsVirtual ()
    {
        return _isVirtual;
    }   

}
