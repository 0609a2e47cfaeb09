/*
 * Declares data-access operations on dimension nodes: adding, moving, renaming and resetting a
 * node, flagging rollup info as dirty for a parent, and looking up the ids of a newly inserted
 * node. Only signatures are fixed here; the meaning of each int result is left to implementations.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules.spi;

import java.util.List;

import javax.sql.DataSource;

/**
 * This interface holds information pertinent to database update of nodes. This
 * class assumes no business logic to be used.
 */
public interface NodeDaoInterface {
    /**
     * Node ids are passed as Strings here, while getIdAndParentIdforNewNode takes its legacy id as
     * an int.
     */
    int addNewNode(String nodeName, String nodeParentID, String legacyid, String application, String addedBy,
            int addnodecount, String legacyidforchild, String dimensionChildId);

    String getSysIdForCurrentlyInsertedNode(String nodeName);

    List getIdAndParentIdforNewNode(String statusFileName, String dimensionName, String columnName, int legacyid);

    int updateDataForNewNode(String oldparent, String newparent, String newmovenodeName, String parentSysId,
            String application, String feedbackId);

    int moveNode(String oldparentid, String sysid, String parent, int oldlevelFromRoot, int newlevelFromRoot,
            boolean addnodebulk);

    /**
     * Boxed Boolean, so a null value can be passed.
     */
    int updateRollupInfoDirtyFlag(Boolean b, String parent);

    int renameNode(String newNodeName, String newNodeNameSysID, String newNodeNameLeafName,
            String newNodeNameAlternateName, String newNodeNameDescription, String newNodeNameModule,
            String dimensionName);

    int resetNode(String sysid, String newParent, String newParentid, String dimensionName, String olddescription,
            String oldmoduleuser, String oldlegacyidforchild, int replacenodecount);

    void setDataSource(DataSource dataSource);

}
