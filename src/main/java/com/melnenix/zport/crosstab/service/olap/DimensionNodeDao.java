/*
 * Loads one attribute column for a set of dimension nodes from a detail table and stores it on
 * in-memory tree nodes. Both methods build the same "select attribute, dim_id from detail_dim
 * where dim_id in (...)" query from the map's node-id keys, run it on the caller's connection, and
 * match each row back by id. The first attaches the raw object to every node in a list; the second
 * converts by the column's SQL type and skips ids with no node.
 */
package com.melnenix.zport.crosstab.service.olap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DimensionNodeDao {

    /**
     * Owned by the caller; a statement is created and closed per call, but the connection itself
     * is never closed here.
     */
    private Connection connection;

    public DimensionNodeDao(Connection connection) {
        this.connection = connection;
    }

    public  void updateNodeAttributes(Map<Integer, List<com.melnenix.zport.crosstab.data.TreeNode>> nodeMap, String dimName,
                                              String attributeName) {


        ResultSet rs = null;
        StringBuilder query = new StringBuilder();

        // Names are concatenated into the SQL text; e.g. dimName product, attributeName color and
        // keys 3 and 7 give "select color, product_id from detail_product where product_id in
        // (3,7)".
        query.append("select ").append(attributeName).append(", ").append(dimName).append("_id from detail_")
        .append(dimName).append(" where ").append(dimName).append("_id in (");

        Iterator<Integer> nodeIdIter = nodeMap.keySet().iterator();
        while (nodeIdIter.hasNext()) {
            query.append(nodeIdIter.next());
            if (nodeIdIter.hasNext()) {
                query.append(",");
            }
        }
        query.append(")");

        Statement stmt = null;
        try {
            stmt = connection.createStatement();

            rs = stmt.executeQuery(query.toString());
            while (rs.next()) {
                // Column 2 is the node id and column 1 the attribute value, matching the select
                // order.
                int nodeId = rs.getInt(2);
                Object attribute = rs.getObject(1);
                List<com.melnenix.zport.crosstab.data.TreeNode> nodeList = nodeMap.get(nodeId);
                for (com.melnenix.zport.crosstab.data.TreeNode treeNode : nodeList) {
                    treeNode.addAttribute(attributeName, attribute);
                }
            }
        }
        catch (SQLException e) {
            // Failures surface as an unchecked exception carrying only the message text; the
            // SQLException is not attached as its cause.
            throw new RuntimeException("SQLException " + e);
        }
        finally {

            // Closing the statement also closes its result set under JDBC; errors from close are
            // swallowed.
            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException ignore) {
                }
            }
        }

    }


    public  void updateNodeAttributes(String dimName, String attributeName, Map<Integer, TreeNode> childrenHolder) {
        ResultSet rs = null;
        final StringBuilder query = new StringBuilder();

        query.append("select ").append(attributeName).append(", ").append(dimName).append("_id from detail_")
        .append(dimName).append(" where ").append(dimName).append("_id in (");
        Iterator<Integer> nodeIdIter = childrenHolder.keySet().iterator();
        while (nodeIdIter.hasNext()) {
            query.append(nodeIdIter.next());
            if (nodeIdIter.hasNext()) {
                query.append(",");
            }
        }
        query.append(")");
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            rs = stmt.executeQuery(query.toString());
            while (rs.next()) {
                int nodeId = rs.getInt(2);
                // The SQL type of the attribute column decides the stored type: DOUBLE gives
                // Double, INTEGER gives Integer, and anything else the string value.
                int type = rs.getMetaData().getColumnType(1);
                TreeNode node = childrenHolder.get(nodeId);

                if (node != null && Types.DOUBLE == type) {
                    Double attribute = new Double(rs.getDouble(1));
                    node.addAttribute(attributeName, attribute);
                }
                else if (node != null && Types.INTEGER == type) {
                    Integer attribute = new Integer(rs.getInt(1));
                    node.addAttribute(attributeName, attribute);
                }
                else if (node != null) {
                    String attribute = rs.getString(1);
                    node.addAttribute(attributeName, attribute);
                }
            }
        }
        catch (SQLException e) {
            throw new RuntimeException("SQLException " + e);
        }
        finally {

            if (stmt != null) {
                try {
                    stmt.close();
                }
                catch (SQLException ignore) {
                }
            }
        }

    }
}
