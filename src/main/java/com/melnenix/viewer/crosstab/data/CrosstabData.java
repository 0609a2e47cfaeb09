/*
 * Loads and holds the complete data for one crosstab for rendering: the row and column node trees,
 * cell values, row, column and truncated-node totals, depth figures and dimension attribute text.
 * The main constructor does all loading at once. It resolves the permitted and user-preferred
 * measures, builds dimension preferences, opens a JDBC connection from the session's data set, and
 * runs the DAO calls in sequence. It closes the connection at the end. After construction the
 * getters return the loaded structures. The two attribute lookup methods read the nested attribute
 * map and reformat date values into the user's date format.
 */
package com.melnenix.viewer.crosstab.data;

import com.melnenix.cubem.service.UserPreferencesService;
import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.util.ApplicationContextLocator;
import com.melnenix.viewer.crosstab.dao.CrosstabDao;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.EMDimensionPreferences;
import com.dorsavik.cubem.model.EMMeasurePreferences;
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
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrosstabData {

	private int crosstabId;
	private CrosstabTree rowtree;
	private CrosstabTree coltree;
	/**
	 * Cells grouped under an integer key supplied by the DAO.
	 */
	private Map<Integer, List<CrosstabCell>> crosstabCellDataMap;
	private  List<CrosstabCell> rowTotals;
	private  List<CrosstabCell> columnTotals;
	private Map<String, Integer> maxDimDepthMap;
	/**
	 * Totals for truncated tree nodes, keyed by a string built by the DAO.
	 */
	private Map<String, Double> trunctedNodesTotals;
	private MeasureMeta[] crosstabMeasures;
	private CrosstabDao dao;
	private int maxRowDepth;
	private int maxColDepth;
	private Map<String, EMDimensionPreferences> preferenceMap;
	/**
	 * Dimension name, then node id, then attribute column name, then the attribute value as text;
	 * read by the two lookup methods at the end.
	 */
	private Map<String, Map<Integer, Map<String, String>>> attributeData;
	private List<String> rowDimensions;
	private Map<String, Integer> maxColDimDepthMap;
	private ZSession zs;
	private List<String> rowDimList;
	private List<String> columnDimList;
	private Cube cube;
	private static final ClassLogger logger = ClassLogger.getInstance(CrosstabData.class);
	private String numberFormat;
	/**
	 * Built from the user's date format; used to render date attributes after they are parsed with
	 * the fixed pattern below.
	 */
	private DateFormat formatter;
	/**
	 * Pattern the stored date attribute strings are expected to start with.
	 */
	private SimpleDateFormat date  = new SimpleDateFormat("yyyy-MM-dd");

	
	/**
	 * Only sets up the dao; no crosstab data is loaded.
	 * @param crosstabId
	 * @param zs
	 */
	public CrosstabData(int crosstabId,ZSession zs){
		try{
			this.crosstabId = crosstabId;
			// The session must be stored before the connection is opened, because getConnnection
			// reads the JDBC URL from it.
			this.zs = zs;
			dao = new CrosstabDao(getConnnection());
		}catch (Exception ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001",ex.getMessage(),ex);
			logger.error("CrosstabData",ex.getMessage(),emx);
			throw emx;
		}
	}
	
	
	
	/**
	 * Delegates the full load and then replaces the user's number format with the one given.
	 */
	public CrosstabData(int crosstabId, List<String> rowDimList, List<String> columnDimList, MeasureMeta[] crosstabMeasures,ZSession zs,String numberFormat) {
		this(crosstabId, rowDimList, columnDimList, crosstabMeasures,zs);
		this.numberFormat = numberFormat;
	}

	/**
	 * Any exception during loading is logged and rethrown as an EmSystemException with the
	 * crosstab display error key, and the connection is closed in every case.
	 */
	public CrosstabData(int crosstabId, List<String> rowDimList, List<String> columnDimList, MeasureMeta[] crosstabMeasures,ZSession zs) {
		Connection connection = null;
		try{
			// Reassigns the parameter, so both measure-classification loops below work on the
			// permitted measures.
			crosstabMeasures = CrosstabService.getPermittedMeasures(crosstabMeasures, zs.getUser());
			
			long startTime = System.currentTimeMillis();
			long startTime1 = System.currentTimeMillis();
			this.crosstabId = crosstabId;
			this.zs = zs;
			// Number and date formats come from the session user; the date formatter is needed by
			// getDimensionAttributeValue.
			this.numberFormat = zs.getUser().getNumberFormat();
			this.rowDimList = rowDimList;
			this.columnDimList = columnDimList;
			formatter = new SimpleDateFormat(zs.getUser().getDateFormat());
			cube = CubeServiceProvider.getCubeService().getCube(zs.getCubeMeta().getId());
			// Must run before the attribute loads below, which receive preferenceMap.
			initPreferenceMap();
			logger.info("initPreferenceMap done time required "  + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			connection = getConnnection();
			dao = new CrosstabDao(connection,cube,CubemUtil.getEligibleMeasuresForCurrencyCoversion(zs.getCubeMeta()),zs.getVirtualCurrencyConversionFactor());
			attributeData = dao.populateDimensionAttributes(crosstabId,rowDimList,preferenceMap,false);
			attributeData = dao.populateDimensionAttributes(crosstabId,columnDimList,preferenceMap,true);
			rowtree = dao.loadRowTree(crosstabId);
			logger.info("loadRowTree done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			coltree = dao.loadColumnTree(crosstabId);
			logger.info("loadColumnTree done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			maxDimDepthMap = dao.getRelativeRowDepth(crosstabId);
			logger.info("RelativeRowDepth done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			Set<EMMeasurePreferences> userMeasurePrefs = ApplicationContextLocator.getBean("userPreferencesManager",
					UserPreferencesService.class).getMeasurePreferences(zs.getUser(), zs.getCubeMeta());
			// Wrapped as a list only so contains can be used; membership is decided by MeasureMeta
			// equality.
			List<MeasureMeta> usercrosstabPref = Arrays.asList(crosstabMeasures);
			List<MeasureMeta> usermeasureMetaPref = new ArrayList<MeasureMeta>();
			Iterator<EMMeasurePreferences>  iterator = userMeasurePrefs.iterator();
			// The field keeps only measures that are both permitted and in the user's measure
			// preferences, in the preference set's iteration order. A permitted measure the user
			// has no preference for is dropped from the field.
			while(iterator.hasNext()){
				MeasureMeta measureMeta = iterator.next().getMeasureMeta();
				if(usercrosstabPref.contains(measureMeta))
					usermeasureMetaPref.add(measureMeta);
			}
			this.crosstabMeasures= usermeasureMetaPref.toArray(new MeasureMeta[0]);
	
		
			/**
			 * create List of calculated measures from crosstabMeasures
			 * create List of hybrid measures from crosstabMeasures
			 * 
			 */
			List<MeasureInfo> calculatedCrosstabMeasureList = new ArrayList<MeasureInfo>();
			List<MeasureInfo> hybridCrosstabMeasureList = new ArrayList<MeasureInfo>();
			
			// Base measures are every cube measure in the cube metadata, not only those on this
			// crosstab.
			List<MeasureMeta> baseMeasureList = new ArrayList<MeasureMeta>();
			List<MeasureInfo> measuresReqForCalcInCalList = new ArrayList<MeasureInfo>();
			for(MeasureMeta measureMeta : zs.getCubeMeta().getMeasureMetas()){
				if(measureMeta.isCubeMeasure())
					baseMeasureList.add(measureMeta);
			}

			// Calculated measures are split by the hybrid flag; a measure that is not calculated
			// goes into neither list.
			for(MeasureMeta measureMeta: crosstabMeasures){
				if(measureMeta.isCalculatedMeasure() && !measureMeta.isHybridMeasure()){
					calculatedCrosstabMeasureList.add(CubeUtil.genMeasureInfo(measureMeta,zs.getVirtualCurrencySymbol()));
				}
				else if(measureMeta.isCalculatedMeasure() && measureMeta.isHybridMeasure())
					hybridCrosstabMeasureList.add(CubeUtil.genMeasureInfo(measureMeta,zs.getVirtualCurrencySymbol()));
			}
			// For each calculated-in-calculated measure, the decoded formula is scanned for
			// referenced measure names. Only referenced measures that are themselves calculated
			// are collected. The list is not de-duplicated, so a measure used by two formulas is
			// added twice.
			for(MeasureMeta measureMeta: crosstabMeasures){
				if(measureMeta.isCalInCalMeasure()){
					Set<String> measuresUsed = MeasureInfo.getMeasuresFromFormula(TableViewUtil.decode(measureMeta.getFormula()));
					for(String measure : measuresUsed){
						MeasureInfo measureMetaa = CubeUtil.genMeasureInfo(zs.getCubeMeta().getMeasureByName(measure),zs.getVirtualCurrencySymbol());
						if(measureMetaa.isCalculatedMeasure()){
							measuresReqForCalcInCalList.add(measureMetaa);}
					}

				}
			}

			// All four total and cell loads receive the same four measure lists so values are
			// computed consistently.
			crosstabCellDataMap = dao.loadCrosstabCells(crosstabId,calculatedCrosstabMeasureList,hybridCrosstabMeasureList,baseMeasureList ,measuresReqForCalcInCalList);
			logger.info("loadCrosstabCells done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			rowTotals = dao.loadRowTotals(crosstabId,calculatedCrosstabMeasureList,hybridCrosstabMeasureList,baseMeasureList, measuresReqForCalcInCalList);
			logger.info("loadRowTotals done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			columnTotals = dao.loadColumnTotalTotals(crosstabId,calculatedCrosstabMeasureList,hybridCrosstabMeasureList,baseMeasureList, measuresReqForCalcInCalList);
			logger.info("loadColumnTotalTotals done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			trunctedNodesTotals = dao.loadtrunctedNodesTotals(crosstabId,calculatedCrosstabMeasureList,hybridCrosstabMeasureList,baseMeasureList, measuresReqForCalcInCalList);
			logger.info("loadtrunctedNodesTotals done time required " + (System.currentTimeMillis() - startTime));
			startTime = System.currentTimeMillis();
			maxRowDepth = dao.getRowDepth(crosstabId);
			maxColDepth = dao.getColDepth(crosstabId);
			rowDimensions=dao.getAllRowdimensions(crosstabId);
			maxColDimDepthMap= dao.getRelativeColDepth(crosstabId);
			logger.info("All data featching done time required " + (System.currentTimeMillis() - startTime1));
		}
		catch (Exception ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001",ex.getMessage(),ex);
			logger.error("CrosstabData",ex.getMessage(),emx);
			throw emx;
		} finally {
			// Closing here also releases the connection when loading failed part-way.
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
	 * Maps every row and column dimension to its table view's dimension preferences; a dimension
	 * in both lists maps to the same view lookup. The row and column lists and the session must
	 * already be set.
	 */
	private void initPreferenceMap() {
		preferenceMap = new HashMap<String, EMDimensionPreferences>();
		EMDimensionPreferences dimPrefs = null;
		TableView tv = null;
		for(String aDimension: rowDimList) {
			tv = zs.getContextView().getTableView(aDimension);
			dimPrefs = tv.getDimensionPreferences();
			preferenceMap.put(aDimension, dimPrefs);
		}

		for(String aDimension: columnDimList) {
			tv = zs.getContextView().getTableView(aDimension);
			dimPrefs = tv.getDimensionPreferences();
			preferenceMap.put(aDimension, dimPrefs);
		}	
	}
	/**
	 * Expects a connection string of the form user:password@url, splitting at the first '@' and
	 * then at the first ':' of the part before it. For "u:p@jdbc:x" the URL is "jdbc:x", user "u",
	 * password "p"; for "u@jdbc:x" the password is empty.
	 */
	private Connection getConnnection() throws ClassNotFoundException, SQLException{
		String dbUrl ="";
		String dbUserName ="";
		String dbPassword="";
		Connection connection = null;
		String connectionString=null;
		try{
			connectionString = zs.getDataSet().getTabulationReportingEngineJdbcUrl();
			int index = connectionString.indexOf('@');
			// Without an '@', index is -1: the whole string becomes the URL, which names its own
			// account, and the user name is empty.
			dbUrl = connectionString.substring(index +1);
			dbUserName = index == -1 ? "" : connectionString.substring(0, index);

			index = dbUserName.indexOf(':');
			if (index != -1) {
				dbPassword = dbUserName.substring(index +1);
				dbUserName = dbUserName.substring(0, index);
			}
			else {
				dbPassword = "";
			}
			// The presence of '@' decides between the URL-only and the user-and-password forms of
			// DriverManager.getConnection.
			connection = connectionString.indexOf('@') == -1 ? DriverManager.getConnection(dbUrl)
					: DriverManager.getConnection(dbUrl,dbUserName,dbPassword);

		}catch (SQLException ex) {
			EmSystemException emx = new EmSystemException("errkey.crosstab.disaply.10001",ex.getMessage(),ex);
			logger.error("getConnnection",ex.getMessage(),emx);
			throw emx;
		}
		return connection;
	}

	public Set<CrosstabTreeNode> getRowLeafNodes(){
		return rowtree.getLeafNodes();

	}

	public Set<CrosstabTreeNode> getColumnLeafNodes(){
		return coltree.getLeafNodes();
	}
	public CrosstabTree getColtree() {
		return coltree;
	}
	public List<CrosstabCell> getColumnTotals() {
		return columnTotals;
	}

	public int getCrosstabId() {
		return crosstabId;
	}

	public int getMaxColDepth() {
		return maxColDepth;
	}

	public Map<String, Integer> getMaxColDimDepthMap() {
		return maxColDimDepthMap;
	}

	public Map<String, Integer> getMaxDimDepthMap() {
		return maxDimDepthMap;
	}

	public int getMaxRowDepth() {
		return maxRowDepth;
	}

	public Map<String, EMDimensionPreferences> getPrferenceMap() {
		return preferenceMap;
	}

	public List<String> getRowDimensions() {
		return rowDimensions;
	}

	public List<CrosstabCell> getRowTotals() {
		return rowTotals;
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

	public void setColtree(CrosstabTree coltree) {
		this.coltree = coltree;
	}

	public void setRowtree(CrosstabTree rowtree) {
		this.rowtree = rowtree;
	}

	public void setCrosstabCellDataMap(
			Map<Integer, List<CrosstabCell>> crosstabCellDataMap) {
		this.crosstabCellDataMap = crosstabCellDataMap;
	}

	/**
	 * Delegates to the DAO, scoped to this crosstab's id.
	 */
	public String getFilterNodeStringForCell(int rowTreeId, int colTreeId) {
		return dao.getFilterNodeStringForCell(crosstabId, rowTreeId, colTreeId);
	}



	public ZSession getZs() {
		return zs;
	}


	/**
	 * @return the numberFormat
	 */
	public String getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Returns the node's "FULL_NM" attribute. Returns an empty string when the dimension or node
	 * has no attribute data, and null when the node exists without that attribute.
	 */
	public String getDimensionNodeName(String dimName, int nodeId){
		Map<Integer, Map<String, String>> nodeData = attributeData.get(dimName);
		if(nodeData != null){
			Map<String, String> nodeAttriData = nodeData.get(nodeId);
			if(nodeAttriData!= null)
				return nodeAttriData.get("FULL_NM");
		}
		return "";
	}

	/**
	 * Returns the raw attribute text, or an empty string when the dimension or node is unknown.
	 * For date and datetime columns, the text is parsed with the yyyy-MM-dd pattern and
	 * re-rendered in the user's format. Parsing reads from the start of the string, so any time
	 * part after the date is dropped. Text that does not parse is returned unchanged.
	 */
	public String getDimensionAttributeValue(String dimName, int nodeId, ColumnMeta columnMeta){
		Map<Integer, Map<String, String>> nodeData = attributeData.get(dimName);
		String data="";
		if(nodeData != null){
			Map<String, String> nodeAttriData = nodeData.get(nodeId);
			if(nodeAttriData!= null){
			data = nodeAttriData.get(columnMeta.getName());
				if(data != null && (columnMeta.getType() == ColumnMeta.TYPE_DATE || columnMeta.getType()==ColumnMeta.TYPE_DATETIME)){//DATE and DateTime Type
					Date parseDate =null;
					try {
						parseDate = date.parse(data);
						return formatter.format(parseDate);
					} catch (ParseException e) {
						return data;
					}
				}
			}
		}
		
		return data;
	}
}
