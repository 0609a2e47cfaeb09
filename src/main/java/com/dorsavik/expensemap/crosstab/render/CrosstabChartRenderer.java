/*
 * Turns a loaded crosstab into a DefaultAxialData chart model made of column leaf names, row leaf
 * names and a row-by-column matrix of measure values. Call initialize before fetchData. fetchData
 * rebuilds the three fields in a fixed order, because the matrix is sized from the two name lists.
 * Names are looked up in the crosstab's cube through the cube service. Cell values come from the
 * crosstab's cell map, which is keyed by row tree node ID.
 */
package com.dorsavik.expensemap.crosstab.render;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.viewer.crosstab.data.CrosstabCell;
import com.melnenix.viewer.crosstab.data.CrosstabData;
import com.melnenix.viewer.crosstab.data.CrosstabTreeNode;
import com.dorsavik.chart.DefaultAxialData;
import com.dorsavik.cubem.model.MeasureMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CrosstabChartRenderer {
    protected CrosstabData crosstabData;
    private List<String> columnNames = null;
    private List<String> rowNames = null;
    /**
     * Sized rows by columns in loadChartData; a slot with no matching crosstab cell keeps its
     * default of 0.0.
     */
    private double[][] chartData = (double[][])null;

    public void initialize(CrosstabData crData) {
        this.crosstabData = crData;
    }

    public DefaultAxialData fetchData() {
        loadColumnNames();
        loadRowNames();
        loadChartData();
        return new DefaultAxialData(this.chartData, rowNames, columnNames);
    }

    private void loadColumnNames() {
        // Columns are gathered level by level from 1 to getMaxColDepth, so all leaves found on
        // level 1 come before those found on level 2.
        this.columnNames = new ArrayList(0);
        int maxColDepth = crosstabData.getMaxColDepth();
        List<CrosstabTreeNode> levelNodes = null;

        for(int i = 1; i <= maxColDepth; ++i) {
            levelNodes = crosstabData.getColtree().getNodesByTreeLevels(i);
            for (CrosstabTreeNode crosstabTreeNode : levelNodes) {
                if (crosstabTreeNode.isLeaf()) {
                    this.columnNames.add(getDimensionNodeName(crosstabTreeNode.getDimName(), crosstabTreeNode.getNodeID().intValue()));
                }
            }
        }

    }

    /**
     * Resolves a tree node to its display name by finding the named dimension in the crosstab's
     * cube and asking the cube service for the node with that ID.
     */
    protected String getDimensionNodeName(String dimName, int nodeId) {
        Cube cube = this.crosstabData.getCube();
        return CubeServiceProvider.getCubeService().getNode(cube, cube.getDimension(dimName), nodeId).getName();
    }

    private void loadRowNames() {
        this.rowNames = new ArrayList();
        Set<CrosstabTreeNode> crosstabTreeNodes = this.crosstabData.getRowLeafNodes();
        for (CrosstabTreeNode node : crosstabTreeNodes) {
            // Row leaves with node ID 0 get no name; for example, leaves with IDs 5, 0 and 7 give
            // two names and so two matrix rows.
            if (node.getNodeID().intValue() != 0) {
                this.rowNames.add(getDimensionNodeName(node.getDimName(), node.getNodeID().intValue()));
            }
        }
    }

    private void loadChartData() {
        // Must run after loadRowNames and loadColumnNames, since the array dimensions come from
        // their list sizes.
        this.chartData = new double[this.rowNames.size()][this.columnNames.size()];
        Set<CrosstabTreeNode> colLeafNodeList = this.crosstabData.getColtree().getLeafNodes();
        int count = 0;
        Set<CrosstabTreeNode> crosstabTreeNodes = this.crosstabData.getRowLeafNodes();
        for (CrosstabTreeNode node : crosstabTreeNodes) {
            // Cells are taken out of the crosstab's map as they are read, so another fetchData on
            // the same CrosstabData finds none for these rows.
            List<CrosstabCell> thisRowCells = (List) this.crosstabData.getCrosstabCellDataMap().remove(node.getTreenodeId());
            int colCnt = 0;
            boolean rowAdded = false;
            for (CrosstabTreeNode colNode : colLeafNodeList) {
                if (thisRowCells != null) {
                    for (CrosstabCell thisRowCell : thisRowCells) {
                        // A cell belongs in this column when its column leaf ID equals the column
                        // node's tree node ID; colCnt is that node's position in the leaf set's
                        // iteration order.
                        if (colNode.getTreenodeId().intValue() == thisRowCell.getColLeafNodeId()) {
                            for (MeasureMeta ctMeasure : this.crosstabData.getCrosstabMeasures()) {
                                if (node.getNodeID().intValue() != 0) {
                                    this.chartData[count][colCnt] = thisRowCell.getIntersectionMeasure(ctMeasure.getName());
                                    rowAdded = true;
                                }
                            }
                        }
                    }
                }

                ++colCnt;
            }

            // count advances for every row leaf with a non-zero node ID, matching loadRowNames, so
            // a row with no matching cells stays zero under its own name.
            if (node.getNodeID().intValue() != 0) {
                ++count;
            }
        }

    }
}
