/*
 * Turns loaded crosstab data into a DefaultAxialData grid for charting. initialize must be called
 * first, because it stores the CrosstabData and opens an OLAP service on that data's connection.
 * fetchData then fills the column labels, the row labels and the value matrix in that order, since
 * the matrix is sized from both label arrays, and it wraps OLAP failures in ZPortException. Each
 * label is looked up through the OLAP service per tree node, and filling the matrix consumes the
 * data's cell map.
 */
package com.melnenix.zport.dashboards.crosstab.render;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabCell;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabData;
import com.melnenix.zport.dashboards.crosstab.data.CrosstabTreeNode;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.DimensionNode;
import com.melnenix.zport.dashboards.service.olap.Measure;
import com.melnenix.zport.dashboards.service.olap.OlapException;
import com.melnenix.zport.dashboards.service.olap.OlapService;
import com.melnenix.zport.dashboards.service.olap.impl.OlapServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public  class CrosstabChartRenderer {
    
	private static final Logger logger = Logger.getLogger(CrosstabChartRenderer.class); 
    protected CrosstabData crosstabData;
    /**
     * Created in initialize and used by getDimensionNodeName, so calling fetchData before
     * initialize fails.
     */
    private OlapService olapService = null;
    private ChartNode[] columnNames = null;
    private ChartNode[] rowNames = null;
    private double[][] chartData = null;

    /**
     * 
     * Initializes the renderer with the crosstab data
     */
    public void initialize(CrosstabData crData) {
        this.crosstabData = crData;
        this.olapService = new OlapServiceImpl(this.crosstabData.getConnection());
    }

    /**
     * 
     * @return DefaultAxialData
     * @throws ZPortException
     */
    public DefaultAxialData fetchData() throws ZPortException {
        try {
            DefaultAxialData data = null;
            loadColumnNames();
            loadRowNames();
            loadChartData();
            data = new DefaultAxialData(chartData, rowNames, columnNames);
            return data;
        } catch (OlapException olap) {
			logger.error("\nOlapException in fetchData() "+olap.getMessage(),olap);
			throw new ZPortException(100003,olap);
		}
    }

    private void loadColumnNames() throws OlapException {
        ArrayList<ChartNode> tmpColNames = new ArrayList<ChartNode>(0);
        // Walks every level of the column tree from 1 to the maximum depth and takes the leaves
        // found at each level, so a leaf above the deepest level still gets a label; the labels
        // come out grouped by level.
        int maxColDepth = crosstabData.getMaxColDepth();
       
        List<CrosstabTreeNode> levelNodes = null;
        CrosstabTreeNode tmpNode = null;
        for (int i = 1; i <= maxColDepth; i++) {
            levelNodes = crosstabData.getColtree().getNodesByTreeLevels(i);

            for (CrosstabTreeNode crosstabTreeNode : levelNodes) {
                tmpNode = crosstabTreeNode;
                if (tmpNode.isLeaf()) {
                    if (maxColDepth > i) {
                        tmpColNames.add(new ChartNode(getDimensionNodeName(
                                tmpNode.getDimName(), tmpNode.getNodeID())));
                    } else {
                        tmpColNames.add(new ChartNode(getDimensionNodeName(
                                tmpNode.getDimName(), tmpNode.getNodeID())));
                    }
                }
            }
        }

        this.columnNames = tmpColNames.toArray(new ChartNode[0]);
    }

    /**
     * 
     * @param dimName
     * @param nodeId
     * @throws OlapException
     */
    protected String getDimensionNodeName(String dimName, int nodeId) throws OlapException {
        // The preference map must hold a non-null attribute list for dimName; its column names go
        // to the OLAP lookup, and the returned node's name becomes the label.
        List<DetailColumn> attributes = crosstabData.getPrferenceMap().get(dimName);
		List<String> list = new ArrayList<String>();
		for(DetailColumn column : attributes){
			list.add(column.getName());
		}
        DimensionNode xDim1Node = olapService.getNode(dimName, nodeId, list);
        return xDim1Node.getName();
    }

    private void loadRowNames() throws OlapException {
        CrosstabTreeNode tmpNode;
        ArrayList<ChartNode> tmpRowNames = new ArrayList<ChartNode>(0);
        // Leaf rows whose node id is 0 get no label, so rowNames can be shorter than the leaf
        // list.
        for (int rowIndex = 0; rowIndex < crosstabData.getRowLeafNodes().size(); rowIndex++) {
            tmpNode = crosstabData.getRowLeafNodes().get(rowIndex);
            if (tmpNode.getNodeID() != 0) {
                tmpRowNames.add(new ChartNode(getDimensionNodeName(tmpNode
                        .getDimName(), tmpNode.getNodeID())));
            }
        }
        this.rowNames = tmpRowNames.toArray(new ChartNode[0]);
    }

    private void loadChartData() {
        // The matrix is indexed by a counter over row leaves with a non-zero node id, so its rows
        // line up with rowNames.
        chartData = new double[rowNames.length][columnNames.length];
        // Columns are matched by leaf position: colCnt counts every column leaf, so the value for
        // the third column leaf lands in matrix column 2.
        List<CrosstabTreeNode> colLeafNodeList = crosstabData.getColtree().getLeafNodes();
        List<CrosstabCell> thisRowCells;
        CrosstabTreeNode tmpNode, colNode;
        int colCnt, count = 0;
        for (int rowIndex = 0; rowIndex < crosstabData.getRowLeafNodes().size(); rowIndex++) {
            tmpNode = crosstabData.getRowLeafNodes().get(rowIndex);
            // remove, not get, takes this row's cells out of the shared cell map, so a second pass
            // over the same CrosstabData finds no cells and leaves its rows at 0.0.
            thisRowCells = (crosstabData.getCrosstabCellDataMap().remove(Integer.valueOf(tmpNode.getTreenodeId())));
            colCnt = 0;
            for (int colindex = 0; colindex < colLeafNodeList.size(); colindex++) {
                colNode = colLeafNodeList.get(colindex);
                if (thisRowCells != null) {
                    for (CrosstabCell thisRowCell : thisRowCells) {
                        // A cell is used only where its column leaf id equals this column node's
                        // tree id; columns with no matching cell keep the default 0.0.
                        if (colNode.getTreenodeId() == thisRowCell
                                .getColLeafNodeId()) {
                        	
                        	//we need to take care of multiple measures here...
                            for (Measure ctMeasure : crosstabData.getCrosstabMeasures()) {
                                // Every display measure of the enclosing loop writes into the same
                                // slot, so the value left is the last measure's; with measures
                                // Sales then Cost, Cost's value remains.
                                if(tmpNode.getNodeID()!=0)
                              this.chartData[count][colCnt] = thisRowCell.getIntersectionMeasure(ctMeasure.getName());
                            }
                        }
                    }
                }
                colCnt++;
            }
            // count advances only for labelled rows; for leaf node ids 5, 0, 7 the rows for 5 and
            // 7 fill matrix rows 0 and 1, and the row with id 0 writes nothing.
            if (tmpNode.getNodeID() != 0) {
                count++;
            }
        }
    }

}
