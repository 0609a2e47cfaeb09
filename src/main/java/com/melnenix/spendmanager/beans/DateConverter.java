package com.melnenix.spendmanager.beans;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;

/**
 * This class attempts to convert supplied objects to java.util.Date. If an object is a java.util.Date already, then it is returned.
 * If an object is a String, then the following properties are used to parse the string:
 * <dl>
 *  <li>pattern - a pattern of how the date should be parsed. Default is "yyyy-MM-dd hh:mm:ss"
 * </dl>
 * 
 *
 */
public class DateConverter implements Converter {

	/**
	 * Returned for null or unparseable strings only when the constructor taking a default was
	 * used.
	 */
	private Object defaultValue = null;
	private boolean useDefault = false;
	/**
	 * hh is the 12-hour hour field, so afternoon times need a pattern with HH or an am/pm marker.
	 */
	private String defaultPattern = "yyyy-MM-dd hh:mm:ss";
	private String pattern = defaultPattern;
	
	/**
	 * No-arg constructor
	 */
	public DateConverter() {
		this.useDefault = false;
		this.defaultValue = null;
	}
	
	public DateConverter(Object defaulValue) {
		this.defaultValue = defaulValue;
		this.useDefault = true;
	}
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	
	@Override
	public Object convert(Class clazz, Object value) {
		if (value == null) {
			if (useDefault) {
				return defaultValue;
			}
			throw new ConversionException("No value specified");
		}
		if (value instanceof Date) {
			return value;
		}
		if (value instanceof String) {
			try {
				// A new SimpleDateFormat on each call, because that class is not thread-safe; the
				// default lenient mode accepts out-of-range fields.
				DateFormat df = new SimpleDateFormat(pattern);
				return df.parse((String) value);
			} catch (Exception e) {
				if (useDefault) {
					return defaultValue;
				}
				throw new ConversionException(e);
			}
		}
		throw new ConversionException("Not sure how to convert object: "
				+ value + ", class: " + value.getClass().getName());
	}

}
