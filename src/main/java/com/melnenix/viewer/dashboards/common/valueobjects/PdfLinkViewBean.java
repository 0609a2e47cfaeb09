package com.melnenix.viewer.dashboards.common.valueobjects;

/**
 * The owner, file name and reporting engine id of one saved dashboard PDF; together they give
 * the file's path on disk (directory/userId/fileName_eriId.pdf).
 */
public class PdfLinkViewBean {

	private String userId;
	/**
	 * userName has a setter but no getter, so it takes no part in building the file path from the
	 * other three fields.
	 */
	private String userName;
	private String fileName;
	private String eriId;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getEriId() {
		return eriId;
	}
	public void setEriId(String eriId) {
		this.eriId = eriId;
	}

}
