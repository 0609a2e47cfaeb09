package com.melnenix.viewer.controllers.admin.sysmgmt;

import java.io.Serializable;

/**
 * A currency offered for measures: its display symbol and its ISO abbreviation (e.g. "$", "USD").
 */
public class Currency implements Serializable {

	private static final long serialVersionUID = 3866113503521860631L;

	private final String symbol;

	private final String abbreviation;

	/**
	 * Both values are stored as given. Nulls are accepted, and neither field can change after
	 * construction.
	 */
	public Currency(String symbol, String abbreviation) {
		this.symbol = symbol;
		this.abbreviation = abbreviation;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public String getAbbreviation() {
		return this.abbreviation;
	}
}
