/*
 * Lists the report output formats, each pairing a fixed plain label with a message key for looking
 * up a localized label. Both values are set once by the constructor and can only be read back
 * through the two getters.
 */
package com.dorsavik.report.model.impl;

/**
 * The output format enumeration for reports.
 *
 */
public enum ReportOutputFormat {

	FORMAT_DOCUMENT("Document", "ui.label.Document.name"), 
	FORMAT_PDF("PDF", "ui.label.Pdf.name"), 
	FORMAT_SPREADSHEET("SpreadSheet", "ui.label.SpreadSheet.name"), 
	FORMAT_PRESENTATION("Presentation", "ui.label.Presentation.name"), 
	FORMAT_HTML("HTML", "ui.label.Html.name"),
	FORMAT_XML("XML", "ui.label.Xml.name"), 
	FORMAT_TEXT("Text", "ui.label.Text.name"), 
	FORMAT_IMAGE("Image", "ui.label.Image.name"), 
	FORMAT_OTHER("Other", "ui.label.Other.value");

	/**
	 * Assigned only in the constructor, and no setter exists, so each constant's label pair stays
	 * fixed for the life of the program.
	 */
	private String labelValue;
	private String labelKey;

	private ReportOutputFormat(String value, String key) {
		this.labelValue = value;
		this.labelKey = key;
	}

	/**
	 * Gets label value.
	 */
	public String getLabelValue() {
		return this.labelValue;
	}

	/**
	 * Gets label key.
	 */
	public String getLabelKey() {
		return this.labelKey;
	}
}
