/*
 * Extends the cube CSV export with a transaction listing: title, cube summary, member context, a
 * row-count line, then column headings and one row per transaction. The summary is the full
 * breadcrumb with filter lines when the attributes ask for constraints, otherwise only the heading
 * and top totals. The transaction attributes given to the constructor drive the title, the row
 * count, the query and the columns.
 */
package com.melnenix.viewer.core.formatter;

import com.melnenix.service.cube.exception.CubeException;
import com.melnenix.viewer.core.ViewerCube;
import com.melnenix.viewer.transaction.data.TransactionAttributes;
import com.melnenix.viewer.transaction.data.ZResultSet;
import com.melnenix.viewer.transaction.logic.TransactionLogic;
import com.melnenix.viewer.transaction.util.TransactionsUtil;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.view2.ZSession;

import java.io.PrintWriter;

public class CSVTransactionFormatter extends CSVFormatter {

	private TransactionAttributes transAttr = null;

	public CSVTransactionFormatter(TransactionAttributes attr) {
		transAttr = attr;
	}

	@Override
	public void format(ViewerCube viewerCube, String dimension, PrintWriter out)
	throws CubeException {

		ZSession zs = viewerCube.getZSession();
		ZResultSet zRs = null;


		formatHeader(zs, out);

		// The else branch adds its own blank lines around the rows, matching the line breaks
		// formatBreadCrumb writes around the same rows.
		if(transAttr.isIncludeConstraints()){
			formatBreadCrumb(viewerCube, out);
		} else {
			out.println();
			renderTopMeasureHeadingCSV(viewerCube, out);
			renderTopMeasureTotalCSV(viewerCube, out);
			out.println();
		}

		formatMemberContext(viewerCube, zs, out);

		formatNumTxnRows(out, zs);

		// load the transaction details and write the column headings and rows
		try {
			// The result set is fetched before any column heading is written, so a failed query
			// leaves no heading row.
			zRs = getTransData(zs);
			formatColumnHeading(out, zs);
			formatDataView(zRs, out, zs);

			// Cube cleanup runs only after all rows are written, while the result set is closed
			// whether or not writing succeeds.
			viewerCube.cleanup();
		} finally{
			if (zRs != null) {
				zRs.close();
			}
		}

	}

	private void formatNumTxnRows(PrintWriter pout, ZSession zs){
		// Example: with 250 transactions and a limit of -1 the shown count is 250; with a limit of
		// 100 it is 100.
		pout.println();

		// a limit of -1 means all transactions
		TransactionsUtil.showNumTxnRowsForExport(
				pout,
				transAttr.getTxncnt(),
				transAttr.getLimit().intValue() == -1 ? transAttr.getTxncnt() : transAttr.getLimit().intValue(),
						zs.getUser().getLocale(),
						zs.getUser().getExportNumberFormat(),
						true,
						transAttr.getCurrentPageNo(),
						transAttr.getOffset(),
						transAttr.getExportOption()
		);
		pout.println();
		pout.println();
	}

	/**
	 * Writes the report title line.
	 */
	private void formatHeader(ZSession zs, PrintWriter pout){
		// Four blank lines precede the title, which is quoted as a single field.
		pout.println();
		pout.println();
		pout.println();
		pout.println();

        EmResourceBundle bundle = null;
        bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle",
				zs.getUser().getLocale()
		);

		// <product>: Transactions Report for: <selected dimension>
		pout.println("\"" +
				bundle.getValue("ui.melnenix")+ ": " +
				bundle.getValue("ui.label.Transactions.Report.for") + ": " +
				transAttr.getSelectedDimDisplayName() + "\"");

		pout.println();
	}



	/**
	 * Writes the member context line:
	 * Transactions for <selected dest org1> and <selected dest org2>
	 */
	private void formatMemberContext(ViewerCube viewerCube, ZSession zs, PrintWriter pout){
		EmResourceBundle bundle = EmLocalizationManager.getBundle(
				"ExpensemapMessagesBundle", zs.getUser().getLocale());

		pout.println();
		TransactionsUtil.buildMemberContext(
				pout,
				viewerCube,
				transAttr,
				bundle.getValue("ui.label.Transactions.for"),
				true,
				true);
		pout.println();
	}

	private ZResultSet getTransData(ZSession zs){
		ZResultSet zRs = null;
		zRs = TransactionLogic.getTransRS(zs, transAttr);
		return zRs;
	}

	private void formatColumnHeading(PrintWriter pout, ZSession zs){
		TransactionsUtil transUtil = new TransactionsUtil();
		transUtil.showCsvColumnHeading(pout, transAttr, zs);
	}

	private void formatDataView(ZResultSet zRS, PrintWriter pout, ZSession zs){
		TransactionsUtil transUtil = new TransactionsUtil();
		transUtil.showCsvData(zRS, pout, transAttr, zs);
	}
}
