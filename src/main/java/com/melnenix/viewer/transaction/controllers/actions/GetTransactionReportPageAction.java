package com.melnenix.viewer.transaction.controllers.actions;

import com.melnenix.util.ServletRequestUtil;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.transaction.forms.TransactionReportForm;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.modal.TransactionHeaderVo;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.melnenix.viewer.util.PaginationUtil;
import com.ibm.icu.text.DecimalFormat;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.FormatUtil;
import com.dorsavik.expensemap.view.MeasureInfo;
import com.dorsavik.expensemap.view.PreferenceUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.Util;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The Class GetTransactionReportPageAction.
 *
 */
public class GetTransactionReportPageAction extends SABaseAction {

    protected String executeAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        ZResultSet rs = null;
        
        try {
            // transaction cannot be seen with out permission
            final ZSession zs = getZSession(request);
            
            final ACUser user = zs.getUser();            
            if (!ExpensemapACLUtil.hasTransaction_Column_LevelPermission(zs.getUser())) {
                request.setAttribute("transactionColumnLevelPermissionNotExist", Boolean.TRUE);
                request.setAttribute("printHeader", Boolean.TRUE);
                return "fail";
            }
            
            final TransactionReportForm tForm = (TransactionReportForm) form;
            final TransactionAttributes tAttr = new TransactionAttributes();
            tAttr.setSelectedDimension(tForm.getDimension());
            tAttr.setSelectedDimMember(tForm.getSelectedNodeId());
            int txnCountValue = ServletRequestUtil.getRequiredIntParameter(request, "transactionCount");
            final int pageSize = ExpenseMapAppProperties.getMaxDisplayTransaction();
            tAttr.setIncludeConstraints(tForm.isIncludeConstraints());
            
            final PaginationUtil pUtil = new PaginationUtil(tForm.getPageNo(), pageSize, txnCountValue);
            tAttr.setOffset(pUtil.getCurrentPageBeginIndex());
            tAttr.setLimit(pageSize);
            
            final MeasureInfo measurePrefs[] = PreferenceUtil.getAllMeasureInfoPreferences(user, zs.getCubeMeta().getDimensionByName(tForm.getDimension()), true, false, false, zs.getVirtualCurrencySymbol());
            
            final Map<String, Map<String, MeasureInfo>> measureAndSpendColumnMap = getMeasureAndSpendColumnMap(measurePrefs);
            
            final List<List<?>> dataList = new ArrayList<List<?>>();
            final List<TransactionHeaderVo> columnNameList = new ArrayList<TransactionHeaderVo>();
            rs = TransactionLogic.getTransRS(zs, tAttr);
            updateTranactionList(dataList, columnNameList, rs, measurePrefs, user.getDateFormat(), user.getNumberFormat(), user.getExportNumberFormat(), false, false, measureAndSpendColumnMap.get("SPEND_COLUMNMAP"), measureAndSpendColumnMap.get("MEASURE_COLUMNMAP"), tAttr, false);
            
            //MsgFormat for pagination text
            final MessageFormat formatter = new MessageFormat("");
            formatter.setLocale(zs.getUser().getLocale());
            EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", user.getLocale());
            
            final DecimalFormat formNum = FormatUtil.getDecimalFormat(user.getNumberFormat());
            String transPageContextText = null;
            if (txnCountValue <= ExpenseMapAppProperties.getMaxDisplayTransaction()) {
                final Object messageArguments[] = { FormatUtil.formatCount(formNum, pUtil.getCurrentPageEndIndex()), FormatUtil.formatCount(formNum, txnCountValue) };
                formatter.applyPattern(bundle.getValue("ui.label.pagination.text1"));
                transPageContextText = formatter.format(messageArguments);
            } else {
                final Object messageArguments[] = { FormatUtil.formatCount(formNum, pUtil.getCurrentPageBeginIndex()), FormatUtil.formatCount(formNum, pUtil.getCurrentPageEndIndex()), FormatUtil.formatCount(formNum, txnCountValue) };
                formatter.applyPattern(bundle.getValue("ui.label.pagination.text"));
                transPageContextText = formatter.format(messageArguments);
            }
            
            request.setAttribute("transactionPaginationText", transPageContextText);
            request.setAttribute("pagination", pUtil);
            
            request.setAttribute("columnNames", columnNameList.toString());
            request.setAttribute("transactionData", dataList.toString());
            
            return "success";
        } catch (Exception e) {
            request.setAttribute("printHeader", Boolean.FALSE);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
        
    }
    
