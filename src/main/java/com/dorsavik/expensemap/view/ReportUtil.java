/*
 * Loads a stored static report by its request id through the static report home and either copies
 * its bytes to a stream or writer, or returns its output format.
 */
package com.dorsavik.expensemap.view;

import com.dorsavik.expensemap.framework.exception.ObjectNotFoundException;
import com.dorsavik.report.model.ModelUtil;
import com.dorsavik.report.model.StaticReport;
import com.dorsavik.util.Util;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Utility methods for working with reports and outputting reports.
 */

public class ReportUtil {

    /**
     * Read reportinfo from persistent storage and write to outputStream
     */
    public static void streamStaticReport(final OutputStream out, final String reportRequestID) throws Exception {
        StaticReport oReport = ModelUtil.getStaticReportHome().findByPrimaryKey(reportRequestID);
        byte[] report = oReport.getReportFile();
        // A report without file bytes is treated as an error rather than producing empty output.
        if (report == null) {
            throw new RuntimeException("Expected report to be in storage and it was not");
        }
        Util.transfer(report, out);
    }
    
    public static void streamStaticReport(final Writer out, final String reportRequestID) throws Exception {
        StaticReport oReport = ModelUtil.getStaticReportHome().findByPrimaryKey(reportRequestID);
        byte[] reportBytes = oReport.getReportFile();
        if (reportBytes == null) {
            throw new RuntimeException("Expected report to be in storage and it was not");
        }
        // The bytes are decoded with the platform default charset before being written as
        // characters.
        char[] reportChars = new String(reportBytes).toCharArray();
        Util.transfer(reportChars, out);
    }

    public static String getOutputFormat(final String reportID) throws ObjectNotFoundException {
        StaticReport rm = ModelUtil.getStaticReportHome().findByPrimaryKey(reportID);
        String outputFormat = rm.getOutputFormat();
        if (outputFormat == null || outputFormat.length() == 0) {
            // A null or empty stored format falls back to PDF.
            outputFormat = "PDF";
        }
        return outputFormat;
    }
}
