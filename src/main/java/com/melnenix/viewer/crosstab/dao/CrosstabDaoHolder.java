/*
 * Keeps two separate forward-only, read-only JDBC queries for one crosstab, one for row tree nodes
 * and one for cell data, along with the tree root and the measure lists that callers store while
 * reading them. A caller opens each query by passing a connection, SQL and crosstab id, then reads
 * the result set through its getter. closeNodes and closeCells release the statement and result
 * set of each query, and closeConnections separately releases both connections. nextRow and
 * nextCell answer from fetchAllRecords and the stored root or last row id.
 */
package com.melnenix.viewer.crosstab.dao;

import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.expensemap.view.MeasureInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Holds the connections and result sets for the row nodes and cell data of a crosstab.
 */
public class CrosstabDaoHolder {
    /**
     * Supplied by the caller of fetchResultSetForRootNode and closed only by closeConnections.
     */
    private Connection nodeConnection = null;
    private PreparedStatement nodeStatement = null;
    private ResultSet nodeResultSet = null;

    /**
     * Supplied by the caller of fetchResultSetForCell and closed only by closeConnections; it may
     * be the same object as nodeConnection.
     */
    private Connection cellConnection = null;
    private PreparedStatement cellStatement = null;
    private ResultSet cellResultSet = null;

    private CrosstabTreeNode rootTreeNode = null;
    /**
     * Starts at 0 and changes only through the setter; nextCell compares it with the requested row
     * id.
     */
    private int lastAccessedRowTreeNodeId = 0;
    /**
     * When true then fetch all records and when false, fetch records on demand
     */
    private boolean fetchAllRecords = true;

    private List<MeasureInfo> calculatedCrosstabMeasureList;
    private List<MeasureInfo> hybridCrosstabMeasureList;
    private List<MeasureMeta> baseMeasureList;
    private List<MeasureInfo> measuresReqForCalcInCalList;

    public void setFetchAllRecords(boolean fetchAllRecords) {
        this.fetchAllRecords = fetchAllRecords;
    }

    public boolean isFetchAllRecords() {
        return fetchAllRecords;
    }

    /**
     * The SQL needs a parameter at index 1, which is bound to crosstabId; the result set is
     * returned before its first row, so the caller must call next to read.
     */
    public void fetchResultSetForRootNode(Connection connection, String sql, int crosstabId) throws SQLException {
        nodeConnection = connection;

        nodeStatement = nodeConnection.prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
        // Stream the rows instead of loading the whole result into memory
        nodeStatement.setFetchSize(Integer.MIN_VALUE);
        nodeStatement.setInt(1, crosstabId);
        nodeResultSet = nodeStatement.executeQuery();
    }

    /**
     * Works like fetchResultSetForRootNode but fills the cell fields, so both queries can stay
     * open at the same time.
     */
    public void fetchResultSetForCell(Connection connection, String sql, int crosstabId) throws SQLException {
        cellConnection = connection;

        cellStatement = cellConnection.prepareStatement(sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
        // Stream the rows instead of loading the whole result into memory
        cellStatement.setFetchSize(Integer.MIN_VALUE);
        cellStatement.setInt(1, crosstabId);
        cellResultSet = cellStatement.executeQuery();
    }

    public List<MeasureInfo> getCalculatedCrosstabMeasureList() {
        return calculatedCrosstabMeasureList;
    }

    public void setCalculatedCrosstabMeasureList(List<MeasureInfo> calculatedCrosstabMeasureList) {
        this.calculatedCrosstabMeasureList = calculatedCrosstabMeasureList;
    }

    public List<MeasureInfo> getHybridCrosstabMeasureList() {
        return hybridCrosstabMeasureList;
    }

    public void setHybridCrosstabMeasureList(List<MeasureInfo> hybridCrosstabMeasureList) {
        this.hybridCrosstabMeasureList = hybridCrosstabMeasureList;
    }

    public List<MeasureMeta> getBaseMeasureList() {
        return baseMeasureList;
    }

    public void setBaseMeasureList(List<MeasureMeta> baseMeasureList) {
        this.baseMeasureList = baseMeasureList;
    }

    public List<MeasureInfo> getMeasuresReqForCalcInCalList() {
        return measuresReqForCalcInCalList;
    }

    public void setMeasuresReqForCalcInCalList(List<MeasureInfo> measuresReqForCalcInCalList) {
        this.measuresReqForCalcInCalList = measuresReqForCalcInCalList;
    }

    public int getLastAccessedRowTreeNodeId() {
        return lastAccessedRowTreeNodeId;
    }

    public void setLastAccessedRowTreeNodeId(int lastAccessedRowTreeNodeId) {
        this.lastAccessedRowTreeNodeId = lastAccessedRowTreeNodeId;
    }

    public ResultSet getNodeResultSet() {
        return nodeResultSet;
    }

    public ResultSet getCellResultSet() {
        return cellResultSet;
    }

    /**
     * Closes the result set before its statement and then clears both fields, so getNodeResultSet
     * returns null afterwards; the connection stays open.
     */
    public void closeNodes() {
        closeResult(nodeResultSet);
        closeStatement(nodeStatement);
        nodeResultSet = null;
        nodeStatement = null;
    }

    /**
     * Same order as closeNodes, for the cell query; the cell connection stays open.
     */
    public void closeCells() {
        closeResult(cellResultSet);
        closeStatement(cellStatement);
        cellResultSet = null;
        cellStatement = null;
    }

    /**
     * Closing a Connection that is already closed has no effect in JDBC, so a connection shared by
     * both queries is closed only once.
     */
    public void closeConnections() {
        closeConnection(nodeConnection);
        closeConnection(cellConnection);
        nodeConnection = null;
        cellConnection = null;

    }

    public CrosstabTreeNode getRootTreeNode() {
        return rootTreeNode;
    }

    public void setRootTreeNode(CrosstabTreeNode treeNode) {
        this.rootTreeNode = treeNode;
    }

    /**
     * With fetchAllRecords false, a null root gives true and a root that has been set gives false;
     * with fetchAllRecords true the answer is always true.
     */
    public boolean nextRow() {
        if (fetchAllRecords || getRootTreeNode() == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With fetchAllRecords false and lastAccessedRowTreeNodeId 5, rowId 5 gives false and rowId 6
     * gives true.
     */
    public boolean nextCell(int rowId) {
        if (fetchAllRecords || lastAccessedRowTreeNodeId != rowId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A SQLException is ignored, so a failed close does not stop the close calls that follow it in
     * closeConnections.
     */
    private void closeConnection(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Takes the Statement supertype, so it accepts the PreparedStatement fields; errors are
     * ignored as in closeConnection.
     */
    private void closeStatement(Statement ps) {
        if (ps != null) {
            try {
                ps.close();
                ps = null;
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Errors are ignored, so closeNodes and closeCells still close the statement and clear the
     * fields.
     */
    private void closeResult(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (SQLException e) {
            }
        }
    }
}
