/*
 * Loads everything needed to show one crosstab row by row from the reporting database, then serves
 * it through getters. The full constructor opens one JDBC connection and builds a CrosstabDao on
 * it. It then reads, in order, dimension attributes, the row tree, relative depths, cells per
 * row-tree node, column totals, totals of truncated nodes, row depth and row dimensions, and
 * closes the connection at the end. The two-argument constructor only counts leaf rows. Attribute
 * lookups then turn a dimension node id into its name or a formatted attribute value.
 */
package com.melnenix.viewer.crosstab.data;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.viewer.crosstab.dao.CrosstabDao;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.MeasureMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.crosstab.util.CrosstabService;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.TableView;
import com.dorsavik.expensemap.view2.ZSession;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RowByRowCrosstabData {

	private static final ClassLogger logger = ClassLogger.getInstance(RowByRowCrosstabData.class);
	// A row of the row-by-row table is a leaf of the row tree: a node no other node names as parent.
	private static final String ROW_LEAF_COUNT_SELECT = "select count(*) from x_crosstab_row_tree t where t.CROSSTAB_ID = ? "
			+ "and not exists (select 1 from x_crosstab_row_tree c where c.CROSSTAB_ID = t.CROSSTAB_ID and c.PARENT_TREE_NODE_ID = t.TREE_NODE_ID)";
	private int crosstabId;
	private CrosstabTree rowtree;
	private Map<Integer, List<CrosstabCell>> crosstabCellDataMap; //RowTreeNodeId->Cell
	private List<CrosstabCell> columnTotals;
	private Map<String, Integer> maxDimDepthMap;
	private Map<String, Double> trunctedNodesTotals;
	private MeasureMeta[] crosstabMeasures;
	private CrosstabDao dao;
	private int maxRowDepth;
	private Map<String,EMDimensionPreferences> preferenceMap;
	private Map<String, Map<Integer, Map<String, String>>> attributeData;
	private List<String> rowDimensions;
	private ZSession zs;
	private List<String> rowDimList;
	private Cube cube;
	private String numberFormat;
	private DateFormat formatter;
	/**
	 * Fixed pattern that stored date attributes are parsed with before they are reformatted with
	 * the user's own formatter.
	 */
	private SimpleDateFormat date=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set only by the two-argument constructor; the full constructor leaves it 0.
	 */
	private int rowCount;
	


	
	/**
	 * Needs a session with a user, cube meta, data set and a context view that has a table view
	 * for every row dimension; any failure is rethrown as EmSystemException.
	 */
	public RowByRowCrosstabData(int crosstabId,
			List<String> rowDimList, 
			List<String> columnDimList,
			MeasureMeta[] crosstabMeasures,
			ZSession zs){
	Connection connection = null;
	try{
			 // Only the measures the user may see go on; this filtered array is what the measure
			 // lists below and the crosstabMeasures field are built from.
			 crosstabMeasures = CrosstabService.getPermittedMeasures(crosstabMeasures,zs.getUser());
		long startTime=System.currentTimeMillis();
			long startTime1=System.currentTimeMillis();
		this.crosstabId = crosstabId;
		this.zs = zs;
		numberFormat=zs.getUser().getExportNumberFormat();
		formatter=new SimpleDateFormat(zs.getUser().getDateFormat());
		this.rowDimList = rowDimList;
		cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
		// Must follow the assignment of rowDimList and come before populateDimensionAttributes,
		// which is given preferenceMap.
		initPreferenceMap();
			logger.info("initPreferenceMap done time required "+(System.currentTimeMillis()-startTime));
			startTime=System.currentTimeMillis();
		// The dao keeps this connection, which the finally block closes, so every database read
		// has to happen inside this constructor.
		connection = getConnnection();
		dao = new CrosstabDao(connection,cube, CubemUtil.getEligibleMeasuresForCurrencyCoversion(zs.getCubeMeta()), zs.getVirtualCurrencyConversionFactor());
		attributeData = dao.populateDimensionAttributes(crosstabId, rowDimList,preferenceMap,false);
		
		rowtree = dao.loadRowTree(crosstabId);
			logger.info("loadRowTree done time required "+(System.currentTimeMillis()-startTime));
			startTime=System.currentTimeMillis();
		maxDimDepthMap = dao.getRelativeRowDepth(crosstabId);
			logger.info("RelativeRowDepth done time required "+(System.currentTimeMillis()-startTime));
			startTime=System.currentTimeMillis();
		this.crosstabMeasures = crosstabMeasures;
		List<MeasureInfo>  calculatedCrosstabMeasureList=new ArrayList<MeasureInfo>();
		List<MeasureInfo>  hybridCrosstabMeasureList=new ArrayList<MeasureInfo>();
		List<MeasureMeta>  baseMeasureList=new ArrayList<MeasureMeta>();
		List<MeasureInfo> measuresReqForCalcInCalList = new ArrayList<MeasureInfo>();

		  // The base list takes every cube measure the user can see, not only the crosstab's own
		  // measures.
		  for(MeasureMeta measureMeta:CubemUtil.getMeasureMetas(zs.getCubeMeta(),zs.getUser())){
		  if(measureMeta.isCubeMeasure()){ 
			  baseMeasureList.add(measureMeta);
		  }
		  }
		  
		  // Calculated measures go to the hybrid or the non-hybrid list; crosstab measures that
		  // are not calculated enter neither.
		  for(MeasureMeta measureMeta:crosstabMeasures){
		  if(measureMeta.isCalculatedMeasure() && !measureMeta.isHybridMeasure()){
			  calculatedCrosstabMeasureList.add(CubeUtil.genMeasureInfo(measureMeta,zs.getVirtualCurrencySymbol())); 
		  }else if(measureMeta.isCalculatedMeasure() && measureMeta.isHybridMeasure()){
			  hybridCrosstabMeasureList.add(CubeUtil.genMeasureInfo(measureMeta,zs.getVirtualCurrencySymbol())); 
		  }
		  }
		  //Cal in Cal
		  for(MeasureMeta measureMeta:crosstabMeasures){
		  // For a measure built on other calculated measures, its decoded formula is scanned for
		  // measure names, and each named measure that is itself calculated is added so the dao
		  // can compute it too; a name shared by two formulas is added twice.
		  if(measureMeta.isCalInCalMeasure()){
			  Set<String> measuresUsed= com.dorsavik.expensemap.view.MeasureInfo.getMeasuresFromFormula(TableViewUtil.decode(measureMeta.getFormula()));
			  for(String measure:measuresUsed){
				MeasureInfo  measureMetaa=CubeUtil.genMeasureInfo(zs.getCubeMeta().getMeasureByName(measure),zs.getVirtualCurrencySymbol());
				if(measureMetaa.isCalculatedMeasure()){ 
				measuresReqForCalcInCalList.add(measureMetaa);
				}
			  }
		  }
		  }
		// The same four lists go to the cell, column-total and truncated-total loads, so all three
		// are computed over the same measures.
		crosstabCellDataMap = dao.loadCrosstabCells(crosstabId, calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList,measuresReqForCalcInCalList);
			logger.info("loadCrosstabCells done time required "+(System.currentTimeMillis()-startTime));
			startTime=System.currentTimeMillis();
		columnTotals = dao.loadColumnTotalTotals(crosstabId,calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);	
		logger.info("loadColumnTotalTotals done time required "+(System.currentTimeMillis()-startTime));
		startTime=System.currentTimeMillis();
		trunctedNodesTotals = dao.loadtrunctedNodesTotals(crosstabId,calculatedCrosstabMeasureList, hybridCrosstabMeasureList, baseMeasureList, measuresReqForCalcInCalList);
		logger.info("loadtrunctedNodesTotals done time required "+(System.currentTimeMillis()-startTime));
		startTime=System.currentTimeMillis();
		maxRowDepth = dao.getRowDepth(crosstabId);
		logger.info("RowDepth done time required "+(System.currentTimeMillis()-startTime));
		startTime=System.currentTimeMillis();
		rowDimensions = dao.getAllRowdimensions(crosstabId);
		logger.info("All data featching done time required "+(System.currentTimeMillis()-startTime1));
		}catch (Exception ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", ex.getMessage(), ex);
			logger.error("CrosstabData", ex.getMessage(), emx);
			throw emx;
		} finally {
			// Runs on success and failure alike; an error while closing is only logged, so it
			// cannot hide the original exception.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					logger.error("CrosstabData", "Error closing the crosstab connection", e);
				}
			}
		}
	}

	/**
	 * Reads only the number of rows of the crosstab (the leaves of its row tree), so its size can
	 * be checked before the whole crosstab is loaded; the other getters are not filled.
	 */
	public RowByRowCrosstabData(int crosstabId, ZSession zs) {
		this.crosstabId = crosstabId;
		this.zs = zs;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = getConnnection();
			// Counts this crosstab's row-tree nodes that no other node names as parent; with no
			// result row, rowCount stays 0.
			ps = connection.prepareStatement(ROW_LEAF_COUNT_SELECT);
			ps.setInt(1, crosstabId);
			rs = ps.executeQuery();
			if (rs.next()) {
				rowCount = rs.getInt(1);
			}
		} catch (Exception ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", ex.getMessage(), ex);
			logger.error("RowByRowCrosstabData", ex.getMessage(), emx);
			throw emx;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				logger.error("RowByRowCrosstabData", "Error closing the row count query", e);
			}
		}
	}
	
	/**
	 * One entry per row dimension name, taken from the session's table view for that dimension; a
	 * repeated name overwrites the earlier entry.
	 */
	private void initPreferenceMap() {
		preferenceMap = new HashMap<String,EMDimensionPreferences>();
		EMDimensionPreferences dimPrefs = null;
		TableView tv = null;
		for(String aDimension : rowDimList){
			tv = zs.getContextView().getTableView(aDimension);
			dimPrefs = tv.getDimensionPreferences();
			preferenceMap.put(aDimension, dimPrefs);
		}
	}

	// The JDBC URL has the form user[:password]@url
	private Connection getConnnection() throws ClassNotFoundException,
			SQLException {
		String dbUrl = "";
		String dbUserName = "";
		String dbPassword = "";
		Connection connection = null;
		String connectionString = null;
		try {
			// Example: "u:p@jdbc:db" gives URL "jdbc:db", user "u" and password "p"; "u@jdbc:db"
			// gives user "u" and an empty password.
			connectionString = zs.getDataSet().getTabulationReportingEngineJdbcUrl();
			int index = connectionString.indexOf('@');
			dbUrl = connectionString.substring(index + 1);
			// With no '@', index is -1, so substring(0) keeps the whole string as the URL and the
			// user stays empty.
			dbUserName = index == -1 ? "" : connectionString.substring(0, index);
			index = dbUserName.indexOf(':');
			if (index != -1) {
				dbPassword = dbUserName.substring(index + 1);
				dbUserName = dbUserName.substring(0, index);
			} else
				dbPassword = "";
			// Without '@' the URL names its own account, so it is used alone.
			connection = connectionString.indexOf('@') == -1 ? DriverManager.getConnection(dbUrl)
					: DriverManager.getConnection(dbUrl, dbUserName,dbPassword);
		} catch (SQLException ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001", ex.getMessage(), ex);
			logger.error("getConnnection", ex.getMessage(), emx);
			throw emx;
		}
		return connection;
	}

	/**
	 * Reads the current tree, which setRowtree may have replaced; the tree is null after the
	 * two-argument constructor.
	 */
	public Set<CrosstabTreeNode> getRowLeafNodes(){
		return rowtree.getLeafNodes();
	}

	public List<CrosstabCell> getColumnTotals() {
		return columnTotals;
	}

	/**
	 * The number of rows of the crosstab, without the totals row, as read by the
	 * (crosstabId, zs) constructor.
	 */
	public int getRowCount() {
		return rowCount;
	}

	public int getCrosstabId() {
		return crosstabId;
	}

	public Map<String, Integer> getMaxDimDepthMap() {
		return maxDimDepthMap;
	}


	public int getMaxRowDepth() {
		return maxRowDepth;
	}


	public Map<String,EMDimensionPreferences> getPrferenceMap() {
		return preferenceMap;
	}



	public List<String> getRowDimensions() {
		return rowDimensions;
	}

	public CrosstabTree getRowtree() {
		return rowtree;
	}


	public Map<String, Double> getTrunctedNodesTotals() {
		return trunctedNodesTotals;
	}


	public Map<Integer, List<CrosstabCell>> getCrosstabCellDataMap() {
		return crosstabCellDataMap;
	}


	public Cube getCube() {
		return cube;
	}


	public MeasureMeta[] getCrosstabMeasures() {
		return crosstabMeasures;
	}


	/**
	 * Later calls to getRowLeafNodes and getRowtree see the new tree.
	 */
	public void setRowtree(CrosstabTree rowtree) {
		this.rowtree = rowtree;
	}
	
	public void setCrosstabCellDataMap(Map<Integer, List<CrosstabCell>> crosstabCellDataMap){
		this.crosstabCellDataMap=crosstabCellDataMap;
	}


	public ZSession getZs() {
		return zs;
	}


	public String getNumberFormat() {
		return numberFormat;
	}


	/**
	 * Returns the node's FULL_NM attribute; a missing dimension or node gives "", while a node
	 * without FULL_NM gives null.
	 */
	public String getDimensionNodeName(String dimName, int nodeId) {
		Map<Integer, Map<String, String>> nodeData=attributeData.get(dimName);
		if(nodeData!=null){
		Map<String, String> nodeAttriData=nodeData.get(nodeId);
			if(nodeAttriData!=null){
				return nodeAttriData.get("FULL_NM");
			}
		}
		return "";
	}


	/**
	 * Returns the attribute named by columnMeta for the node; a missing dimension or node gives
	 * "", and an absent attribute gives null.
	 */
	public String getDimensionAttributeValue(String dimName, int nodeId, ColumnMeta columnMeta) {
		Map<Integer, Map<String, String>> nodeData=attributeData.get(dimName);
		String data="";
		if(nodeData!=null){
			Map<String, String> nodeAttriData=nodeData.get(nodeId);
			if(nodeAttriData!=null){
				data=nodeAttriData.get(columnMeta.getName());
				// Date and datetime values are parsed with the fixed pattern and rewritten in the
				// user's date format. DateFormat.parse(String) may stop before the end of the
				// text, so a datetime value with a time after the date part still parses, and only
				// its date is kept.
				if(data!=null && (columnMeta.getType()==ColumnMeta.TYPE_DATE || columnMeta.getType()==ColumnMeta.TYPE_DATETIME)){
					Date parseDate=null;
					try {
						parseDate = date.parse(data);
						return formatter.format(parseDate);
					} catch (ParseException e) {
						// Text that does not start with a date in the fixed pattern is returned
						// unchanged.
						return data;
					}
				}
			}
		}
		return data;
	}	
	
	

}
