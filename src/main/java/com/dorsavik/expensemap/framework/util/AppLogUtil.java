package com.dorsavik.expensemap.framework.util;

import com.dorsavik.util.XMLUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * <br><em><b>Summary : </b></em> Helper class to format the log message in a specific format
 * along with Audit Log details
 */
public class AppLogUtil {

	public static final String AUDIT_WEB_CLICK = "com.dorsavik.expensemap.audit.web.click";

	/**
	 * <br><em><b>Summary : </b></em> Format the log message as an XML
	 * along with Audit Log details
	 * 
	 */
	public static String formatLogToxml (Level level, Object source, String[] paramName, String[] paramValue) {

		String srcName = source.getClass().getName();
		// Keeps only the simple class name; a class with no package keeps its full name because
		// lastIndexOf returns -1.
		srcName = srcName.substring( srcName.lastIndexOf(".")+1);

		StringBuilder res = new StringBuilder("<").append(level).append(" ");

		// paramValue must be at least as long as paramName or this throws.
		for (int i=0; i<paramName.length; i++) {
			res.append(XMLUtil.genXMLAttribute(paramName[i], paramValue[i]));
		}

		res.append(XMLUtil.genXMLAttribute("timestamp", ""+new Date(System.currentTimeMillis())));
		res.append(XMLUtil.genXMLAttribute("thread", Thread.currentThread().getName()));
		res.append("/>");

		return res.toString();		
	}


	/**
	 * Builds one EVENT element with a PROPERTY child per map entry, in the map's own iteration
	 * order.
	 */
	public static String formatLogToXml(String eventType, Map<String, String> propmap) {

		StringBuilder stringBuilder = new StringBuilder("<EVENT ");
		stringBuilder.append(XMLUtil.genXMLAttribute("id", eventType)).append(">");
		final Iterator<Map.Entry<String,String>> iterator = propmap.entrySet().iterator();
		Map.Entry<String,String> currentEntry;
		while(iterator.hasNext()) {
			currentEntry = iterator.next();
			stringBuilder.append("<PROPERTY ").append(XMLUtil.genXMLAttribute("name",currentEntry.getKey())).append(">");
			// Split any CDATA end marker so the value cannot close the section early
			String value = currentEntry.getValue();
			// A null value is written as the text "null" inside the CDATA section.
			stringBuilder.append("<![CDATA[").append(value == null ? null : value.replace("]]>", "]]]]><![CDATA[>")).append("]]>").append("</PROPERTY>");
		}   
		stringBuilder.append("</EVENT>"); 

		return stringBuilder.toString();
	}
}
