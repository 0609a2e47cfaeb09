package com.melnenix.analytics.common.valueobjects;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.dorsavik.expensemap.analytic.ColumnType;

/**
 * A measure as analytics uses it: the crosstab measure with its column type (AMOUNT, COUNT or
 * NUMERIC) added for formatting. The type stays out of the request XML, so the XML of an
 * analytics request carries the same measure fields as a crosstab request.
 */
public class MeasureVO extends com.melnenix.viewer.crosstab.request.MeasureVO {

	@XStreamOmitField
	private ColumnType type;

	/**
	 * @return the type
	 */
	public ColumnType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ColumnType type) {
		this.type = type;
	}
}
