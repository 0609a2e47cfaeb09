package com.melnenix.spendmanager.components.cube.cmdd.mapping.betwixt;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.betwixt.expression.Context;
import org.apache.commons.betwixt.strategy.ObjectStringConverter;

/**
 * Converts the cmdd beans' property values to and from xml text so that a null value survives a
 * round trip: null is written as an empty string, and an empty string is read back as null, or as
 * zero (false) for a primitive property.
 * 
 */
class CustomObjectStringConverter extends ObjectStringConverter {

	private static final long serialVersionUID = 1L;

	public String objectToString(Object object, Class type, String flavour, Context context) {
		if (object == null) {
			return "";
		}
		String value = ConvertUtils.convert(object);
		// A null from ConvertUtils is written as "" too, so it reads back the same way as a null
		// property.
		return value != null ? value : "";
	}

	public Object stringToObject(String value, Class type, String flavour, Context context) {
		if (value == null || value.length() == 0) {
			return type != null && type.isPrimitive() ? ConvertUtils.convert("0", type) : null;
		}
		// With no target type known, or a String target, the text is returned unchanged.
		if (type == null || String.class.equals(type)) {
			return value;
		}
		return ConvertUtils.convert(value, type);
	}
}
