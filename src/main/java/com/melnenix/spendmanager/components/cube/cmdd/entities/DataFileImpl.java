/*
 * Describes a delimited data file: its location, parsing options such as delimiters and header
 * handling, default formats, and an ordered list of DataFileField entries. Name and id lookups
 * scan that list in order and stop at the first match. The delimiter and qualifier strings can
 * also be read as single characters through toChar. The tab delimiter has an escaped form for XML
 * mapping. Links are not supported: getLinks is always empty and the link mutators throw.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.CmddModel;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFile;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.links.Link;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataFileImpl implements DataFile {
	private String fileId;
	private String fileName;
	private String location;
	private String fileType;
	/**
	 * Starts as UTF-8 and stays so unless setEncoding replaces it, with null accepted.
	 */
	private String encoding = "UTF-8";
	
	private BigDecimal fileSize;
	
	/**
	 * Starts at 0. The setter stores any int, negatives included.
	 */
	int linesToSkip = 0;

	private String escapeChar;
	private String fieldDelimiter;
	private String textQualifier;
	private String eolChar;
	
	/**
	 * Starts true, so a file counts as having a header row until told otherwise.
	 */
	boolean firstLineIsHeader = true;
	
	private String formatFile;
	
	private String defaultDatePattern;
	private String defaultNumberPattern;

	private String dateOrder;
	private String dateDelimiter;
	private String timeDelimiter;
	private String decimalSymbol;
	private boolean fourDigitYear;
	private boolean leadingZerosInDates;


	/**
	 * The list is held by reference: getFields hands out this same list and setFields swaps in the
	 * caller's list, so changes on either side show up in lookups.
	 */
	private List<DataFileField> fields = new ArrayList<DataFileField>();

	public void removeAllFields() {
		fields.clear();
	}

	/**
	 * Only the first field whose name matches is removed, so any later duplicates stay. The
	 * removed field is returned, or null when none matched.
	 */
	public DataFileField removeFieldByName(final String fieldName) {
		final DataFileField f = findFieldByName(fieldName);
		if (f != null) {
			fields.remove(f);
		}
		return f;
	}

	/**
	 * A null name returns null without scanning. Names are compared with equals, so a field whose
	 * name is null never matches.
	 */
	public DataFileField findFieldByName(final String fieldName) {
		DataFileField f = null;
		if (fieldName != null) {
			for (final DataFileField field : fields) {
				if (fieldName.equals(field.getName())) {
					f = field;
					break;
				}
			}
		}
		return f;
	}
	
	/**
	 * Works like findFieldByName but matches on id and returns the matched field's name. The
	 * result is null when the id is null, nothing matches, or the matched field has no name.
	 */
	public String findFieldNameById(final String fieldId) {
		String fieldName = null;
		if (fieldId != null) {
			for (final DataFileField field : fields) {
				if (fieldId.equals(field.getId())) {
					fieldName = field.getName();
					break;
				}
			}
		}
		return fieldName;
	}

	/**
	 * Nothing checks for duplicates, so a field added with an existing name is hidden from name
	 * lookups by the earlier one.
	 */
	public void addField(DataFileField field) {
		this.fields.add(field);
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public List<DataFileField> getFields() {
		return fields;
	}

	public void setFields(List<DataFileField> fields) {
		this.fields = fields;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public BigDecimal getFileSize() {
		return this.fileSize;
	}
	
	public void setFileSize(BigDecimal fileSize) {
		this.fileSize = fileSize;
	}

	public String getEolChar() {
		return eolChar;
	}

	public void setEolChar(String eolChar) {
		this.eolChar = eolChar;
	}

	public String getEscapeChar() {
		return escapeChar;
	}

	public void setEscapeChar(String escapeChar) {
		this.escapeChar = escapeChar;
	}

	public String getFieldDelimiter() {
		return fieldDelimiter;
	}

	public void setFieldDelimiter(String fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}
	
	/**
	 * Turns a real tab into the two characters backslash and t so the mapped value stays readable.
	 * Any other value, such as ",", passes through unchanged.
	 */
	public String getFieldDelimiterForXmlMapping() {
		String xmlValue = getFieldDelimiter();
		if ("\t".equals(xmlValue)) {
			xmlValue = "\\t";
		}
		return xmlValue;
	}
	
	/**
	 * Reverses getFieldDelimiterForXmlMapping: the two-character "\t" becomes a tab before being
	 * stored. Without this step getFieldDelimiterChar would throw, because the string has length
	 * 2.
	 */
	public void setFieldDelimiterForXmlMapping(String xmlValue) {
		String value = xmlValue;
		if ("\\t".equals(value)) {
			value = "\t";
		}
		setFieldDelimiter(value);
	}
	

	public String getFormatFile() {
		return formatFile;
	}

	public void setFormatFile(String formatFile) {
		this.formatFile = formatFile;
	}

	public String getTextQualifier() {
		return textQualifier;
	}
	
	/**
	 * Returns null when the qualifier is unset or empty, and throws when it has more than one
	 * character.
	 */
	public Character getTextQualifierChar() {
		return toChar(textQualifier);
	}

	public void setTextQualifier(String textQualifier) {
		this.textQualifier = textQualifier;
	}

	public String getDateDelimiter() {
		return dateDelimiter;
	}

	public void setDateDelimiter(String dateDelimiter) {
		this.dateDelimiter = dateDelimiter;
	}

	public String getDateOrder() {
		return dateOrder;
	}

	public void setDateOrder(String dateOrder) {
		this.dateOrder = dateOrder;
	}

	public String getDecimalSymbol() {
		return decimalSymbol;
	}

	public void setDecimalSymbol(String decimalSymbol) {
		this.decimalSymbol = decimalSymbol;
	}

	public boolean isFourDigitYear() {
		return fourDigitYear;
	}

	public void setFourDigitYear(boolean fourDigitYear) {
		this.fourDigitYear = fourDigitYear;
	}

	public boolean isLeadingZerosInDates() {
		return leadingZerosInDates;
	}

	public void setLeadingZerosInDates(boolean leadingZerosInDates) {
		this.leadingZerosInDates = leadingZerosInDates;
	}

	public String getTimeDelimiter() {
		return timeDelimiter;
	}

	public void setTimeDelimiter(String timeDelimiter) {
		this.timeDelimiter = timeDelimiter;
	}

	public String getDefaultDatePattern() {
		return defaultDatePattern;
	}

	public String getDefaultNumberPattern() {
		return defaultNumberPattern;
	}

	public void setDefaultDatePattern(String value) {
		defaultDatePattern = value;
	}

	public void setDefaultNumberPattern(String value) {
		defaultNumberPattern = value;
	}

	/**
	 * The file id serves as the entity id.
	 */
	public String getEntityId() {
		return getFileId();
	}

	public void addLink(Link link) {
		throw new UnsupportedOperationException("Not supported - for now DataFile doesn't own any links.");
	}

	public List<Link> getLinks() {
		// Collections.emptyList is immutable, so adding to the returned list throws.
		return Collections.emptyList();
	}

	public void removeLink(Link link) {
		throw new UnsupportedOperationException("Not supported - for now DataFile doesn't own any links.");
	}

	public void setLinks(List<Link> links) {
		throw new UnsupportedOperationException("Not supported - for now DataFile doesn't own any links.");
	}
	
	/**
	 * For example ";" gives ';', "" gives null and "||" throws a RuntimeException.
	 */
	public Character getFieldDelimiterChar() {
		return toChar(fieldDelimiter);
	}
	
	/**
	 * Null or empty input gives null. A single character is returned as is. Anything longer throws
	 * a RuntimeException that quotes the value.
	 */
	private Character toChar(String value) {
		if ((value == null) || (value.length() == 0)) {
			return null;
		}
		if (value.length() > 1) {
			throw new RuntimeException("Can't convert '" + value + "' into single char.");
		}
		return value.charAt(0);
	}
	
	/**
	 * Back-reference to the owning model. It stays null until setCmddModel is called.
	 */
	private CmddModel cmddModel;

	public CmddModel getCmddModel() {
		return this.cmddModel;
	}

	public void setCmddModel(CmddModel cmddModel) {
		this.cmddModel = cmddModel;
	}


	public int getLinesToSkip() {
		return linesToSkip;
	}
	
	public void setLinesToSkip(int value) {
		linesToSkip = value;
	}

	public boolean getFirstLineIsHeader() {
		return firstLineIsHeader;
	}
	
	public void setFirstLineIsHeader(boolean value) {
		firstLineIsHeader = value;
	}

}
