/*
 * Streams the transactions behind a selected dimension member out of the session's cube, either as
 * a CSV or Excel download or as a printable page, depending on the fileType request parameter.
 * executeAction checks the export permission once: the CSV and XLS paths need it, and without it
 * they save a global error and return "showAuthorization". PRINT does not consult the permission.
 * Each path builds a ViewerCube from the session, fills a TransactionAttributes with dimension,
 * member, offset and limit, and hands it to a formatter that writes straight to the response. IO
 * and cube failures are logged and rethrown as EmSystemException.
 */
package com.melnenix.viewer.transaction.controllers.actions;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.util.ServletRequestUtil;
import com.melnenix.viewer.controllers.SABaseAction;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.core.formatter.CSVTransactionFormatter;
import com.melnenix.viewer.core.formatter.ExcelTransactionFormatter;
import com.melnenix.viewer.core.formatter.IFormatter;
import com.melnenix.viewer.core.formatter.PrintTransactionFormatter;
import com.melnenix.viewer.i18n.CustomLocalizationFactory;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.forms.TransactionReportForm;
import com.melnenix.viewer.util.PaginationUtil;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.util.ExpenseMapAppProperties;
import com.dorsavik.expensemap.view.TableViewUtil;
import com.dorsavik.expensemap.view2.ZSession;
import com.dorsavik.expensemap.web.ClickTrace;
import com.dorsavik.util.EncodeUtil;
import com.dorsavik.util.WebUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The Class ExportTransactionsAction.
 *
 */
public class ExportTransactionsAction extends SABaseAction {
    private static final ClassLogger logger = ClassLogger.getInstance(ExportTransactionsAction.class);
    
