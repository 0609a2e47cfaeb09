/*
 * Serves a Struts request that shows the transactions behind one dimension member. It first fills
 * the form's header fields (user, disclaimer, build date, company), then checks the user's
 * transaction column permission and saved column preferences; if either is missing it returns a
 * matching error forward. For any action other than "seeTransactions" it pages through rows from
 * TransactionLogic and turns them into quoted cell strings and column headers. For
 * "seeTransactions" it builds a rolled-up tree node for the member from the cube and OLAP services
 * instead. Both lists reach the form as their toString text.
 */
package com.melnenix.viewer.transaction.controllers.actions;

import com.melnenix.service.cube.CubeServiceProvider;
import com.melnenix.service.cube.data.Cube;
import com.melnenix.service.cube.data.DetailColumn;
import com.melnenix.service.cube.data.Dimension;
import com.melnenix.service.cube.data.DimensionNode;
import com.melnenix.service.cube.data.Measure;
import com.melnenix.service.cube.data.TreeNodeAttributes;
import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.service.cube.logic.FilterService;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.ViewerTreeNode;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.transaction.forms.ViewTransactionForm;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.modal.TransactionHeaderVo;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.PageIteratorUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.util.ExpenseMapProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ViewTransactionAction extends SABaseAction {

	protected static final ClassLogger LOGGER = 
		ClassLogger.getInstance(ViewTransactionAction.class);

	/**
	 * Returns the forward name: "showData" when an action other than "seeTransactions" is given,
	 * "success" when the action is null or "seeTransactions", an error forward when permission or
	 * preferences are missing, and "fail" on EmSystemException. Other exceptions propagate, and so
	 * do failures from the header setup, which runs outside the try.
	 */
	protected String executeAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		String forward = "success";
	
		ViewTransactionForm transactionForm = (ViewTransactionForm) form;
		String theAction = transactionForm.getTheAction();
		ZSession zs = getZSession(request);
		updateTransactionFormWithGenralInfo(transactionForm, zs);	
				
			try {
					
				if (ExpensemapACLUtil.hasTransaction_Column_LevelPermission(zs.getUser())) {
					if (TransactionsUtil.preferenceTransactionColumnsExist(zs)) {
						
						CubeMeta cube = zs.getCubeMeta();
						MeasureInfo[] measurePrefs = 
						PreferenceUtil.getAllMeasureInfoPreferences(
								zs.getUser(), 
								zs.getCubeMeta().getDimensionByName(transactionForm.getDimension()),
								true, false, false,
								zs.getVirtualCurrencySymbol());
						
						// Both lists start empty and are filled in place by
						// prepareTransactionAttributesAndDataList, which also computes the
						// attributes needed for the tree-node step below.
						List<List> dataList = new ArrayList<List>();
						List<TransactionHeaderVo> columnNameList = new ArrayList<TransactionHeaderVo>();						
						Map<String, Map<String, MeasureInfo>> measureAndSpendColumnMap = getMeasureAndSpendColumnMap(measurePrefs);
						TransactionAttributes tranAttr = prepareTransactionAttributesAndDataList(transactionForm, zs,
								columnNameList, dataList, measurePrefs, measureAndSpendColumnMap);
									
						updateTransactionPageDetailsFormCube(
								transactionForm, zs, tranAttr, measurePrefs,
								cube, theAction);
						// Each row is a List of already quoted strings, so List.toString yields
						// text such as [["a", "1.00"], ["b", "2.00"]], one inner bracket per row.
						transactionForm.setTransNodeValues(dataList.toString());
						
						transactionForm.setColumnNamesWithKeyPrefix(columnNameList.toString());
						// A null action leaves forward at "success", although no rows were fetched
						// in that case.
						if (theAction != null && !theAction.trim().equalsIgnoreCase("seeTransactions"))
							forward = "showData";
						
					} else {
						transactionForm.setErrorName("preferenceTransactionColumnsNotExist");
						forward = "preferenceTransactionColumnsNotExist";
					}
				} else {
					transactionForm.setErrorName("transactionColumnLevelPermissionNotExist");
					forward = "transactionColumnLevelPermissionNotExist";
				}
			} catch (EmSystemException err) {
				transactionForm.setErrorName("someSqlException");
				LOGGER.error("executeAction", "Exception", err);
				forward = "fail";
			}
		
		 LOGGER.debug("executeAction", " ViewTransactionAction sucessfully processed.");
		return forward;
	}

	

	/**
	 * Does its work only for "seeTransactions", the case in which no rows were fetched. It loads
	 * the cube by id, resolves the selected dimension and member, and stores the member's
	 * hierarchy string and rolled-up tree node on the form. For every action it logs the elapsed
	 * milliseconds.
	 */
	private void updateTransactionPageDetailsFormCube(
			ViewTransactionForm transactionForm, ZSession zs,
			TransactionAttributes tranAttr, MeasureInfo[] measurePrefs,
			CubeMeta cube, String theAction) throws CubeException {
		 LOGGER.debug("updateTransactionPageDetailsFormCube", "");
		Long startTime=System.currentTimeMillis();
		if (theAction != null && theAction.trim().equalsIgnoreCase("seeTransactions")){
			ViewerCube viewerCube=new ViewerCube(zs);
			Cube objCube=CubeServiceProvider.getCubeService().getCube(cube.getId());
			DimensionMeta dimMeta=	viewerCube.getZSession().getCubeMeta().getDimensionByName(tranAttr.getSelectedDimension());
			Dimension cubeDim = objCube.getDimension(tranAttr.getSelectedDimension());
			String hierchyString = CubeServiceProvider.getCubeService().getHierarchyStr(objCube,
									cubeDim, tranAttr.getSelectedDimMember());
			DimensionNode node =CubeServiceProvider.getCubeService().getNode(objCube,cubeDim,
												 tranAttr.getSelectedDimMember());		
			ViewerTreeNode vTreeNode = getNodeRollup(viewerCube,
					tranAttr, objCube, measurePrefs, dimMeta, cubeDim, node);
			transactionForm.setTreeNode(vTreeNode);					
			transactionForm.setHierchyString(hierchyString);
			transactionForm.setDimensionDisplayName(dimMeta.getDisplayName());
			transactionForm.setMeasurePrefs(measurePrefs);	
		}
		Long endTime=System.currentTimeMillis();
		 LOGGER.debug("updateTransactionPageDetailsFormCube", " ViewTransactionAction sucessfully processed."+
				"Duration:"+(endTime-startTime));			

	}

	/**
	 * Fills header fields shown with the data. The user name falls back from the display name to
	 * the login name and is upper-cased.
	 */
	private void updateTransactionFormWithGenralInfo(
			ViewTransactionForm transactionForm, ZSession zs) {
		String userName = "";		
		String disclaimerKey="";
		if (zs.getUser() != null) {
			userName = zs.getUser().getDisplayName();
			if (userName == null)
				userName = zs.getUser().getName();
		}
		// disclaimerKey starts empty, so this test always passes and the key always comes from the
		// application properties.
		if (disclaimerKey == null|| disclaimerKey.length()==0)
			disclaimerKey = ExpenseMapAppProperties
			.getExpensemapDisclaimerKey();
	// Caps the key at 50 characters; a 60-character key becomes its first 50 characters followed
	// by "...".
	if (disclaimerKey.length() > 50) {
		disclaimerKey = disclaimerKey.substring(0, 50) + "...";
	}
	DateFormat fullformatter = SimpleDateFormat.getDateTimeInstance(
			SimpleDateFormat.SHORT, SimpleDateFormat.SHORT, zs.getUser()
					.getLocale());
	// The no-argument SimpleDateFormat uses the default pattern and locale to read the build date,
	// which is then re-rendered in the user's short date-time style. If parsing fails, the raw
	// property text is shown unchanged.
	SimpleDateFormat simpleForm = new SimpleDateFormat();
	String formattedDateStriing = null;
	try {
		Date buildDate = simpleForm.parse(ExpenseMapProperties
						.getBuildDate());
		formattedDateStriing = fullformatter.format(buildDate);
	} catch (ParseException e) {		
		formattedDateStriing = ExpenseMapProperties.getBuildDate();
	}
	
	transactionForm.setBuildDate(formattedDateStriing);
	transactionForm.setUserName(userName.toUpperCase());
	transactionForm.setDisclaimerKey(disclaimerKey);
	transactionForm.setCompanyName(zs.getDataSet().getAcCompany().getName().toUpperCase());
		
	}

	/**
	 * Builds the query attributes from the form and, for non-"seeTransactions" actions, fetches
	 * one page of rows into dataList and columnNameList. The member must parse as an int, or
	 * NumberFormatException is thrown. Boolean.valueOf is true only for "true" in any letter case,
	 * so any other text turns constraints off.
	 */
	private TransactionAttributes prepareTransactionAttributesAndDataList(
			ViewTransactionForm transactionForm, ZSession zs,
			List<TransactionHeaderVo> columnNameList,
			List<List> dataList, MeasureInfo[] measurePrefs,
			Map<String, Map<String, MeasureInfo>> measureAndSpendColumnMap)
			throws NumberFormatException, Exception {		
		ZResultSet rs = null;
		String theAction = transactionForm.getTheAction();
		TransactionAttributes tranAttr=new TransactionAttributes();
		boolean includeConstraints = Boolean.valueOf(
				transactionForm.getIncludeConstraints().trim()).booleanValue();
		if (ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(zs.getUser()))
			transactionForm.setExportTo_CSV_OR_ExcelPermission(true);
		tranAttr.setSelectedDimension(transactionForm.getDimension());
		tranAttr.setSelectedDimMember(Integer.parseInt(transactionForm
				.getMember()));
		tranAttr.setLimit(ExpenseMapAppProperties.getMaxDisplayTransaction());
		tranAttr.setIncludeConstraints(includeConstraints);
		// The one-page placeholder stays on the form when no rows are fetched, in the
		// "seeTransactions" case.
		transactionForm.setPagination(new PageIteratorUtil(1, 1, 1));
		if (theAction != null && !theAction.trim().equalsIgnoreCase("seeTransactions")) {		
			int pageNo = 1;
			if (transactionForm.getPageNo() != null
					&& transactionForm.getPageNo().trim().length() > 0)
				pageNo = Integer.parseInt(transactionForm.getPageNo().trim());

			transactionForm.setPageNo("" + pageNo);
			int offset = 0;
			int limit = 0;
			PageIteratorUtil pageUtil = null;
			tranAttr.setOffset(offset);
			int resultSize = 0;
			// A missing, blank or zero transaction count becomes 0 and is written back as "0". The
			// count becomes the total that the page iterator splits into pages of the configured
			// size.
			if (transactionForm.getTxnCount() == null || transactionForm.getTxnCount().trim().length() == 0
					|| Integer.parseInt(transactionForm.getTxnCount().trim())==0) {
				resultSize = 0;
				transactionForm.setTxnCount(String.valueOf(resultSize));
			} else
				resultSize = Integer.parseInt(transactionForm.getTxnCount()	.trim());			
			tranAttr.setTxncnt(resultSize);
			pageUtil = new PageIteratorUtil(pageNo, ExpenseMapAppProperties.getMaxDisplayTransaction(),
					resultSize);
			transactionForm.setPagination(pageUtil);
			offset = pageUtil.getCurrentPageOffset();
			limit = pageUtil.getCurrentPageLimit();
			if (limit >= resultSize) limit = resultSize;		
			tranAttr.setOffset(offset);
			// The DAO takes a 1-based row offset (LIMIT offset - 1, limit), as the report page hands it: the page
			// iterator's offset, 1 on the first page; the plain offset set just above is overwritten here.
			tranAttr.setOffset(offset == 0 ? 1 : offset);
			// The finally block closes the result set even if building the row list throws.
			try {
				
				rs = TransactionLogic.getTransRS(zs,tranAttr);

				// Passes the configured display maximum as the row cap. With both number flags
				// false, only spend columns holding numeric text get measure formatting, and the
				// false export flag picks screen formatting over the spreadsheet format.
				updateTranactionList(
						dataList,
						columnNameList,
						rs,
						measurePrefs,
						ExpenseMapAppProperties.getMaxDisplayTransaction(),
						zs.getUser(),
						false,
						false,
						measureAndSpendColumnMap.get("SPEND_COLUMNMAP"),
						measureAndSpendColumnMap.get("MEASURE_COLUMNMAP"), tranAttr,false);
			} finally {				
				if (rs != null)
					rs.close();
			}
		}
		return tranAttr;
	}
	
    /**
     * Adds one header entry. The key after the first colon names the measure, for example
     * "t:MEASURE_COST" gives "MEASURE_COST"; a header without a colon throws
     * ArrayIndexOutOfBoundsException. The display text comes from columnMap under the full header
     * string.
     */
    private void updateColumnNameList(List<TransactionHeaderVo> columnNameList, String strColumnheader,
            String alignment, Map<String, MeasureInfo> measureColumnMap,
            Map<String, String> columnMap) {
        String colName = strColumnheader.split(":")[1];
        colName = formatMeasureColumnHeading(measureColumnMap, colName,
                columnMap.get(strColumnheader));
        TransactionHeaderVo headerVo = new TransactionHeaderVo();
        headerVo.setDbName(strColumnheader);
        headerVo.setDisplyName(colName);
        headerVo.setAlingmet(alignment);      
        columnNameList.add(headerVo);        
    }
    
	/**
	 * Adds the currency symbol only when the measure is known and its symbol is non-null,
	 * non-empty and not the literal text "null"; "Cost" with "$" becomes "Cost ( $ )". Otherwise
	 * the display name is returned unchanged.
	 */
	private static String formatMeasureColumnHeading(
			Map<String, MeasureInfo> measureColumnMap, String measureName,
			String dispName) {
		String strMeasureDisplayName;
		strMeasureDisplayName = dispName;
		if (measureColumnMap != null
				&& measureColumnMap.containsKey(measureName)) {
			MeasureInfo measurePrefs = measureColumnMap.get(measureName);
			if (measurePrefs.getCurrencySymbol() != null && !"null".equals(measurePrefs.getCurrencySymbol())
					&& measurePrefs.getCurrencySymbol().length()!=0)
				strMeasureDisplayName += " ( "
						+ measurePrefs.getCurrencySymbol() + " )";
		}
		return strMeasureDisplayName;
	}
	
	
	/**
	 * Reads at most maxRows rows. Each row's cells follow the iteration order of
	 * getReportColumnNames. Headers are added only while the first row is read, so an empty result
	 * leaves columnNameList empty. The metadata lookup uses index + 1 while the value reads use
	 * index.
	 */
	private void updateTranactionList(List<List> dataList,
			List<TransactionHeaderVo> columnNameList, ZResultSet rs,
			MeasureInfo[] measurePrefs, int maxRows, ACUser user,boolean currencyNumbers,
			boolean numericValues,Map<String, MeasureInfo> spendColumnMap,
			Map<String, MeasureInfo> measureColumnMap,TransactionAttributes tranAttr,
			boolean isExport) {		
		int rowIndex = 0;  	
        Set<String> columnNames=tranAttr.getReportColumnNames();  
       	while (rs.next() && rowIndex < maxRows) {            
    		rowIndex++;
    		List<Object> rowList = new ArrayList<Object>();
            int index = 0;
            for (String strColumnheader : columnNames) {
                Object oval = null;
                try {
                    // Values of Double columns are read as text so the numeric checks below see
                    // the database string. If the class lookup fails, the value is read as a plain
                    // object.
                    if (Double.class.isAssignableFrom(Class.forName(
                            rs.getResultSetMetaData().getColumnClassName(index + 1)))) {
                        oval = rs.getString(index);
                    } else {
                        oval = rs.getObject(index);
                    }
                } catch (Exception e) {
                    oval = rs.getObject(index);
                }
                String colName = strColumnheader.split(":")[1];
                // Alignment is decided from the first row's values only: any non-String value,
                // including null, gives a right-aligned column.
                if (rowIndex == 1) {
                    if (!(oval instanceof String)) {
                        updateColumnNameList(columnNameList, strColumnheader, "right", 
                                measureColumnMap, tranAttr.getColumnsToDisplay());
                    } else {
                        updateColumnNameList(columnNameList, strColumnheader, "", 
                                measureColumnMap, tranAttr.getColumnsToDisplay());
                    }
                }
                // Unless currencyNumbers is set, a cell takes the plain path unless its column is
                // a spend measure and its text is numeric. When currencyNumbers is set, every cell
                // is formatted as spend.
                if (!currencyNumbers && !(spendColumnMap.containsKey(colName) 
                        && TransactionsUtil.isNumeric(String.valueOf(oval)))) {
                    if (numericValues && TransactionsUtil.isNumeric(String.valueOf(oval))) {
                        String sval=(String)oval;
                        // The cast truncates toward zero, so "12.7" is written as "12" and "-3.9"
                        // as "-3".
                        long val=(long)Double.parseDouble(sval);                       
                        rowList.add("\""+String.valueOf(val)+"\"");                      
                    } else if (oval instanceof Date) {
                        // Dates use the user's own pattern; null values become an empty quoted
                        // cell.
                        DateFormat formatter = new SimpleDateFormat(user.getDateFormat());
                        String dval=formatter.format(oval);
                        rowList.add("\""+dval+"\"");
                    } else {
                    	if(oval==null)
                    		oval="";
                    	rowList.add("\""+oval+"\"");                              
                    }
                } else {
                    double val = Util.toDouble(oval);
                    String formattedValue = formatSpend(measureColumnMap, colName, val, user,isExport);
                    rowList.add("\""+formattedValue+"\"");                   
                }
                index++;
            }
            dataList.add(rowList);
        }  
    }

	/**
	 * Keys every measure as "MEASURE_" plus its upper-cased name, so "cost" becomes
	 * "MEASURE_COST", matching the column-name part of the headers. Only non-calculated SPEND
	 * measures also go into the spend map. Names that match after upper-casing keep the later
	 * entry.
	 */
	private Map<String, Map<String, MeasureInfo>> getMeasureAndSpendColumnMap(
			MeasureInfo[] measurePrefs) {
		Map<String, Map<String, MeasureInfo>> measureAndSpendColumnMap=new HashMap<String, Map<String, MeasureInfo>>();
		Map<String, MeasureInfo> measureColumnMap = new HashMap<String, MeasureInfo>();
		Map<String, MeasureInfo> spendColumnMap = new HashMap<String, MeasureInfo>();
		for (MeasureInfo measurePref : measurePrefs) {
			measureColumnMap.put("MEASURE_"+measurePref.getName().toUpperCase(), measurePref);
			if (measurePref.getType().equals("SPEND")
					&& ! measurePref.isCalculatedMeasure()) {
				spendColumnMap.put("MEASURE_"+measurePref.getName().toUpperCase(), measurePref);				
			}
		}
		measureAndSpendColumnMap.put("MEASURE_COLUMNMAP", measureColumnMap);
		measureAndSpendColumnMap.put("SPEND_COLUMNMAP", spendColumnMap);
		return measureAndSpendColumnMap;
	}

	
	/**
	 * Formats with the measure's preferences, using the user's export number format when isExport
	 * is set and the regular number format otherwise. It falls back to plain dollar formatting
	 * when the measure is not in the map or the formatter returned null.
	 */
	private static String formatSpend(
			Map<String, MeasureInfo> measureColumnMap, String measureName,
			double mesaureValue, ACUser user,boolean isExport) {
		String formattedValue = null;
		if (measureColumnMap != null
				&& measureColumnMap.containsKey(measureName)) {
			MeasureInfo measurePrefs = measureColumnMap.get(measureName);
			if(isExport)
				formattedValue=FormatUtil.formatMeasureValueForExcelExport(measurePrefs, mesaureValue,
					user.getExportNumberFormat());
			else
			formattedValue = FormatUtil.formatMeasure(measurePrefs, mesaureValue,
					user.getNumberFormat());
		}
		if (null == formattedValue) {
			formattedValue = FormatUtil.formatDollars(mesaureValue);
		}
		return formattedValue;
	}

	/**
	 * Builds the rollup request: currency conversion factor, locale, dimension names, the selected
	 * member as the root at its own level, the dimension's level count, one "full_nm" detail
	 * column and every measure with currency conversion info. The OLAP rollup result is wrapped in
	 * a ViewerTreeNode with the user's measure preferences.
	 */
	private static ViewerTreeNode getNodeRollup(ViewerCube viewerCube,
			TransactionAttributes transAttr, Cube objCube,
			MeasureInfo[] measurePrefs, DimensionMeta dimMeta,
			Dimension cubeDim, DimensionNode node) throws CubeException {
		TreeNodeAttributes attr = new TreeNodeAttributes();
		ZSession zs = viewerCube.getZSession();
		ACUser user = zs.getUser();
		attr.setVirtualCurrencyConversionFactor(zs
				.getVirtualCurrencyConversionFactor());
		attr.setLocale(user.getLocale());
		attr.setDimensionName(dimMeta.getName());
		String dimensionDisplayName = CustomLocalizationFactory.getInstance(
				user.getLocale()).getDimensionDisplayName(dimMeta);
		// Uses the localized dimension name when the localization factory has one, otherwise the
		// internal name.
		attr.setDimensionDisplayName(dimensionDisplayName != null ? dimensionDisplayName
				: dimMeta.getName());
		attr.setRootNodeId(transAttr.getSelectedDimMember());
		attr.setRootLevel(node.getLevel());
		attr.setUsername(user.getName());
		attr.setTotalDimensionLevels(cubeDim.getLevels());
		DetailColumn column = new DetailColumn();
		column.setName("full_nm");
		column.setDisplayName("full_nm");
		column.setDataType(String.valueOf(java.sql.Types.INTEGER));
		attr.addAttribute(column);
		attr.addAttributeToPopulate(column);
		for (Measure measure : CubemUtil.getMeasuresWithCurrencyConverionInfo(
				objCube, zs.getCubeMeta())) {
			attr.addMeasure(measure);
		}
		FilterService filterService = FilterService.getInstance();
		// Both branches differ only in the final argument, which equals isIncludeConstraints(). It
		// chooses whether the leaf constraint clause applies the constraints, with the session
		// filter added as the viewer cube reports.
		if (transAttr.isIncludeConstraints()) {
			attr
					.setFilterSqlWhereClause(filterService
							.getLeafConstraintClause(objCube, zs, viewerCube
									.isSessionFilterIncluded(), true));
		} else {
			attr.setFilterSqlWhereClause(filterService.getLeafConstraintClause(
					objCube, zs, viewerCube.isSessionFilterIncluded(), false));
		}
		ViewerTreeNode vTreeNode = new ViewerTreeNode(CubeServiceProvider
				.getOlapService().getDimensionNodeRollup(cubeDim, attr),
				objCube.getName(), measurePrefs, 0, 0);
		return vTreeNode;
	}

}
