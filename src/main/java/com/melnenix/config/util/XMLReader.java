package com.melnenix.config.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML that the export converters write (bookmarks, dashboards, analytics). Every method
 * takes a null element or list and then returns null, so a missing section reads as absent.
 */
public class XMLReader {

	private static final ClassLogger LOGGER = ClassLogger.getInstance(XMLReader.class);

	/**
	 * Parses the XML text and returns its root element, or null if the text is not well-formed XML.
	 */
	public static Element getRootElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(new InputSource(new StringReader(xml)));
			return document.getDocumentElement();
		} catch (Exception e) {
			LOGGER.error("getRootElement", "Could not parse the XML", e);
			return null;
		}
	}

	/**
	 * Returns the elements of the given name below the element, in document order.
	 */
	public static NodeList getElementByName(Element element, String name) {
		if (element == null) {
			return null;
		}
		return element.getElementsByTagName(name);
	}

	/**
	 * Returns the first element of the given name below the element, or null if there is none.
	 */
	public static Element getSingleElementByName(Element element, String name) {
		NodeList elements = getElementByName(element, name);
		if (elements == null || elements.getLength() == 0) {
			return null;
		}
		return (Element) elements.item(0);
	}

	/**
	 * Returns the element at the index of the list.
	 */
	public static Element getElement(NodeList elements, int index) {
		if (elements == null) {
			return null;
		}
		return (Element) elements.item(index);
	}

	/**
	 * Returns the text of the element, or null if the element is null or empty.
	 */
	public static String getTextValue(Element element) {
		if (element == null || !element.hasChildNodes()) {
			return null;
		}
		return element.getTextContent();
	}

}