    protected String executeAction(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        final ZSession zs = getZSession(request);
        
        // Computed before fileType is read, so it is evaluated even for PRINT, which ignores it.
        boolean hasPermision = ExpensemapACLUtil.hasExportTo_CSV_OR_ExcelPermission(zs.getUser()); 
        ActionMessages errors = new ActionMessages();
        
        try {
            // Compared case-insensitively, so "csv" and "CSV" both match. A missing or
            // unrecognised value matches no branch and reaches the final return with nothing
            // written to the response.
            final String exportType = request.getParameter("fileType");        
            
            if ("CSV".equalsIgnoreCase(exportType)) {
                    if (!hasPermision) {
                        // The second argument fills the message's placeholder with the format
                        // name; the XLS branch passes "Excel" instead.
                        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.error.export.authorization.10001", "Csv"));
                        super.saveErrors(request, errors);
                        return "showAuthorization";
                    }
                
                    // export transactions as comma separated values
                    exportTransactionsAsCSV(request, response, (TransactionReportForm) form);
                    // The CSV body has already been written to the response here, so no forward
                    // name is returned.
                    return null;
                
            } else if ("PRINT".equalsIgnoreCase(exportType)) {
                // print transaction report
                printTransaction(request, response, (TransactionReportForm) form);
                return null;
            } else if ("XLS".equalsIgnoreCase(exportType)) {
                    if (hasPermision) {
                        // export transactions as excel
                        exportTransactionsAsExcel(request, response, (TransactionReportForm) form);
                        return null;
                    }  else {
                        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("errkey.error.export.authorization.10001", "Excel"));
                        super.saveErrors(request, errors);
                        return "showAuthorization";
                    }
            }
            
            // Reached only when fileType is absent or not one of the three values.
            return null;
        } catch (Exception e) {
            // Any failure from the three paths, including NumberFormatException from parameter
            // parsing, gets printHeader set to TRUE before it propagates.
            // GetTransactionReportPageAction sets the same attribute to FALSE in its own handler.
            request.setAttribute("printHeader", Boolean.TRUE);
            throw e;
        }
    }
    
    /**
     * Export to comma-separated values.
     *
     * @param request
     *            the request
     * @param response
     *            the response
     * @param tForm
     *            the TransactionReportForm
     */
    private void exportTransactionsAsCSV(final HttpServletRequest request, final HttpServletResponse response, final TransactionReportForm tForm) {
        final ZSession zs = getZSession(request);
        
        try {
            
            final String fileName = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request.getParameter("fileName"))) + ".csv";
            // Saved on the session's user before the ViewerCube is built from that same session.
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            
            // setResponse resets the response, so it must run before getOutputStream and before
            // any byte is written.
            setResponse(request, response, fileName, "application/octetstream;");
            ClickTrace.doTrace("TRANSACTION_EXPORT_EVENT", request, zs);
            ViewerCube cube = new ViewerCube(zs);
            
            //Populate TransactionAttributesBean
            final TransactionAttributes transAttr = populateTransactionAttribute(request, zs);
            final IFormatter CsvTransFormatter = new CSVTransactionFormatter(transAttr);
            
            //Write the UTF-8 byte order mark, then the csv content through a UTF-8 writer
            final OutputStream os = response.getOutputStream();
            os.write(0xef);
            os.write(0xbb);
            os.write(0xbf);
            // The writer wraps the same stream after the three mark bytes, so the mark always
            // comes first in the file.
            final PrintWriter out = new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
            CsvTransFormatter.format(cube, request.getParameter("dimension"), out);
            // PrintWriter buffers its output and is not closed here; without this flush the CSV
            // text could stay unwritten.
            out.flush();
            
        } catch (IOException ex) {
            // The method declares no checked exceptions, so EmSystemException must be unchecked;
            // the IO cause is kept on it.
            final EmSystemException err = new EmSystemException("errkey.transaction.page.exception.10001", ex.getMessage(), ex);
            logger.error("CsvTransaction", "IO Exception while exporting to  CsvTransaction" + err.getMessage(), err);
            throw err;
        } catch (CubeException e) {
            // Reuses the cube exception's own i18n key rather than the generic transaction-page
            // key used for IO errors.
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("CsvTransaction", "Cube Exception while viewing dimension view" + err.getMessage(), err);
            throw err;
            
        }
        
    }
    
    /**
     * Exporting the File as Excel
     *
     * @param request
     * @param response
     * @param tForm
     */
    private void exportTransactionsAsExcel(final HttpServletRequest request, final HttpServletResponse response, final TransactionReportForm tForm) {
        try {
            // Takes the ZSession straight from the HTTP session attribute "ZSession", while the
            // CSV and print paths call getZSession.
            final ZSession zs = (ZSession) request.getSession().getAttribute("ZSession");
            zs.getUser().setExportNumberFormat(request.getParameter("numberFormat"));
            
            final String fileName = EncodeUtil.specialcharToUnderscore(TableViewUtil.decode(request.getParameter("fileName"))) + ".xls";
            
            setResponse(request, response, fileName, "application/vnd.ms-excel;");
            ViewerCube cube = new ViewerCube(zs);
            
            final TransactionAttributes transAttr = populateTransactionAttribute(request, zs);
            final IFormatter excelTransactionFormatter = new ExcelTransactionFormatter(transAttr);
            // Unlike CSV, no byte order mark is written. The response writer takes its encoding
            // from the charset that setResponse put in the content type.
            excelTransactionFormatter.format(cube, request.getParameter("dimension"), response.getWriter());
        } catch (IOException ex) {
            final EmSystemException err = new EmSystemException("errkey.transaction.page.exception.10001", ex.getMessage(), ex);
            logger.error("exportTransactionsAsExcel", "IO Exception while exporting to exportTransaction" + err.getMessage(), err);
            throw err;
        } catch (CubeException e) {
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("exportTransactionsAsExcel", "Cube Exception while viewing dimension view" + err.getMessage(), err);
            throw err;
        }
        
    }
    
    /**
     * Sets the response.
     *
     * @param request
     *            the request
     * @param response
     *            the response
     * @param fileName
     *            the file name
     * @param contentHeader
     *            the content type prefix
     * @throws UnsupportedEncodingException
     *             the unsupported encoding exception
     */
    private void setResponse(final HttpServletRequest request, final HttpServletResponse response, final String fileName, String contentHeader) throws UnsupportedEncodingException {
        
        String encoding = WebUtil.getEncoding();
        // Falls back to UTF-8 when WebUtil gives no encoding. For example, a null encoding with
        // the Excel prefix yields "application/vnd.ms-excel;charset=UTF-8".
        String charSet = "charset=" + (null == encoding ? "UTF-8" : encoding);
        // Clears any buffered body, status and headers so that only the headers set below go out.
        // The servlet API throws IllegalStateException if the response is already committed.
        response.reset();
        response.setContentType(contentHeader + charSet);
        
        // The same URL-encoded name is sent as both filename and the UTF-8 filename* form.
        // URLEncoder turns spaces into '+', which are then deleted, so "Q1 report.csv" becomes
        // "Q1report.csv".
        response.setHeader("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "") + "; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", ""));
        WebUtil.addNoCache(response);
    }
    
    /**
     * Populate TransactionAttributes based on the passed parameter.
     *
     * @param request
     *            the request
     * @param zs
     *            the ZSession
     * @return the TransactionAttributes
     */
    private TransactionAttributes populateTransactionAttribute(final HttpServletRequest request, final ZSession zs) {
        int txncnt = ServletRequestUtil.getRequiredIntParameter(request, "transactionCount");
        // Integer.parseInt throws NumberFormatException when the parameter is missing or not a
        // number. The export methods do not catch that, so it reaches executeAction's handler.
        int noOfRowsToExport = Integer.parseInt(request.getParameter("noOfRowsToExport"));
        DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(request.getParameter("dimension"));
        TransactionAttributes transAttr = new TransactionAttributes();
        
        // Records the raw option before the -2 branch replaces the local value with the page size.
        transAttr.setExportOption(noOfRowsToExport);
        
        //setting offset; -2 exports only the current page
        if (noOfRowsToExport == -2) {
            // With -2 the limit becomes one display page, and the offset is that page's first
            // index as computed by PaginationUtil from the page number, page size and total count.
            noOfRowsToExport = ExpenseMapAppProperties.getMaxDisplayTransaction();
            final PaginationUtil pUtil = new PaginationUtil(Integer.parseInt(request.getParameter("pageNo")), ExpenseMapAppProperties.getMaxDisplayTransaction(), txncnt);
            transAttr.setOffset(pUtil.getCurrentPageBeginIndex());
        } else {
            // For any other option the export starts at offset 1 and the requested row count is
            // used unchanged as the limit.
            transAttr.setOffset(1);
        }
        // pageNo is parsed for every option, not only -2, so it must be a valid integer even for
        // full exports.
        transAttr.setCurrentPageNo(Integer.parseInt(request.getParameter("pageNo")));
        
        transAttr.setSelectedDimension(request.getParameter("dimension"));
        // selectedNodeId must parse as an integer, or NumberFormatException propagates.
        transAttr.setSelectedDimMember(Integer.parseInt(request.getParameter("selectedNodeId")));
        // The dimension's display name is localised for the user's locale. dimMeta is looked up by
        // the same dimension parameter that is set just above.
        transAttr.setSelectedDimDisplayName(CustomLocalizationFactory.getInstance(zs.getUser().getLocale()).getDimensionDisplayName(dimMeta));
        transAttr.setLimit(noOfRowsToExport);
        transAttr.setTxncnt(txncnt);
        // Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
        // gives false.
        transAttr.setIncludeConstraints(Boolean.parseBoolean(request.getParameter("includeConstraints")));
        return transAttr;
    }
    
    /**
     * Print the transaction detail based on zoomed dimension
     *
     * @param request
     * @param response
     * @param tForm
     */
    private void printTransaction(final HttpServletRequest request, final HttpServletResponse response, final TransactionReportForm tForm) {
        final ZSession zs = getZSession(request);
        ClickTrace.doTrace("TRANSACTION_PRINT_EVENT", request, zs);
        ViewerCube cube = new ViewerCube(zs);
        // Read outside the try, so a failure here is not wrapped in EmSystemException. The count
        // is read again from the request when transactionCount is set below.
        int txncnt = ServletRequestUtil.getRequiredIntParameter(request, "transactionCount");
        try {
            //Populating TransactionAttributes required for transaction query
            DimensionMeta dimMeta = zs.getCubeMeta().getDimensionByName(tForm.getDimension());
            TransactionAttributes transAttr = new TransactionAttributes();
            transAttr.setSelectedDimension(tForm.getDimension());
            transAttr.setSelectedDimDisplayName(CustomLocalizationFactory.getInstance(zs.getUser().getLocale()).getDimensionDisplayName(dimMeta));
            transAttr.setSelectedDimMember(tForm.getSelectedNodeId());
            final PaginationUtil pUtil = new PaginationUtil(tForm.getPageNo(), ExpenseMapAppProperties.getMaxDisplayTransaction(), txncnt);
            // Print always covers exactly one display page, the same window an export with option
            // -2 selects.
            transAttr.setLimit(ExpenseMapAppProperties.getMaxDisplayTransaction());
            transAttr.setOffset(pUtil.getCurrentPageBeginIndex());
            transAttr.setTxncnt(ServletRequestUtil.getRequiredIntParameter(request, "transactionCount"));
            transAttr.setIncludeConstraints(tForm.isIncludeConstraints());
            final IFormatter printFormatter = new PrintTransactionFormatter(transAttr);
            // No setResponse call precedes this, so the response is not reset and gets no download
            // headers; the formatter writes into the normal page response.
            printFormatter.format(cube, tForm.getDimension(), response.getWriter());
        } catch (IOException ex) {
            final EmSystemException err = new EmSystemException("errkey.transaction.page.exception.10001", ex.getMessage(), ex);
            logger.error("printTransaction", "IO Exception while exporting to printTransaction" + err.getMessage(), err);
            throw err;
        } catch (CubeException e) {
            EmSystemException err = new EmSystemException(e.getIl8nKey(), e.getMessage(), e);
            logger.error("printTransaction", "Cube Exception while viewing dimension view" + err.getMessage(), err);
            throw err;
        }
        
    }
}
