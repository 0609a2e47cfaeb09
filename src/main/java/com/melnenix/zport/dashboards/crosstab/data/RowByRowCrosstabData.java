/*
 * Gathers what a crosstab needs for rendering. The constructor records the row and column
 * dimensions chosen on the panel, together with their display names and attribute preferences, and
 * initialize then loads the row tree, cell values, column totals, truncated-node totals and depth
 * data through CrosstabDao on the given connection. The getters return these structures by
 * reference. Until initialize runs, the tree, cell, total and depth getters return null or zero.
 */
package com.melnenix.zport.dashboards.crosstab.data;

import com.melnenix.zport.common.ZPortException;
import com.melnenix.zport.dashboards.crosstab.dao.CrosstabDao;
import com.melnenix.zport.dashboards.request.CrossTabPanel;
import com.melnenix.zport.dashboards.request.CrossTabTablePanel;
import com.melnenix.zport.dashboards.request.MeasureInfo;
import com.melnenix.zport.dashboards.service.olap.DetailColumn;
import com.melnenix.zport.dashboards.service.olap.Measure;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RowByRowCrosstabData  {
	
    /**
     * Parsed from the panel's string id; a non-numeric id makes the constructor throw
     * NumberFormatException.
     */
    private int crosstabId;
    private CrosstabTree rowtree;
    private Map<Integer,List<CrosstabCell>> crosstabCellDataMap;
    private List<CrosstabCell> columnTotals;
    private Map<String,Integer> maxDimDepthMap;
    private Map<String,Double> trunctedNodesTotals;
    private List<Measure> crosstabMeasures;
    private List<Measure> cubeMeasures;
    private CrosstabDao dao;
    private int maxRowDepth ;
    /**
     * Attribute columns per dimension name, with an entry for each dimension the constructor
     * accepts; its keys match those of dimNameDisplayNameMap.
     */
    private Map<String,List<DetailColumn>> prferenceMap;
    
    private List<String> rowDimensions;
    private List<String> rowDimList;
    private List<String> columnDimList;
    
    private Map<String,String> dimNameDisplayNameMap = new HashMap<String,String>();
    private static final Logger logger = Logger.getLogger(RowByRowCrosstabData.class);
    private Connection connection = null; 
    /**
     * Stays 0.0 when the two-argument constructor is used; it is passed unchanged to each of the
     * three DAO cell and total loads.
     */
    private double virtualCurrencyConversionFactor;
    
    @SuppressWarnings("unchecked")
	public RowByRowCrosstabData(CrossTabPanel panel,Connection connection){
    	this.crosstabId =  Integer.parseInt(panel.getCrossTabId());
    	this.connection = connection;
        this.dao =  new CrosstabDao(this.connection);
        this.cubeMeasures = panel.getCubeMeasures();
        this.crosstabMeasures = panel.getDisplayMeasures();
        
        rowDimList = new ArrayList();
        prferenceMap =  new HashMap();
        
        // The Y dimension always becomes the first row dimension and is added without the null or
        // "none" check that the other three slots get.
        rowDimList.add(panel.getYdimension());
        dimNameDisplayNameMap.put(panel.getYdimension(),panel.getYdimensionDisplayName());
        prferenceMap.put(panel.getYdimension(),panel.getYdimensionAttr());
        
        // X is used only when it is non-null and not "none" in any letter case; otherwise
        // columnDimList stays null unless X1 creates it below.
        if(panel.getXdimension()!=null && !panel.getXdimension().equalsIgnoreCase("none")){
        	columnDimList = new ArrayList<String>();
        	columnDimList.add(panel.getXdimension());
        	dimNameDisplayNameMap.put(panel.getXdimension(),panel.getXdimensionDisplayName());
            prferenceMap.put(panel.getXdimension(),panel.getXdimensionAttr());
        }
        
        // columnDimList is created when the X dimension is set. If X is null or "none" while
        // X1 is set, it is created here before the add.
        if(panel.getXdimension1()!=null && !panel.getXdimension1().equalsIgnoreCase("none")){
        	if(columnDimList==null){
        		columnDimList = new ArrayList<String>();
        	}
        	columnDimList.add(panel.getXdimension1());
        	dimNameDisplayNameMap.put(panel.getXdimension1(),panel.getXdimension1DisplayName());
            prferenceMap.put(panel.getXdimension1(),panel.getXdimension1Attr());    
        }
        // Y1 follows the same rule as X and X1 and becomes the second row dimension; a name
        // repeated across slots overwrites its earlier display name and attributes in both maps.
        if(panel.getYdimension1()!=null && !panel.getYdimension1().equalsIgnoreCase("none")){
        	rowDimList.add(panel.getYdimension1());
        	dimNameDisplayNameMap.put(panel.getYdimension1(),panel.getYdimension1DisplayName());
            prferenceMap.put(panel.getYdimension1(),panel.getYdimension1Attr());    
        }
    }
    
    @SuppressWarnings("cast")
	public RowByRowCrosstabData(CrossTabPanel panel,Connection connection,double virtualCurrencyConversionFactor){
    	// Leaves all dimension setup to the two-argument constructor, then records the conversion
    	// factor that initialize forwards to the DAO.
    	this(panel,connection);
    	this.virtualCurrencyConversionFactor = virtualCurrencyConversionFactor;
    }
    
    
    @SuppressWarnings("cast")
	public void initialize(CrossTabTablePanel panel) throws ZPortException{
        try{
        	// The row tree and relative depths are loaded first; the measure lists built below
        	// feed only the three cell and total queries.
        	rowtree=dao.loadRowTree(crosstabId);
           	maxDimDepthMap=dao.getRelativeRowDepth(crosstabId);
             
        	List<MeasureInfo> calculatedCrosstabMeasureList =  new ArrayList<MeasureInfo>(5);
        	List<MeasureInfo> hybridCrosstabMeasureList =  new ArrayList<MeasureInfo>();
        	List<Measure> baseMeasureList = new ArrayList<Measure>();
        	List<Measure> measuresReqForCalcInCalList = new ArrayList(2);
        	
        	// Base measures are the cube measures that are not calculated; they come from the
        	// constructor's panel, while the display measures below come from the panel passed
        	// here.
        	for(Measure measureMeta : cubeMeasures){
     			if(!measureMeta.isCalculatedMeasure()){
     				baseMeasureList.add(measureMeta);
     			}
    		}
        	
        	MeasureInfo[] measureInfo = (MeasureInfo[])panel.getDisplayMeasures().toArray(new MeasureInfo[0]);
        	// Calculated display measures are split into a plain list and a hybrid list; display
        	// measures that are not calculated go into neither.
        	for(int i=0;i<measureInfo.length;i++){
     			MeasureInfo measure = measureInfo[i];
     			if(measure.isCalculatedMeasure() && !measure.isHybrid()){
     				calculatedCrosstabMeasureList.add(measure);	
     			}else if(measure.isCalculatedMeasure() && measure.isHybrid()){
     				hybridCrosstabMeasureList.add(measure);
     			}
     		}
        	
        	// For each plain calculated measure built on other calculated measures, the calculated
        	// measures named in its formula are gathered so the DAO can compute them too; base
        	// measures in the formula are not added here.
        	for(MeasureInfo calcMeasure : calculatedCrosstabMeasureList){
        		if(calcMeasure.isCalculatedInCalculated()){
        			List<Measure> measuresInFormula = MeasureInfo.getMeasuresUsedInCalculatedMeasureFormula(calcMeasure,panel.getCubeMeasures(),true);
        			for(Measure m : measuresInFormula){
        				if(m.isCalculatedMeasure()){
        					measuresReqForCalcInCalList.add(m);
        				}
        			}
        		}
        	}
        	
            // All three loads receive the same four measure lists and conversion factor, so cells,
            // column totals and truncated-node totals come from one measure split.
            this.crosstabCellDataMap = dao.loadCrosstabCells(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList,baseMeasureList,measuresReqForCalcInCalList,virtualCurrencyConversionFactor);
            this.columnTotals = dao.loadColumnTotalTotals(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList,baseMeasureList, measuresReqForCalcInCalList,virtualCurrencyConversionFactor);
            this.trunctedNodesTotals = dao.loadtrunctedNodesTotals(crosstabId,calculatedCrosstabMeasureList,hybridCrosstabMeasureList,baseMeasureList,measuresReqForCalcInCalList,virtualCurrencyConversionFactor);
            this.maxRowDepth = dao. getRowDepth(crosstabId);
            this.rowDimensions = dao.getAllRowdimensions(crosstabId);
        }catch(Exception ex){
        	// Any failure is logged and rethrown as ZPortException 100003 with the cause kept;
        	// fields assigned before the failure keep their new values.
        	logger.error("CrosstabData" + ex.getMessage(),ex);
        	throw new ZPortException(100003,ex);
        }
    }
    
    public List<CrosstabTreeNode> getRowLeafNodes(){
        // Throws NullPointerException if initialize has not yet loaded the row tree.
        return rowtree.getLeafNodes();
    }

    public List<CrosstabCell> getColumnTotals(){
        return this.columnTotals;
    }
	/**
	 * @return the crosstabId
	 */
	public int getCrosstabId() {
		return crosstabId;
	}
	/**
	 * @return the maxDimDepthMap
	 */
	public Map<String, Integer> getMaxDimDepthMap() {
		return maxDimDepthMap;
	}

    
	/**
	 * @return the maxRowDepth
	 */
	public int getMaxRowDepth() {
		return maxRowDepth;
	}

	


	/**
	 * @return the prferenceMap
	 */
	public Map<String, List<DetailColumn>> getPrferenceMap() {
		return prferenceMap;
	}
	/**
	 * @return the rowDimensions
	 */
	public List<String> getRowDimensions() {
		return rowDimensions;
	}
	/**
	 * @return the rowtree
	 */
	public CrosstabTree getRowtree() {
		return rowtree;
	}
	/**
	 * @return the trunctedNodesTotals
	 */
	public Map<String, Double> getTrunctedNodesTotals() {
		return trunctedNodesTotals;
	}
	/**
	 * @return the crosstabCellDataMap
	 */
	public Map<Integer, List<CrosstabCell>> getCrosstabCellDataMap() {
		return crosstabCellDataMap;
	}
	/**
	 * @return the crosstabMeasures
	 */
	public List<Measure> getCrosstabMeasures() {
		return crosstabMeasures;
	}
	/**
	 * @param rowtree the rowtree to set
	 */
	public void setRowtree(CrosstabTree rowtree) {
		this.rowtree = rowtree;
	}
	/**
	 * @param crosstabCellDataMap the crosstabCellDataMap to set
	 */
	public void setCrosstabCellDataMap(
			Map<Integer, List<CrosstabCell>> crosstabCellDataMap) {
		this.crosstabCellDataMap = crosstabCellDataMap;
	}
	/**
	 * @return the cubeMeasures
	 */
	public List<Measure> getCubeMeasures() {
		return cubeMeasures;
	}
	/**
	 * @return the connection
	 */
	public Connection getConnection() {
		return connection;
	}
	/**
	 * @return the dimNameDisplayNameMap
	 */
	public Map<String, String> getDimNameDisplayNameMap() {
		return dimNameDisplayNameMap;
	}
	
	
}
