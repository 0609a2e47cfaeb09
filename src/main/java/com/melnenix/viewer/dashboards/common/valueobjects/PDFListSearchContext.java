package com.melnenix.viewer.dashboards.common.valueobjects;

import java.util.Date;

/**
 * Search criteria for the list of dashboard PDFs. Each criterion that is set narrows the search:
 * the PDF name matches as a substring, the dates compare on the day of creation.
 */
public class PDFListSearchContext {

	/**
	 * Like the dates, the name has only a getter, so it stays null unless filled from outside this
	 * class.
	 */
	private String pdfName;
	private Date fromDate;
	private Date toDate;

	public String getPdfName() {
		return pdfName;
	}
	public Date getFromDate() {
		return fromDate;
	}
	public Date getToDate() {
		return toDate;
	}

}
