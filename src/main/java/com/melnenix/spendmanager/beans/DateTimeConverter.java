/*
 * Implements the commons-beanutils Converter; convert returns null for any input.
 */
package com.melnenix.spendmanager.beans;

import org.apache.commons.beanutils.Converter;

public class DateTimeConverter implements Converter {

	@Override
	public Object convert(Class clazz, Object value) {
		return null;
	}

}