    /**
     * Update tranaction content into a list
     *
     * @param dataList     the data list
     * @param columnNameList the column name list
     * @param rs the result set
     * @param measurePrefs the measure prefs
     * @param dateFormat the date format
     * @param numberFormat the number format
     * @param exportNumberFormat the export number format
     * @param currencyNumbers the currency numbers
     * @param numericValues the numeric values
     * @param spendColumnMap the spend column map
     * @param measureColumnMap the measure column map
     * @param tranAttr the TransactionAttributes
     * @param isExport the is export
     */
    private void updateTranactionList(final List<List<?>> dataList, final List<TransactionHeaderVo> columnNameList, final ZResultSet rs, final MeasureInfo[] measurePrefs, final String dateFormat, final String numberFormat, final String exportNumberFormat, final boolean currencyNumbers, final boolean numericValues, final Map<String, MeasureInfo> spendColumnMap, final Map<String, MeasureInfo> measureColumnMap, final TransactionAttributes tranAttr, final boolean isExport) {
        Set<String> columnNames = tranAttr.getReportColumnNames();
        int rowIndex = 0;
        while (rs.next()) {
            rowIndex++;
            final List<Object> rowList = new ArrayList<Object>();
            int index = 0;
            for (final String strColumnheader : columnNames) {
                
                Object oval = null;
                try {
                    if (Double.class.isAssignableFrom(Class.forName(rs.getResultSetMetaData().getColumnClassName(index + 1)))) {
                        
                        oval = rs.getString(index);
                    } else {
                        oval = rs.getObject(index);
                    }
                } catch (Exception e) {
                    oval = rs.getObject(index);
                }
                
                String colName = strColumnheader.split(":")[1];
                if (rowIndex == 1) {
                    if (!(oval instanceof String)) {
                        updateColumnNameList(columnNameList, strColumnheader, "right", measureColumnMap, tranAttr.getColumnsToDisplay());
                    } else {
                        updateColumnNameList(columnNameList, strColumnheader, "", measureColumnMap, tranAttr.getColumnsToDisplay());
                        
                    }
                }
                
                if (!currencyNumbers && (!spendColumnMap.containsKey(colName.toUpperCase()) || !TransactionsUtil.isNumeric(String.valueOf(oval)))) {
                    if (numericValues && (TransactionsUtil.isNumeric(String.valueOf(oval)))) {
                        String sval = (String) oval;
                        DecimalFormat df = null;
                        if (isExport) {
                            df = FormatUtil.getDecimalFormat(exportNumberFormat);
                        } else {
                            df = FormatUtil.getDecimalFormat(numberFormat);
                        }
                        rowList.add("\"" + df.format(sval) + "\"");
                    } else if (oval instanceof Date) {
                        DateFormat formatter = new SimpleDateFormat(dateFormat);
                        String dval = formatter.format(oval);
                        rowList.add("\"" + dval + "\"");
                    } else {
                        //Null values are shown as empty strings
                        if (oval == null) {
                            oval = "";
                        }
                        
                        rowList.add("\"" + EncodeUtil.encodeHTMLSensitiveChar(escapeQuotes(String.valueOf(oval))) + "\"");
                    }
                } else {
                    final double val = Util.toDouble(oval);
                    final String formattedValue = formatSpend(measureColumnMap, colName, val, numberFormat, exportNumberFormat, isExport);
                    rowList.add("\"" + formattedValue + "\"");
                }
                index++;
            }
            dataList.add(rowList);
            
        }
        
    }
    
