/*
 * Persists a built crosstab into database tables through JDBC batches on a connection the caller
 * supplies: its row and column dimension trees, the measure values at each row/column leaf
 * intersection, and one row of truncated-column measures. It can also delete a crosstab's earlier
 * rows by id. The tree saves walk each tree in pre-order, number the nodes from 0 and store each
 * id back on the node. Cell saves then read those ids from the leaf nodes, so saveRowTree and
 * saveColumnTree must run before saveCells for the stored ids to match. The node counter is
 * instance state shared by both tree saves and reset at the start of each, so calls on one
 * instance must not overlap. Every SQLException is logged and rethrown as a RuntimeException, and
 * each statement is closed in a finally block while the connection is left open.
 */
package com.melnenix.zport.crosstab.dao;

import com.melnenix.commons.database.mask.InfinityHandler;
import com.melnenix.commons.database.mask.NaNHandler;
import com.melnenix.viewer.crosstab.request.MeasureVO;
import com.melnenix.zport.crosstab.data.CrosstabCell;
import com.melnenix.zport.crosstab.data.SumOfRestNode;
import com.melnenix.zport.crosstab.data.TreeNode;
import com.melnenix.zport.crosstab.util.CrosstabPropertiesReader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class CrosstabDao {
    private static final Logger logger = Logger.getLogger(CrosstabDao.class);

    private static final Logger loggerCrossTab = Logger.getLogger("com.expensemap.crosstab");
    /**
     * Both tree inserts bind the same eight parameters, in the order filled by saveTreeNode; only
     * the target table differs.
     */
    private static final String ROW_TREE_INSERT_SQL = "INSERT INTO x_crosstab_row_tree " +
    		"(CROSSTAB_ID, TREE_NODE_ID, NODE_TREE_PATH, PARENT_TREE_NODE_ID, " +
    		"SORT_ORDER, DIM_NAME, DIM_NODE_ID, DIM_NODE_LEVEL) VALUES (?,?,?,?,?,?,?,?)";
    private static final String COL_TREE_INSERT_SQL = "INSERT INTO x_crosstab_column_tree " +
    		"(CROSSTAB_ID, TREE_NODE_ID, NODE_TREE_PATH, PARENT_TREE_NODE_ID, " +
    		"SORT_ORDER, DIM_NAME, DIM_NODE_ID, DIM_NODE_LEVEL) VALUES (?,?,?,?,?,?,?,?)";

    /**
     * The token is swapped for a real table name by deleteDataFromTable; '<' and '>' are not regex
     * metacharacters, so replaceAll matches it literally.
     */
    private static final String DELETE_QUERY = "delete from <TABLE_NAME> where crosstab_id = ?";
    private static final String TABLE_NAME = "<TABLE_NAME>";

    private Connection connection;

    /**
     * Number of rows allowed to pile up in a pending batch before it is flushed; read once when
     * the object is built.
     */
    private int maxNoOfRowsInOneBatch;

    // this is used to create treeNodeId at 0 based indexing & unique across
    private int nodeCounter = 0;

    /**
     * The connection is only borrowed: nothing here commits or closes it. A property value that
     * does not parse as an int makes parseInt throw NumberFormatException.
     */
    public CrosstabDao(Connection connection) {
        this.connection = connection;
        this.maxNoOfRowsInOneBatch =
            Integer.parseInt(CrosstabPropertiesReader.getInstance()
                .getDefaultProperties().get("MAX_NO_OF_ROWS_IN_ONE_BATCH"));
    }

    public void saveRowTree(long crosstabId, TreeNode rowRootNode) {

        PreparedStatement pStmt = null;
        loggerCrossTab.debug("saveRowTree for crosstabId|" + crosstabId); 
        try {
            // The leading SQL comment puts the crosstab id into the statement text the database
            // receives.
            pStmt = connection.prepareStatement("/* CrossTabID:" + crosstabId + " */ " + ROW_TREE_INSERT_SQL) ;
            this.nodeCounter = 0; // reset the counter
            // saveTreeNode overwrites this with the counter's first value, which is also 0 after
            // the reset above.
            rowRootNode.setTreeNodeId(0);
            saveTreeNode(pStmt, crosstabId, rowRootNode, 0, 0);
            // Sends whatever rows were added since the last flush inside saveTreeNode.
            pStmt.executeBatch();

            loggerCrossTab.debug("saveRowTree for crosstabId|" + crosstabId + "|done"); 
        } catch (SQLException e) {
            logger.info(e.getMessage(), e);
            throw new RuntimeException("SQLException", e);
        } finally {
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (SQLException e) {

                }
            }
        }

    }

    public void saveCells(long crosstabId, Collection<CrosstabCell> cells, List<MeasureVO> measures) {
        this.saveCells(crosstabId, cells, measures, false);
    }

    public void saveHybridCells(long crosstabId, Collection<CrosstabCell> cells, List<MeasureVO> measures) {
        this.saveCells(crosstabId, cells, measures, true);
    }

    private void saveCells(long crosstabId, Collection<CrosstabCell> cells, List<MeasureVO> measures,
            boolean saveHybridTable) {

        PreparedStatement pStmt = null;
        try {

            loggerCrossTab.debug("saveCells start");
            // The SQL is rebuilt on each call because its column list depends on the measures.
            pStmt = connection.prepareStatement(this.getCellInsertSql(measures, crosstabId, saveHybridTable));

            // The post-increment compares the old value. With a limit of 1000, the first flush
            // comes after 1001 rows have been added, when rowCounter was 1000; after the reset,
            // the next flush comes after another 1001 rows.
            Integer rowCounter = 0;
            for (CrosstabCell cell : cells) {
                pStmt.setLong(1, crosstabId);
                // These ids are only meaningful once the row and column trees have been saved,
                // since saveTreeNode assigns them.
                pStmt.setInt(2, cell.getRowLeafNode().getTreeNodeId());
                pStmt.setInt(3, cell.getColLeafNode().getTreeNodeId());
                // Measures bind from parameter 4 in list order, matching the column order
                // getCellInsertSql produced from the same list; two measures fill parameters 4 and
                // 5.
                int i = 4;
                for (MeasureVO m : measures) {
                    double measureValue = cell.getIntersectionMeasure(m.getFieldName());

                    // conditionally encode the aggregate value in the cell
                    measureValue = InfinityHandler.getInstance().marshal(measureValue);
                    // The Infinity encoding runs first, then the NaN encoding, and the result is
                    // what gets bound.
                    measureValue = NaNHandler.getInstance().marshal(measureValue);
                    
                    pStmt.setDouble(i, measureValue);
                    i++;
                }

                pStmt.addBatch();
                if (rowCounter++ >= maxNoOfRowsInOneBatch) {
                    pStmt.executeBatch();
                    rowCounter = 0;
                }
            }
            // Flushes the remainder, and runs even when no cells were added.
            pStmt.executeBatch();
          
            loggerCrossTab.debug("saveCells Ends"); 
        } catch (SQLException e) {
            logger.info(e.getMessage(), e);
            throw new RuntimeException("SQLException", e);
        } finally {
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (SQLException e) {

                }
            }
        }
    }

    /**
     * Field names are concatenated straight into the column list, so each must name a column of
     * the target table. With measures A and B the result ends "COL_TREE_NODE_ID , A, B) VALUES
     * (?,?,?,?,?)"; with no measures it has three columns and three placeholders.
     */
    private String getCellInsertSql(List<MeasureVO> measures, long crosstabId, boolean insertHybridTable) {
        StringBuilder sb = new StringBuilder("/* CrossTabID:" + crosstabId + " */ ").append("INSERT INTO ");

        if (insertHybridTable) {
            // The per-crosstab table name gets the id as a suffix, yet rows still carry
            // CROSSTAB_ID.
            sb.append("x_crosstab_cells_" + crosstabId + " (CROSSTAB_ID, ROW_TREE_NODE_ID, COL_TREE_NODE_ID ");
        } else {
            sb.append("x_crosstab_cells (CROSSTAB_ID, ROW_TREE_NODE_ID, COL_TREE_NODE_ID ");
        }

        for (MeasureVO m : measures) {
            sb.append(", ").append(m.getFieldName());
        }
        sb.append(") VALUES (?,?,?");
        for (MeasureVO m : measures) {
            sb.append(",?");
        }
        sb.append(")");
        return sb.toString();
    }

    public void saveColumnTree(long crosstabId, TreeNode colRootNode) {
        PreparedStatement pStmt = null;
        try {
            loggerCrossTab.debug("saveColumnTree for crosstabId|" + crosstabId); 
            pStmt = connection.prepareStatement("/* CrossTabID:" + crosstabId + " */ " + COL_TREE_INSERT_SQL);
            colRootNode.setTreeNodeId(0);
            this.nodeCounter = 0; // reset the counter

            saveTreeNode(pStmt, crosstabId, colRootNode, 0, 0);
            pStmt.executeBatch();
            loggerCrossTab.debug("saveColumnTree for crosstabId|" + crosstabId + "|done");
        } catch (SQLException e) {
            logger.info(e.getMessage(), e);
            throw new RuntimeException("SQLException", e);
        } finally {
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (SQLException e) {

                }
            }
        }
    }

    /**
     * Saves aNode and then its subtree, depth first. treeNodeCounter is a per-call copy used only
     * for batch flushing, and sortOrder is the node's position among its siblings.
     */
    private void saveTreeNode(PreparedStatement pStmt, long crosstabId, TreeNode aNode, int treeNodeCounter,
            int sortOrder) throws SQLException {

    	// The id is taken before the children are visited, so a child's parent id (parameter 4) is
    	// already set. Example: root 0, its first child 1, that child's first child 2, then the
    	// root's second child takes the next number.
    	aNode.setTreeNodeId(nodeCounter++);
        pStmt.setLong(1, crosstabId);
        pStmt.setInt(2, aNode.getTreeNodeId());
        pStmt.setString(3, aNode.getKey()); // this is the node path

        // Only the root has no parent, so only its row stores NULL here.
        if (aNode.getParent() == null) {
            pStmt.setNull(4, Types.INTEGER); // we are at the Root Node
            // level
        } else {
            pStmt.setInt(4, aNode.getParent().getTreeNodeId());
        }

        /*
         * sort order is set so that when we are fetching the nodes back from
         * DB, the service will be able to sort the nodes. This help in
         * maintaining parent - child relationship between two records of the
         * table x_crosstab_row_tree & x_crosstab_column_tree
         */
        pStmt.setInt(5, sortOrder);
        pStmt.setString(6, aNode.getDimension().getName());
        pStmt.setInt(7, aNode.getNodeId());
        pStmt.setInt(8, aNode.getNodeLevel());

        pStmt.addBatch();

        // The counter is passed by value, so the reset affects only the numbers this call hands to
        // its own children. With a limit of 2, the root passes 1, 2 and 3 to its children; the
        // second and third children each flush, and the second child's children restart from 1.
        if (treeNodeCounter >= maxNoOfRowsInOneBatch) {
            pStmt.executeBatch();
            treeNodeCounter = 0;
        }

        // A null child collection marks a leaf, and the recursion stops there.
        if (aNode.getChildren() != null) {
        	// Siblings are numbered from 1; the root always gets 0 from the callers.
        	int sortOrderForChildren = 1;
            for (TreeNode child : aNode.getChildren()) {
                treeNodeCounter++;
                saveTreeNode(pStmt, crosstabId, child, treeNodeCounter, sortOrderForChildren);
                // When saving children of a particular tree node, the sort
                // order is incremented by 1.
                sortOrderForChildren++;
            }
        }

    }

    public void saveTruncatedColumns(long crosstabId, SumOfRestNode truncatedCols, List<MeasureVO> measures) {
        this.saveTruncatedColumns(crosstabId, truncatedCols, measures,false);
    }

    public void saveTruncatedHybridColumns(long crosstabId, SumOfRestNode truncatedCols, List<MeasureVO> measures) {
        this.saveTruncatedColumns(crosstabId, truncatedCols, measures, true);
    }

    /**
     * Writes a single row, so it uses execute rather than a batch. Parameter 1 is the crosstab id
     * and the measures follow from parameter 2 in list order.
     */
    private void saveTruncatedColumns(long crosstabId, SumOfRestNode truncatedCols, List<MeasureVO> measures,
            boolean saveHybridTable) {

        PreparedStatement pStmt = null;
        try {
            pStmt = connection.prepareStatement(this.getTruncatedColumnsInsertSql(measures, crosstabId, saveHybridTable));
            pStmt.setLong(1, crosstabId);
            int i = 2;
            for (MeasureVO m : measures) {
                double measureValue = truncatedCols.getIntersectionMeasure(m.getFieldName());
                
                // conditionally encode the aggregate value in the cell
                measureValue = InfinityHandler.getInstance().marshal(measureValue);
                measureValue = NaNHandler.getInstance().marshal(measureValue);

                pStmt.setDouble(i, measureValue);
                i++;
            }
            pStmt.execute();
        } catch (SQLException e) {
            logger.info(e.getMessage(), e);
            throw new RuntimeException("SQLException", e);
        } finally {
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (SQLException e) {

                }
            }
        }
    }

    /**
     * Same pattern as getCellInsertSql with only CROSSTAB_ID as the fixed column; measures A and B
     * give "(CROSSTAB_ID , A, B) VALUES (?,?,?)".
     */
    private String getTruncatedColumnsInsertSql(List<MeasureVO> measures, long crosstabId, boolean insertHybridTable) {
        StringBuilder sb = new StringBuilder("/* CrossTabID:" + crosstabId + " */ ").append("INSERT INTO ");

        if (insertHybridTable) {
            sb.append("x_crosstab_truncated_column_measures_" + crosstabId + " (CROSSTAB_ID ");
        } else {
            sb.append("x_crosstab_truncated_column_measures (CROSSTAB_ID ");
        }

        for (MeasureVO m : measures) {
            sb.append(", ").append(m.getFieldName());
        }
        sb.append(") VALUES (?");
        for (MeasureVO m : measures) {
            sb.append(",?");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Each table gets its own DELETE, in this order. A failure throws and skips the tables after
     * it, leaving the earlier deletes done on the caller's connection.
     */
    public void cleanOldData(long crosstabId) {
        deleteDataFromTable(crosstabId, "x_crosstab_row_tree");
        deleteDataFromTable(crosstabId, "x_crosstab_column_tree");
        deleteDataFromTable(crosstabId, "x_crosstab_cells");
        deleteDataFromTable(crosstabId, "x_crosstab_truncated_column_measures");
    }

    /**
     * The per-crosstab tables are still filtered on crosstab_id.
     */
    public void cleanOldHybridData(long crosstabId) {
        deleteDataFromTable(crosstabId, "x_crosstab_cells_" + crosstabId);
        deleteDataFromTable(crosstabId, "x_crosstab_truncated_column_measures_" + crosstabId);
    }

    private void deleteDataFromTable(long crosstabId, String tableName) {
        PreparedStatement pStmt = null;

        // The table name is used as a replacement string, where '$' and '\' would be treated
        // specially; the names passed here contain neither.
        String sql = DELETE_QUERY.replaceAll(TABLE_NAME, tableName);
        sql = "/* CrossTabID:" + crosstabId + " */ " + sql;
        try {
            // Logs the statement text, which ends in "?", with the id appended after it.
            logger.info(sql + crosstabId);
            pStmt = connection.prepareStatement(sql);
            pStmt.setLong(1, crosstabId);
            pStmt.execute();
        } catch (SQLException e) {
            logger.info(e.getMessage(), e);
            throw new RuntimeException("SQLException", e);
        } finally {
            if (pStmt != null) {
                try {
                    pStmt.close();
                } catch (SQLException e) {
                    // A failure to close is logged as a warning and not rethrown, so the delete
                    // still counts as done.
                    logger.warn(e.getMessage(), e);
                }
            }
        }
    }

}
