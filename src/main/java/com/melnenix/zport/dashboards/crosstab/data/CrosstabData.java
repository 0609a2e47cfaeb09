/*
 * Gathers what is needed to render one crosstab. The constructor reads the panel's row (Y) and
 * column (X) dimensions, their display names and their detail-attribute lists. initialize then
 * loads the row and column trees, depth figures, cells and totals through one CrosstabDao bound to
 * the given connection. It first derives the measure lists that every load receives: base cube
 * measures, calculated and hybrid display measures, and calculated measures needed by nested
 * formulas. Fields filled by initialize stay null until it has run.
 */
package com.melnenix.zport.dashboards.crosstab.data;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.dao.CrosstabDao;
import com.melnenix.zport.dashboards.request.CrossTabPanel;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Measure;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CrosstabData
{

    private int crosstabId;
    private CrosstabTree rowtree;
    private CrosstabTree coltree;
    private Map<Integer, List<CrosstabCell>> crosstabCellDataMap;
    private List<CrosstabCell> rowTotals;
    private List<CrosstabCell> columnTotals;
    private Map<String, Integer> maxDimDepthMap;
    private Map<String, Double> trunctedNodesTotals;
    /**
     * Dimension name to the detail columns the panel gives for it, filled with the same keys as
     * dimNameDisplayNameMap.
     */
    Map<String, List<DetailColumn>> prferenceMap;

    private List<Measure> crosstabMeasures;
    private List<Measure> cubeMeasures;

    private CrosstabDao dao;
    private int maxRowDepth, maxColDepth;
    private List<String> rowDimensions;
    private Map<String, Integer> maxColDimDepthMap;
    private List<String> rowDimList;
    private List<String> columnDimList;

    /**
     * Dimension name to display name, with one entry for each dimension the constructor accepts.
     */
    private Map<String, String> dimNameDisplayNameMap = new HashMap();

    private static final Logger logger = Logger.getLogger(CrosstabData.class);

    private Connection connection = null;
    /**
     * Stays 0 unless the three-argument constructor is used, and is passed to every dao load in
     * initialize.
     */
    private double virtualCurrencyConversionFactor;

    public CrosstabData(CrossTabPanel pInitPanel, Connection pConn)
    {
        // Throws NumberFormatException if the panel's crosstab id is not an integer string.
        crosstabId = Integer.parseInt(pInitPanel.getCrossTabId());
        this.connection = pConn;

        // The dao keeps this connection, so every later load and getFilterNodeStringForCell runs
        // on it.
        dao = new CrosstabDao(this.connection);
        cubeMeasures = pInitPanel.getCubeMeasures();
        crosstabMeasures = pInitPanel.getDisplayMeasures();

        rowDimList = new ArrayList<String>();
        prferenceMap = new HashMap<String, List<DetailColumn>>();
        // The first Y dimension is added without a null or "none" check, so rowDimList always has
        // at least one entry.
        rowDimList.add(pInitPanel.getYdimension());
        this.dimNameDisplayNameMap.put(pInitPanel.getYdimension(), pInitPanel.getYdimensionDisplayName());
        prferenceMap.put(pInitPanel.getYdimension(), pInitPanel.getYdimensionAttr());
        // An X dimension is skipped when it is null or equals "none" in any case. columnDimList
        // stays null when neither X dimension is present.
        if (!(pInitPanel.getXdimension() == null) && !pInitPanel.getXdimension().equalsIgnoreCase("none"))
        {
            columnDimList = new ArrayList<String>();
            this.dimNameDisplayNameMap.put(pInitPanel.getXdimension(), pInitPanel.getXdimensionDisplayName());
            columnDimList.add(pInitPanel.getXdimension());
            prferenceMap.put(pInitPanel.getXdimension(), pInitPanel.getXdimensionAttr());
        }
        // columnDimList is created when the X dimension is present; a second X dimension without a
        // first one creates it here.
        if ((!(pInitPanel.getXdimension1() == null)) && !pInitPanel.getXdimension1().equalsIgnoreCase("none"))
        {
            if (columnDimList == null)
            {
                columnDimList = new ArrayList<String>();
            }
            columnDimList.add(pInitPanel.getXdimension1());
            this.dimNameDisplayNameMap.put(pInitPanel.getXdimension1(), pInitPanel.getXdimension1DisplayName());
            prferenceMap.put(pInitPanel.getXdimension1(), pInitPanel.getXdimension1Attr());
        }
        // A second Y dimension is appended after the first, so rowDimList order is Y, then Y1.
        if (!(pInitPanel.getYdimension1() == null) && !pInitPanel.getYdimension1().equalsIgnoreCase("none"))
        {
            rowDimList.add(pInitPanel.getYdimension1());
            this.dimNameDisplayNameMap.put(pInitPanel.getYdimension1(), pInitPanel.getYdimension1DisplayName());
            prferenceMap.put(pInitPanel.getYdimension1(), pInitPanel.getYdimension1Attr());
        }
    }

    public CrosstabData(CrossTabPanel pInitPanel, Connection conn, double virtualCurrencyConversionFactor)
    {
        // Runs the full two-argument setup first and then replaces the default factor of 0.
        this(pInitPanel, conn);
        this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
    }

    /**
     * Must run before the tree, cell and total getters are used. Any exception is logged and
     * rethrown wrapped in ZPortException with code 100003, which leaves the fields loaded before
     * the failure set and the rest null.
     */
    public void initialize(CrossTabPanel pInitPanel) throws ZPortException
    {
        try
        {
            this.rowtree = dao.loadRowTree(crosstabId);
            this.coltree = dao.loadColumnTree(crosstabId);

            this.maxDimDepthMap = dao.getRelativeRowDepth(crosstabId);

            this.maxRowDepth = dao.getRowDepth(crosstabId);
            this.maxColDepth = dao.getColDepth(crosstabId);
            this.rowDimensions = dao.getAllRowdimensions(crosstabId);
            this.maxColDimDepthMap = dao.getRelativeColDepth(crosstabId);

            List<MeasureInfo> calculatedCrosstabMeasureList = new ArrayList<MeasureInfo>();
            List<MeasureInfo> hybridCrosstabMeasureList = new ArrayList<MeasureInfo>();
            List<Measure> baseMeasureList = new ArrayList<Measure>();
            List<Measure> measuresReqForCalcInCalList = new ArrayList<Measure>();

            // Base measures are the cube measures not flagged as calculated. For example, cube
            // measures sales, cost and a calculated margin give the list sales, cost.
            for (int i = 0; i < pInitPanel.getCubeMeasures().size(); i++)
            {
                Measure measure = pInitPanel.getCubeMeasures().get(i);
                if (!measure.isCalculatedMeasure())
                {
                    baseMeasureList.add(measure);
                }
            }

            MeasureInfo[] measureInfo = pInitPanel.getDisplayMeasures().toArray(new MeasureInfo[0]);

            // Splits the calculated display measures by the hybrid flag. Display measures that are
            // not calculated go into neither list.
            for (int i = 0; i < measureInfo.length; i++)
            {
                MeasureInfo measure = measureInfo[i];
                if (measure.isCalculatedMeasure() && !measure.isHybrid())
                {
                    calculatedCrosstabMeasureList.add(measure);
                } else if (measure.isCalculatedMeasure() && measure.isHybrid())
                {
                    hybridCrosstabMeasureList.add(measure);
                }
            }
            // For each display measure marked calculated-in-calculated, keeps the calculated
            // measures its formula uses and passes them to every load. A measure used by several
            // formulas is added once per formula.
            for (MeasureInfo calcMeasure : measureInfo)
            {
                if (calcMeasure.isCalculatedInCalculated())
                {
                    List<Measure> measuresInFormula = MeasureInfo.getMeasuresUsedInCalculatedMeasureFormula(calcMeasure, pInitPanel.getCubeMeasures(), true);
                    for (Measure m : measuresInFormula)
                    {
                        if (m.isCalculatedMeasure())
                            measuresReqForCalcInCalList.add(m);
                    }
                }
            }

            // All four loads get the same measure lists and conversion factor, so cells, row
            // totals, column totals and truncated-node totals share one measure split.
            this.crosstabCellDataMap = dao.loadCrosstabCells(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList, virtualCurrencyConversionFactor);
            this.rowTotals = dao.loadRowTotals(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList, virtualCurrencyConversionFactor);
            this.columnTotals = dao.loadColumnTotalTotals(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList, virtualCurrencyConversionFactor);
            this.trunctedNodesTotals = dao.loadtrunctedNodesTotals(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList,
                    baseMeasureList, measuresReqForCalcInCalList, virtualCurrencyConversionFactor);
        } catch (Exception ex)
        {
            // The message is appended directly after the class name with no separator.
            logger.error("CrosstabData" + ex.getMessage(), ex);
            throw new ZPortException(100003, ex);
        }

    }

    public List<CrosstabTreeNode> getRowLeafNodes()
    {
        // Throws NullPointerException if initialize has not loaded the row tree.
        return this.rowtree.getLeafNodes();
    }

    public List<CrosstabTreeNode> getColumnLeafNodes()
    {
        return coltree.getLeafNodes();
    }

    public CrosstabTree getColtree()
    {
        return coltree;
    }

    public List<CrosstabCell> getColumnTotals()
    {
        return columnTotals;
    }

    public int getCrosstabId()
    {
        return crosstabId;
    }

    public int getMaxColDepth()
    {
        return maxColDepth;
    }

    public Map<String, Integer> getMaxColDimDepthMap()
    {
        return maxColDimDepthMap;
    }

    public Map<String, Integer> getMaxDimDepthMap()
    {
        return maxDimDepthMap;
    }

    public int getMaxRowDepth()
    {
        return maxRowDepth;
    }

    public Map<String, List<DetailColumn>> getPrferenceMap()
    {
        return prferenceMap;
    }

    public List<String> getRowDimensions()
    {
        return rowDimensions;
    }

    public List<CrosstabCell> getRowTotals()
    {
        return rowTotals;
    }

    public CrosstabTree getRowtree()
    {
        return rowtree;
    }

    public Map<String, Double> getTrunctedNodesTotals()
    {
        return trunctedNodesTotals;
    }

    public Map<Integer, List<CrosstabCell>> getCrosstabCellDataMap()
    {
        return crosstabCellDataMap;
    }

    public List<Measure> getCrosstabMeasures()
    {
        return crosstabMeasures;
    }

    public void setColtree(CrosstabTree coltree)
    {
        this.coltree = coltree;
    }

    public void setRowtree(CrosstabTree rowtree)
    {
        this.rowtree = rowtree;
    }

    public void setCrosstabCellDataMap(Map<Integer, List<CrosstabCell>> crosstabCellDataMap)
    {
        this.crosstabCellDataMap = crosstabCellDataMap;
    }

    public String getFilterNodeStringForCell(int rowNodeId, int colNodeId) throws ZPortException
    {
        // Queries the dao on each call instead of using loaded data, so the connection must still
        // be open.
        return dao.getFilterNodeStringForCell(crosstabId, rowNodeId, colNodeId);
    }

    public List<Measure> getCubeMeasures()
    {
        return cubeMeasures;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public Map<String, String> getDimNameDisplayNameMap()
    {
        return dimNameDisplayNameMap;
    }
}