    /**
     * Construct measure and Spend maps based on user preference and return them in a map
     *
     * @param measurePrefs the measure prefs
     * @return the measure and spend column map
     */
    private Map<String, Map<String, MeasureInfo>> getMeasureAndSpendColumnMap(final MeasureInfo[] measurePrefs) {
        final Map<String, Map<String, MeasureInfo>> measureAndSpendColumnMap = new HashMap<String, Map<String, MeasureInfo>>(2);
        final Map<String, MeasureInfo> measureColumnMap = new HashMap<String, MeasureInfo>();
        final Map<String, MeasureInfo> spendColumnMap = new HashMap<String, MeasureInfo>();
        for (int i = 0; i < measurePrefs.length; i++) {
            measureColumnMap.put("MEASURE_" + (measurePrefs[i].getName()).toUpperCase(), measurePrefs[i]);
            if (measurePrefs[i].getType().equals("SPEND") && !measurePrefs[i].isCalculatedMeasure()) {
                spendColumnMap.put("MEASURE_" + (measurePrefs[i].getName()).toUpperCase(), measurePrefs[i]);
            }
        }
        measureAndSpendColumnMap.put("MEASURE_COLUMNMAP", measureColumnMap);
        measureAndSpendColumnMap.put("SPEND_COLUMNMAP", spendColumnMap);
        return measureAndSpendColumnMap;
    }
    
    /**
     * Update column name list with alignment and column header
     *
     * @param columnNameList the column name list
     * @param strColumnheader the str columnheader
     * @param alignment the alignment
     * @param measureColumnMap the measure column map
     * @param columnMap the column map
     */
    private void updateColumnNameList(final List<TransactionHeaderVo> columnNameList, final String strColumnheader, final String alignment, final Map<String, MeasureInfo> measureColumnMap, final Map<String, String> columnMap) {
        String colName = strColumnheader.split(":")[1];
        colName = formatMeasureColumnHeading(measureColumnMap, colName, columnMap.get(strColumnheader));
        final TransactionHeaderVo headerVo = new TransactionHeaderVo();
        headerVo.setDbName(strColumnheader);
        headerVo.setDisplyName(colName);
        headerVo.setAlingmet(alignment);
        columnNameList.add(headerVo);
        
    }
    
    /**
     * Format the measure column heading.
     *
     * @param measureColumnMap the measure column map
     * @param measureName the measure name
     * @param dispName the disp name
     * @return the string
     */
    private static String formatMeasureColumnHeading(final Map<String, MeasureInfo> measureColumnMap, final String measureName, final String dispName) {
        String strMeasureDisplayName = dispName;
        if (measureColumnMap != null) {
            if (measureColumnMap.containsKey(measureName)) {
                MeasureInfo measurePrefs = measureColumnMap.get(measureName);
                if (measurePrefs.getCurrencySymbol() != null && !"null".equals(measurePrefs.getCurrencySymbol()) && measurePrefs.getCurrencySymbol().length() != 0) {
                    strMeasureDisplayName = strMeasureDisplayName + " ( " + measurePrefs.getCurrencySymbol() + " )";
                }
            }
        }
        return strMeasureDisplayName;
    }
    
    /**
     * Format spend value based on user preference.
     *
     * @param measureColumnMap the measure column map
     * @param measureName the measure name
     * @param mesaureValue the mesaure value
     * @param numberFormat the number format
     * @param exportNumberFormat the export number format
     * @param isExport the is export
     * @return the string
     */
    public static String formatSpend(final Map<String, MeasureInfo> measureColumnMap, final String measureName, final double mesaureValue, final String numberFormat, final String exportNumberFormat, final boolean isExport) {
        String formattedValue = null;
        if (measureColumnMap != null) {
            if (measureColumnMap.containsKey(measureName.toUpperCase())) {
                MeasureInfo measurePrefs = measureColumnMap.get(measureName.toUpperCase());
                if (isExport) {
                    formattedValue = FormatUtil.formatMeasureValueForExcelExport(measurePrefs, mesaureValue, exportNumberFormat);
                } else {
                    formattedValue = FormatUtil.formatMeasure(measurePrefs, mesaureValue, numberFormat);
                }
            }
        }
        if (null == formattedValue) {
            formattedValue = FormatUtil.formatDollars(mesaureValue);
        }
        return formattedValue;
    }
    
    /**
     * Replaces double quotes (") with "&quot;" and NUL characters with spaces.
     *
     * @param string the string
     * @return - return string with "&quot;"
     */
    private static String escapeQuotes(String string) {
        if (null == string || string.length() < 1) {
            return string;
        }
        string = string.replace('\u0000', ' ');
        StringBuilder res = new StringBuilder("");
        StringTokenizer tokenizer = new StringTokenizer(string, "\"", true);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.equals("\"")) {
                res.append("&quot;");
            } else {
                res.append(token);
            }
        }
        return res.toString();
    }
}
