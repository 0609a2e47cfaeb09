/*
 * Holds a currency's abbreviation and symbol as two plain fields, set and read with no checks or
 * defaults.
 */
package com.melnenix.zport.dashboards.util;

/**
 * A currency: its abbreviation (USD) and symbol ($).
 */
public class Currency {

	/**
	 * Both fields stay null until their setter runs.
	 */
	private String abbreviation;
	private String symbol;

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
}
