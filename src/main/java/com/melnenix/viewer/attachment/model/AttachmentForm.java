package com.melnenix.viewer.attachment.model;

import org.apache.struts.action.ActionForm;

/**
 * Form of the attachment page: the attachment (static report) asked for, whether it is to be
 * viewed ("view") or downloaded, and its name for the page.
 */
public class AttachmentForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * ViewAttachmentAction reads this, then replaces it with the reportid request attribute or
	 * parameter.
	 */
	private String reportid;
	/**
	 * Compared to "view" ignoring case; any other value means download.
	 */
	private String theAction;
	private String reportName;

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public String getTheAction() {
		return theAction;
	}

	public void setTheAction(String theAction) {
		this.theAction = theAction;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
