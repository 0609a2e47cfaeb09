/*
 * Holds the date, time and number formatting settings of one data-file field, on top of what
 * FieldImpl carries. Every member is a plain getter or setter with no checks, so null or any
 * string is stored as given.
 */
package com.melnenix.spendmanager.components.cube.cmdd.entities;

import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;

public class DataFileFieldImpl extends FieldImpl implements DataFileField {
	/**
	 * DataFileImpl keeps its own copies of these six settings, and nothing in this class reads
	 * them from the file.
	 */
	private String dateOrder;
	private String dateDelimiter;
	private String timeDelimiter;
	private String decimalSymbol;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean fourDigitYear;
	private boolean leadingZerosInDates;

	public String getDateDelimiter() {
		return dateDelimiter;
	}

	public void setDateDelimiter(String dateDelimiter) {
		this.dateDelimiter = dateDelimiter;
	}

	public String getTimeDelimiter() {
		return timeDelimiter;
	}

	public void setTimeDelimiter(String timeDelimiter) {
		this.timeDelimiter = timeDelimiter;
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

}
