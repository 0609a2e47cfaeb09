/*
 * Builds the flattened time-dimension table for a published cube. execute first creates the table,
 * then loads the time nodes from the published-cube DAO and assembles them into a tree under a
 * dummy root with id 0. Finally it writes one row per leaf. createTree and adoptParkedOrphans work
 * together so that a node listed before its parent still ends up under it: a node whose parent is
 * not yet in the tree is parked directly under the dummy root and moved beneath its parent once
 * that parent arrives. Each row holds the leaf id twice, then the ids on its path from the top
 * level down, padded with zeros.
 */
package com.fendano.BusinessLogic.Helper.Publisher;

import com.melnenix.spendmanager.components.publishing.dao.CubePublishingDaoProvider;
import com.melnenix.spendmanager.components.publishing.dao.TargetPublishedCubeDao;
import com.melnenix.spendmanager.components.publishing.spi.PublishingException;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class TimeDimension {

    private static Logger logger = Logger.getLogger(TimeDimension.class);


    /**
     * DDL for the flattened table. The leaf id goes into DIMTIME_ID and NODE_ID, and the path ids
     * go into the three HIER_LEVEL columns. NODE_ID carries a unique key, so writing the same leaf
     * id twice makes the second insert fail. The insert below does not set BEGIN_DATE and
     * END_DATE, so they stay null.
     */
    private static final String createflattendedDimTimeTable = 
        new StringBuilder()
        .append(" CREATE TABLE ")
        .append(PublisherConstants.FLATTENED_DIMTIME)
        .append(" ( ")
        .append("DIMTIME_ID int(11) NOT NULL default '0',")
        .append(" NODE_ID int(11) NOT NULL default '0',")
        .append(" HIER_LEVEL1_NODE_ID int(11) NOT NULL default '0',")
        .append(" HIER_LEVEL2_NODE_ID int(11) default NULL,")
        .append(" HIER_LEVEL3_NODE_ID int(11) default NULL,")
        .append(" BEGIN_DATE date null,")
        .append("END_DATE date null,")
        .append("unique key NODE_ID_INDEX(NODE_ID),")
        .append("key DIMTIME_ID_INDEX(DIMTIME_ID),")
        .append("key HIER_LEVEL1_NODE_ID_INDEX(HIER_LEVEL1_NODE_ID),")
        .append("key HIER_LEVEL2_NODE_ID_INDEX(HIER_LEVEL2_NODE_ID),")
        .append("key HIER_LEVEL3_NODE_ID_INDEX(HIER_LEVEL3_NODE_ID),")
        .append("key BEGIN_DATE_INDEX(BEGIN_DATE),")
        .append("key END_DATE_INDEX(END_DATE))")
        .toString();

    // insert query statements
    private static final String flattenedInsertTableQuery =
        "insert into flattened_dimtime" +
        "(DIMTIME_ID,NODE_ID,HIER_LEVEL1_NODE_ID,HIER_LEVEL2_NODE_ID,HIER_LEVEL3_NODE_ID)" +
        "values (?,?,?,?,?)";
    

    /**
     * Bound for the row counter, which starts at 3 with two values already in the row and so stays
     * one ahead of the value count. Padding up to 6 therefore leaves five values, one per
     * placeholder of the insert.
     */
    private static final int numOfInputParams = 6;

    private DataSource dataSource;

    /**
     * The same data source serves the JdbcTemplate calls and the initialisation of the DAO that
     * supplies the nodes.
     */
    public TimeDimension(DataSource ds) {
        dataSource = ds;
    }

    /**
     * Table creation must come first because the inserts need the table. A DataAccessException
     * raised while inserting rows surfaces here and is logged and rethrown as PublishingException.
     * Failures while creating the table are already converted inside createTable.
     */
    public void execute() throws PublishingException {
        try {
            createTable(createflattendedDimTimeTable);
            createFlattenedTimeDimension();
        } catch (DataAccessException ex) {
            logger.error("EXCEPTION IN CREATING THE TIMEDIMENSION",ex);
            throw new PublishingException("EXCEPTION IN CREATING THE TIMEDIMENSION",ex);
        }
    }

    /**
     * Runs one DDL statement. If the database rejects it, for example because the table already
     * exists, the full statement text goes into the logged and thrown message.
     */
    private void createTable(String table) throws PublishingException {
        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
            jdbcTemplate.execute(table);
        } catch (DataAccessException exp) {
            String msg = "Error while creating table (table=" + table + ").";
            logger.error(msg, exp);
            throw new PublishingException(msg, exp);      

        }
    }

    private void createFlattenedTimeDimension() throws PublishingException, DataAccessException {
        // Dummy root with id 0 and parent 0. Nodes whose parent id is 0 attach directly to it, and
        // it is skipped when rows are built.
        DimensionNodeData dummyValue = new DimensionNodeData();
        dummyValue.setId(new Integer(0));
        dummyValue.setParentId(new Integer(0));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(dummyValue);
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        
        TargetPublishedCubeDao targetPublishedCubeDao = CubePublishingDaoProvider.getTargetPublishedCubeDaoImpl();
        targetPublishedCubeDao.init(dataSource); 
        List dimensionNodesCollection;
        try
        {
           dimensionNodesCollection = targetPublishedCubeDao.getTimeDimensionNodes();
        }
        catch(DaoFailedException e)
        {
            throw new PublishingException("Faied to get time dimension nodes.",e);
        }
        // Each node is first offered to createTree, and if no node in the tree has its parent id
        // it is parked under the dummy root. Example: Q1 (id 5, parent 2) arrives, then Year (id
        // 2, parent 0). Q1 finds no parent and is parked. Year matches the root, createTree moves
        // Q1 under it, and Year is added to the root.
        for (int i = 0; i < dimensionNodesCollection.size(); i++) {
            DefaultMutableTreeNode mtn =
                (DefaultMutableTreeNode)dimensionNodesCollection.get(i);
            boolean val = createTree(root, mtn);
            if (!val)
                root.add(mtn);
            adoptParkedOrphans(root, mtn);
        }
        // Preorder walk in which only leaves produce rows, so an inner node appears only in the
        // level columns of its leaves. If the DAO returned no nodes, the dummy root is the only
        // leaf and a row of five zeros is written.
        Enumeration nodesEnumeration = root.preorderEnumeration();
        while (nodesEnumeration.hasMoreElements()) {
            DefaultMutableTreeNode temp =
                (DefaultMutableTreeNode)nodesEnumeration.nextElement();
            // if leaf process the tree node
            if (temp.isLeaf()) {
                ArrayList dimtimeNodesValues = new ArrayList();
                DimensionNodeData node =
                    (DimensionNodeData)temp.getUserObject();
                // getPath runs from the dummy root down to this leaf, so the leaf's own id also
                // lands in the deepest filled level column.
                TreeNode[] pathToRoot = temp.getPath();
                dimtimeNodesValues.add(node.getId());
                dimtimeNodesValues.add(node.getId());
                // Example: a leaf C on the path root, A, B, C gives [C, C, A, B, C] with counter 6
                // and no padding. A leaf A directly under the root gives [A, A, A] with counter 4
                // and is padded to [A, A, A, 0, 0].
                int counter = 3;
                for (int pathIndex = 0; pathIndex < pathToRoot.length; pathIndex++) {
                    DefaultMutableTreeNode parentNode =
                        (DefaultMutableTreeNode)pathToRoot[pathIndex];
                    if (!parentNode.isRoot()) {
                        DimensionNodeData nodeData =
                            (DimensionNodeData)parentNode.getUserObject();
                        dimtimeNodesValues.add(nodeData.getId());
                        counter++;
                    }
                }
                for (; counter < numOfInputParams; counter++)
                    dimtimeNodesValues.add(new Integer(0));
                Object[] params =
                    dimtimeNodesValues.toArray(new Object[0]);

                jdbcTemplate.update(flattenedInsertTableQuery, params);
            }
        }

    }

    /**
     * Moves nodes parked under the dummy root whose parent id equals node's id under node.
     */
    private void adoptParkedOrphans(DefaultMutableTreeNode root, DefaultMutableTreeNode node) {
        // Scans only the direct children of the dummy root, that is, the nodes still parked. It
        // skips the node itself and any parked node that already contains it, so an ancestor is
        // never moved under its own descendant, which would form a cycle.
        DimensionNodeData givenNode = (DimensionNodeData)node.getUserObject();
        ArrayList elements = new ArrayList();
        Enumeration children = root.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode temp =
                (DefaultMutableTreeNode)children.nextElement();
            DimensionNodeData tempNode = (DimensionNodeData)temp.getUserObject();
            if (temp != node && !temp.isNodeDescendant(node)
                    && Objects.equals(givenNode.getId(), tempNode.getParentId()))
                elements.add(temp);
        }
        // Matches are collected first and moved afterwards, because removing them inside the loop
        // would change the child list being enumerated.
        for (int i = 0; i < elements.size(); i++) {
            DefaultMutableTreeNode temp = (DefaultMutableTreeNode)elements.get(i);
            temp.removeFromParent();
            node.add(temp);
        }
    }

    /**
     * Searches depth-first for the node whose id equals the given node's parent id, attaches the
     * given node there and returns true. It returns false when nothing in this subtree matches.
     * Both ids are unboxed, so a null id or parent id throws NullPointerException.
     */
    private boolean createTree(DefaultMutableTreeNode root,DefaultMutableTreeNode node) {
        DimensionNodeData treeNode = (DimensionNodeData)root.getUserObject();
        DimensionNodeData givenNode = (DimensionNodeData)node.getUserObject();
        // Before attaching, it moves under the given node those children of the matching node
        // whose parent id equals the given node's id. At the dummy root these are the parked nodes
        // waiting for this parent.
        if (givenNode.getParentId().intValue() == treeNode.getId().intValue()) {
            // add to the root node
            Enumeration children = root.children();
            ArrayList elements = new ArrayList();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode temp =
                    (DefaultMutableTreeNode)children.nextElement();
                DimensionNodeData tempNode =
                    (DimensionNodeData)temp.getUserObject();
                if (Objects.equals(givenNode.getId(), tempNode.getParentId()))
                    elements.add(temp);
            }
            int size = elements.size();
            for (int i = 0; i < size; i++) {
                DefaultMutableTreeNode temp =
                    (DefaultMutableTreeNode)elements.get(i);
                temp.removeFromParent();
                node.add(temp);
            }

            root.add(node);
            return true;
        } else {
            Enumeration children = root.children();
            DimensionNodeData rootDimensionData = (DimensionNodeData)root.getUserObject();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode childNode =
                    (DefaultMutableTreeNode)children.nextElement();
                DimensionNodeData childDimensionData = (DimensionNodeData)childNode.getUserObject();
                boolean added = false;
                // Children whose id equals the current node's id are not searched. The first
                // subtree that accepts the node ends the search, so if several nodes share the
                // parent id, the first one met in depth-first child order wins.
                if (childDimensionData.getId().intValue() != rootDimensionData.getId().intValue())
                    added = createTree(childNode, node);
                if (added)
                    return true;
            }
            return false;
        }
    }
}
