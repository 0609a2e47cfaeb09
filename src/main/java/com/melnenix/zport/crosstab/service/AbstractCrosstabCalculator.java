/*
 * Base for the crosstab calculators: it holds the request, the JDBC connection, a crosstab DAO,
 * rollup data and a cache of tree nodes, and provides the shared steps. The static factory first
 * turns the request's filters into a WHERE clause stored on the request. It then picks one of four
 * calculator classes by override mode and by whether column dimensions exist. initialize must run
 * before anything reads request or connection. The key methods rebuild, from one result row, the
 * colon-separated path format that TreeNode.getKey produces, either straight from the level id
 * columns or by walking a rollup node map that stops at leaves. Later steps fill sort attributes
 * through a lazily created DAO, and cleanUp commits and closes the connection.
 */
package com.melnenix.zport.crosstab.service;

import com.melnenix.viewer.crosstab.request.CrosstabRequest;
import com.melnenix.viewer.crosstab.request.Dimension;
import com.melnenix.viewer.crosstab.request.Filter;
import com.melnenix.zport.crosstab.dao.CrosstabDao;
import com.melnenix.zport.crosstab.data.TreeNode;
import com.melnenix.zport.crosstab.service.olap.DimensionNodeDao;
import com.melnenix.zport.crosstab.service.olap.RollupData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class AbstractCrosstabCalculator implements CrosstabCalculator {

    private static final Logger logger = Logger.getLogger(AbstractCrosstabCalculator.class);

    /**
     * A filter dimension name must match this pattern (a letter or underscore, then letters,
     * digits, underscore, $ or #) before it is written into the WHERE clause.
     */
    private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");

    protected CrosstabRequest request = null;
    protected CrosstabDao crosstabDao = null;
    protected RollupData rollupData = null;
    /**
     * Maps TreeNode.getKey strings to nodes. It is filled by the two build methods, and when a key
     * repeats, the last node put wins.
     */
    protected Map<String, TreeNode> treeNodeHolder = new HashMap<String, TreeNode>();
    protected Connection connection;
    /**
     * Created on first use in updateAttributeForNodes, from the connection set by initialize.
     */
    private DimensionNodeDao dimensionNodeDao;

    /**
     * Must run before the key, attribute and cleanup methods, all of which read request or
     * connection.
     */
    protected final void initialize(CrosstabRequest request, Connection conn) throws SQLException {
        this.request = request;
        this.connection = conn;
        crosstabDao = new CrosstabDao(connection);

        // Validate the RESULTS tables before subsequent operations on them
        CrossTabTablesHelper.validateCrosstabResultsTables(connection, request.getBaseMeasures(),
                request.getHybridMeasures(), request.getRequestId());
    }

    /**
     * Builds a key from a row held as a list, using rd to map column names to positions; every
     * level value must be an Integer or the cast fails. After the root prefix, it appends the
     * nonzero level ids of the first d.getDepth() dimensions, then d's own levels up to nodeLevel.
     * Within each dimension it stops at the first 0 id.
     */
    private String calculateNodeKey(List<Object> rs, RollupData rd, Dimension d, int nodeLevel,
            List<Dimension> dimensions) {

        // The key always starts with the first dimension's name and 0, the same prefix
        // TreeNode.getKey gives a root with id 0.
        StringBuilder sb = new StringBuilder(dimensions.get(0).getName()).append(":").append(0);
        for (int i = 0; i < d.getDepth(); i++) {
            Dimension dim = dimensions.get(i);
            for (int j = 1; j <= dim.getLevels(); j++) {
                String colName = dim.getNodeColumnName(j);
                int nodeId = (Integer) rs.get(rd.getColumnIndex(colName));
                // A 0 id marks an unused level, so the deeper levels of this dimension are not
                // read.
                if (nodeId == 0) {
                    break;
                }
                sb.append(":").append(dim.getName()).append(":").append(
                        rs.get(rd.getColumnIndex(colName)));
            }
        }

        // For example, with dimensions region then product, d at depth 1 with nodeLevel 2, region
        // ids 3 then 0, and product ids 5 then 9, the result is
        // region:0:region:3:product:5:product:9.
        for (int j = 1; j <= nodeLevel; j++) {
            String colName = d.getNodeColumnName(j);
            int nodeId = (Integer) rs.get(rd.getColumnIndex(colName));
            if (nodeId == 0) {
                break;
            }
            sb.append(":").append(d.getName()).append(":").append(
                    rs.get(rd.getColumnIndex(colName)));
        }
        return sb.toString();
    }

    public String calculateRowNodeKey(List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKey(rs, rd, d, nodeLevel, request.getRowDimensions());
    }

    public String calculateColumnNodeKey(List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKey(rs, rd, d, nodeLevel, request.getColumnDimensions());
    }

    public String calculateRowParentKey(List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        // The parent key is the same path cut one level shorter in d. At nodeLevel 1, only the
        // root prefix and the outer dimensions remain.
        return calculateNodeKey(rs, rd, d, nodeLevel - 1, request.getRowDimensions());
    }

    public String calculateColumnParentKey(List<Object> rs, RollupData rd, Dimension d,
            int nodeLevel) {
        return calculateNodeKey(rs, rd, d, nodeLevel - 1, request.getColumnDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     * 
     * @throws SQLException
     */
    public String calculateRowNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            ResultSet rs, Dimension d, int nodeLevel) throws SQLException {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, d, nodeLevel, request
                .getRowDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     */
    public String calculateRowNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, rd, d, nodeLevel, request
                .getRowDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     * 
     * @throws SQLException
     */
    public String calculateColumnNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            ResultSet rs, Dimension d, int nodeLevel) throws SQLException {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, d, nodeLevel, request
                .getColumnDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     */
    public String calculateColumnNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, rd, d, nodeLevel, request
                .getColumnDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     * 
     * @throws SQLException
     */
    public String calculateRowParentNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            ResultSet rs, Dimension d, int nodeLevel) throws SQLException {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, d, nodeLevel - 1, request
                .getRowDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     */
    public String calculateRowParentNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, rd, d, nodeLevel - 1, request
                .getRowDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     * 
     * @throws SQLException
     */
    public String calculateColumnParentNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            ResultSet rs, Dimension d, int nodeLevel) throws SQLException {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, d, nodeLevel - 1, request
                .getColumnDimensions());
    }

    /**
     * Use this method if your dimension nodes are not being overriden and hence should not be
     * traversed
     */
    public String calculateColumnParentNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            List<Object> rs, RollupData rd, Dimension d, int nodeLevel) {
        return calculateNodeKeyNoOverride(rollupTreeNodeHolder, rs, rd, d, nodeLevel - 1, request
                .getColumnDimensions());
    }

    /**
     * Reads level ids by column name from the current ResultSet row, where a SQL NULL comes back
     * from getInt as 0 and so counts as no node. Each id is looked up in rollupTreeNodeHolder
     * under name:id, and a node with no children ends the walk even if deeper columns hold ids.
     */
    public String calculateNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            ResultSet rs, Dimension d, int nodeLevel, List<Dimension> dimensions)
            throws SQLException {
        Dimension outermostDimension = dimensions.get(0);
        StringBuilder sb = new StringBuilder(outermostDimension.getName()).append(":").append(0);
        // With depth 0, this first loop is the only one that writes levels, so it is limited to
        // nodeLevel; otherwise the first dimension is walked through all its levels.
        int maxLevelsToTraverse = (d.getDepth() == 0) ? nodeLevel : outermostDimension.getLevels();
        // For example, suppose region:3 has children and region:8 is a leaf. With depth 0,
        // nodeLevel 3 and region ids 3, 8, 11, the result is region:0:region:3:region:8, because
        // the leaf stops the walk.
        for (int j = 1; j <= maxLevelsToTraverse; j++) {
            int nodeId = rs.getInt(outermostDimension.getNodeColumnName(j));
            // Unlike the later loops, a 0 id here is skipped rather than ending the dimension.
            if (nodeId != 0) {
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder
                        .get(outermostDimension.getName() + ":" + nodeId);
                // An id missing from the rollup map ends the whole key at the ids already
                // appended, so later dimensions are left out.
                if (node == null) {
                    return sb.toString();
                }
                sb.append(":").append(outermostDimension.getName()).append(":").append(nodeId);
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    break;
                }
            }
        }

        // No Overrides needed in the 2nd element of the composite key
        for (int i = 1; i < d.getDepth(); i++) {
            // Dimensions at positions 1 through depth minus 1 each append their nonzero ids. The
            // walk stops after a 0 id, an id absent from the map, or a leaf. Unlike in the first
            // dimension, an absent id is still appended before stopping.
            Dimension dim = dimensions.get(i);
            for (int j = 1; j <= dim.getLevels(); j++) {
                String colName = dim.getNodeColumnName(j);
                int nodeId = rs.getInt(colName);
                if (nodeId == 0) {
                    break;
                }
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder.get(dim
                        .getName()
                        + ":" + nodeId);
                if (node == null) {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                    break;
                }
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                    break;
                } else {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                }
            }
        }

        // d's own levels up to nodeLevel follow the same stop rules as the middle dimensions; at
        // depth 0 they were already covered by the first loop.
        if (d.getDepth() > 0) {
            // If we have overrides and we are at the last level of a dimension, we might want to
            // include the level off the override accordingly
            for (int j = 1; j <= nodeLevel; j++) {
                String colName = d.getNodeColumnName(j);
                int nodeId = rs.getInt(colName);
                if (nodeId == 0) {
                    break;
                }
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder.get(d
                        .getName()
                        + ":" + nodeId);
                if (node == null) {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                    break;
                }
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                    break;
                } else {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Same walk as the ResultSet form, with values taken through rd's column positions. The one
     * difference: an id missing from the map in the first dimension appends that dimension with id
     * 0 before returning. So root region:0 followed by missing id 3 gives region:0:region:0.
     */
    public String calculateNodeKeyNoOverride(
            Map<String, com.melnenix.zport.crosstab.service.olap.TreeNode> rollupTreeNodeHolder,
            List<Object> rs, RollupData rd, Dimension d, int nodeLevel, List<Dimension> dimensions) {
        Dimension outermostDimension = dimensions.get(0);
        StringBuilder sb = new StringBuilder(outermostDimension.getName()).append(":").append(0);
        int maxLevelsToTraverse = (d.getDepth() == 0) ? nodeLevel : outermostDimension.getLevels();
        for (int j = 1; j <= maxLevelsToTraverse; j++) {
            // List values must be Integer objects; the cast throws otherwise.
            int nodeId = (Integer) rs.get(rd.getColumnIndex(outermostDimension.getNodeColumnName(j)));
            if (nodeId != 0) {
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder
                        .get(outermostDimension.getName() + ":" + nodeId);
                if (node == null) {
                    sb.append(":").append(outermostDimension.getName()).append(":").append(0);
                    return sb.toString();
                }
                sb.append(":").append(outermostDimension.getName()).append(":").append(nodeId);
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    break;
                }
            }
        }

        // No Overrides needed in the 2nd element of the composite key
        for (int i = 1; i < d.getDepth(); i++) {
            Dimension dim = dimensions.get(i);
            for (int j = 1; j <= dim.getLevels(); j++) {
                String colName = dim.getNodeColumnName(j);
                int nodeId = (Integer) rs.get(rd.getColumnIndex(colName));
                if (nodeId == 0) {
                    break;
                }
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder.get(dim
                        .getName()
                        + ":" + nodeId);
                if (node == null) {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                    break;
                }
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                    break;
                } else {
                    sb.append(":").append(dim.getName()).append(":").append(nodeId);
                }
            }
        }

        if (d.getDepth() > 0) {
            // If we have overrides and we are at the last level of a dimension, we might want to
            // include the level off the override accordingly
            for (int j = 1; j <= nodeLevel; j++) {
                String colName = d.getNodeColumnName(j);
                int nodeId = (Integer) rs.get(rd.getColumnIndex(colName));
                if (nodeId == 0) {
                    break;
                }
                com.melnenix.zport.crosstab.service.olap.TreeNode node = rollupTreeNodeHolder.get(d
                        .getName()
                        + ":" + nodeId);
                if (node == null) {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                    break;
                }
                if (node.getChildren() == null || node.getChildren().isEmpty()) {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                    break;
                } else {
                    sb.append(":").append(d.getName()).append(":").append(nodeId);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Populate non measure attributes on all Nodes across all Dimensions
     */
    protected final void populateNodeAttributes(
            Map<String, Map<Integer, List<TreeNode>>> nodeToUpdateSortAttrMap) {
        // Every row dimension sorted by attribute needs an entry in the map, since an absent entry
        // makes isEmpty throw. Dimensions sorted by measure are skipped because their comparator
        // reads measures, not attributes.
        for (Dimension dim : request.getRowDimensions()) {
            if (!dim.isSortByMeasure()) {
                Map<Integer, List<TreeNode>> nodesMap = nodeToUpdateSortAttrMap.get(dim.getName());
                if (!nodesMap.isEmpty()) {
                    updateAttributeForNodes(dim, nodesMap);
                }
            }
        }

        // Column dimensions may be null, as in the row-by-row case chosen by the factory, so the
        // column pass is then skipped.
        if (request.getColumnDimensions() != null) {
            for (Dimension dim : request.getColumnDimensions()) {
                if (!dim.isSortByMeasure()) {
                    Map<Integer, List<TreeNode>> nodesMap = nodeToUpdateSortAttrMap.get(dim
                            .getName());
                    if (!nodesMap.isEmpty()) {
                        updateAttributeForNodes(dim, nodesMap);
                    }
                }
            }
        }
        // The caller's map is emptied once every dimension is handled.
        nodeToUpdateSortAttrMap.clear();
    }

    private void updateAttributeForNodes(Dimension dim, Map<Integer, List<TreeNode>> nodeMap) {
        if (dimensionNodeDao == null) {
            dimensionNodeDao = new DimensionNodeDao(connection);
        }
        dimensionNodeDao.updateNodeAttributes(nodeMap, dim.getName(), dim
                .getSortAttributeColumnName());
    }

    /**
     * Populate nodes into a cache for fast access later on
     * 
     * @param aNode
     */
    protected final void buildTreeNodeHolderFromRowTree(TreeNode aNode) {
        // Every node, the root included, is cached under its getKey path; a repeated key replaces
        // the earlier node.
        treeNodeHolder.put(aNode.getKey(), aNode);
        if (aNode.getChildren() != null) {
            for (TreeNode child : aNode.getChildren()) {
                buildTreeNodeHolderFromRowTree(child);
            }
        }
    }

    /**
     * Populate nodes into a cache for fast access later on
     * 
     * @param aNode
     */
    protected final void buildTreeNodeHolderFromColumnTree(TreeNode aNode) {
        // Column nodes with id 0 or less, such as a sum-of-rest node from sortAndTrimChildren, are
        // not cached themselves, but their children still are.
        if (aNode.getNodeId() > 0)
            treeNodeHolder.put(aNode.getKey(), aNode);
        if (aNode.getChildren() != null) {
            for (TreeNode child : aNode.getChildren()) {
                buildTreeNodeHolderFromColumnTree(child);
            }
        }
    }

    public static CrosstabCalculator getCrosstabCalculatorInstance(CrosstabRequest request,
            Connection conn) throws SQLException {
        CrosstabCalculator calculator = null;

        // The clause is built and stored on the request before any calculator is constructed. A
        // bad filter throws IllegalArgumentException, and then no calculator is made.
        String filterWhereClause = calculateFilterWhereClause(request.getConstraints().getFilters());
        request.setFilterClause(filterWhereClause);
        // Override mode with no column dimensions gives the RowByRow override class, and with
        // column dimensions the RowByCol override class. Without override mode, the two NoOverride
        // classes cover the same split.
        if (request.isOverrideMode()) {
            if (request.getColumnDimensions() == null) {
                calculator = new RowByRowCrosstabOverrideCalculatorImpl(request, conn);
            } else {
                calculator = new RowByColCrosstabOverrideCalculatorImpl(request, conn);
            }
        } else {
            if (request.getColumnDimensions() == null) {
                calculator = new RowByRowCrosstabNoOverrideCalculatorImpl(request, conn);
            } else {
                calculator = new RowByColCrosstabNoOverrideCalculatorImpl(request, conn);
            }
        }

        return calculator;
    }

    private static String calculateFilterWhereClause(List<Filter> filters) {
        // With no filters the result is an empty string, so no WHERE clause is added.
        if (filters == null || filters.isEmpty()) {
            return "";
        }

        // For example, a filter on region with nodes "3, 7" and one on product with "12" give "
        // WHERE f.region_id IN (3,7) AND f.product_id IN (12)".
        StringBuilder sb = new StringBuilder(" WHERE ");
        Iterator<Filter> iter = filters.iterator();
        while (iter.hasNext()) {
            Filter filter = iter.next();
            String dimName = filter.getDimName();
            // Only names matching SQL_IDENTIFIER are concatenated into the SQL text; a null name
            // or any other text throws before anything is appended.
            if (dimName == null || !SQL_IDENTIFIER.matcher(dimName).matches()) {
                throw new IllegalArgumentException("Invalid filter dimension name: " + dimName);
            }
            sb.append("f.");
            sb.append(dimName).append("_id IN (").append(toNodeIdList(filter.getNodes())).append(")");
            // AND is placed only between filters, never after the last one.
            if (iter.hasNext())
                sb.append(" AND ");
        }

        return sb.toString();
    }

    /**
     * Takes the text form of nodes, splits it on commas, trims each part, skips empty parts and
     * reparses each as a long. So " 3, 007,,12 " gives 3,7,12. A part that is not a whole number
     * throws IllegalArgumentException, and null gives an empty string.
     */
    private static String toNodeIdList(Object nodes) {
        StringBuilder ids = new StringBuilder();
        if (nodes == null) {
            return ids.toString();
        }
        for (String token : String.valueOf(nodes).split(",")) {
            String trimmed = token.trim();
            if (trimmed.length() == 0) {
                continue;
            }
            long id;
            try {
                id = Long.parseLong(trimmed);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid filter node id: " + trimmed);
            }
            // A comma goes only between ids, so there is none before the first or after the last.
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(id);
        }
        return ids.toString();
    }

    /**
     * Commits pending work and then closes. If commit throws, close is not reached, and the
     * exception is logged as a warning instead of being thrown.
     */
    protected final void cleanUp() {
        if (connection != null) {
            try {
                connection.commit();
                connection.close();
            } catch (SQLException e) {
                logger.warn("WARNING : Failed to close connection due to exception " + e);
            }
        }
    }

}
