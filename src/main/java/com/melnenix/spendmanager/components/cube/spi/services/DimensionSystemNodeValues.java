/*
 * Supplies name, id, parent id, sys id and parent sys id for a dimension's two system nodes: the
 * root and the uncategorized node.
 */
package com.melnenix.spendmanager.components.cube.spi.services;

/**
 * Define the retrieval of pre-defined values for a particular dimension.
 *
 *
 */
public interface DimensionSystemNodeValues
{
    String getRootNodeName();

    String getRootNodeId();

    String getRootNodeParentId();

    String getRootNodeSysId();

    String getRootNodeParentSysId();

    String getUncategorizedNodeName();

    String getUncategorizedNodeId();

    String getUncategorizedNodeParentId();

    String getUncategorizedNodeSysId();

    String getUncategorizedNodeParentSysId();
}
