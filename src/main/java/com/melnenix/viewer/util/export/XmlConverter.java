package com.melnenix.viewer.util.export;

import com.dorsavik.util.XMLTagWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Base of the converters that export bookmarks, dashboards and analytics as XML, which the
 * import utilities read back. Each element is written on its own line.
 */
public abstract class XmlConverter {

	/**
	 * Opens an element that holds child elements; it stays open until writeEndNode is called with
	 * the same name.
	 */
	protected String writeStartNode(String nodeName) {
		return XMLTagWriter.writeOpenTag(nodeName, true);
	}

	/**
	 * The name must match the open writeStartNode so the nesting stays balanced.
	 */
	protected String writeEndNode(String nodeName) {
		return XMLTagWriter.writeCloseTag(nodeName);
	}

	/**
	 * Writes an element holding the value as escaped text; a null value gives an empty element,
	 * which reads back as no text.
	 */
	protected String writeNode(String nodeName, String value) {
		StringBuilder sb = new StringBuilder(XMLTagWriter.writeOpenTag(nodeName));
		if (value != null) {
			sb.append(StringEscapeUtils.escapeXml(value));
		}
		return sb.append(XMLTagWriter.writeCloseTag(nodeName)).toString();
	}

}
