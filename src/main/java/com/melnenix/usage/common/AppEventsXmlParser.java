package com.melnenix.usage.common;

import com.melnenix.usage.data.AppEvent;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the usage log: EVENT elements (the event type in their "id" attribute) each holding
 * PROPERTY elements (the property name in their "name" attribute, the value as text), as the click
 * trace writes them, one after the other under an EVENTS root element.
 */
public final class AppEventsXmlParser {

    private static final Logger LOGGER = Logger.getLogger(AppEventsXmlParser.class);

    private static final String PROPERTY_TAG = "PROPERTY";
    private static final String ATTR_ID = "id";
    private static final String ATTR_NAME = "name";

    private AppEventsXmlParser() {
        // only statics
    }

    /**
     * Parses a usage log file. The log appender writes EVENT elements without a root, so a file
     * that does not start with the EVENTS root element (or an XML declaration) is read inside one.
     *
     * @param fileName path of the file
     * @return the document, or null when the file can't be read or parsed
     */
    public static Document parseDocumentFromFile(String fileName) {
        try {
            // Trimmed so that leading whitespace or line breaks do not defeat the startsWith
            // checks below.
            String content = FileUtils.readFileToString(new File(fileName), "UTF-8").trim();
            if (!content.startsWith("<?xml") && !content.startsWith("<" + AppEventConstants.EVENTS_TAG)) {
                // Several sibling EVENT elements are not a well-formed document on their own, so
                // they are wrapped in one EVENTS root.
                content = "<" + AppEventConstants.EVENTS_TAG + ">" + content + "</" + AppEventConstants.EVENTS_TAG + ">";
            }
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(content)));
            // normalize() merges adjacent text nodes and removes empty ones before the text is
            // read.
            doc.getDocumentElement().normalize();
            return doc;
        } catch (IOException e) {
            LOGGER.error("Unable to read the usage log " + fileName, e);
        } catch (SAXException e) {
            LOGGER.error("Unable to parse the usage log " + fileName, e);
        } catch (ParserConfigurationException e) {
            LOGGER.error("Unable to parse the usage log " + fileName, e);
        }
        // Every failure is logged and gives null, so callers must check the result;
        // getEventElement accepts null.
        return null;
    }

    /**
     * Reads the first EVENT element of a usage log.
     *
     * @param doc the parsed log (may be null)
     * @return the event, or null when there is none
     */
    public static AppEvent getEventElement(Document doc) {
        if (doc == null) {
            return null;
        }
        // Searches the whole document in document order, so when a file holds several events only
        // the first is read.
        NodeList events = doc.getElementsByTagName(AppEventConstants.EVENT_TAG);
        if (events.getLength() == 0) {
            return null;
        }
        Element eventElement = (Element) events.item(0);
        AppEvent appEvent = new AppEvent();
        appEvent.setEventType(eventElement.getAttribute(ATTR_ID));

        // Finds PROPERTY elements at any depth below the event, not only its direct children.
        NodeList properties = eventElement.getElementsByTagName(PROPERTY_TAG);
        for (int i = 0; i < properties.getLength(); i++) {
            Node property = properties.item(i);
            // A missing name attribute gives an empty string, which matches no property, so that
            // value is ignored.
            String name = ((Element) property).getAttribute(ATTR_NAME);
            String value = property.getTextContent();
            // Trimmed so that whitespace from indentation does not break the number parsing of
            // dates and counts.
            value = (value == null) ? null : value.trim();
            setProperty(appEvent, name, value);
        }
        return appEvent;
    }

    /**
     * Names that match none of the constants are ignored. When a name repeats, the last value
     * wins.
     */
    private static void setProperty(AppEvent appEvent, String name, String value) {
        if (AppEventConstants.USER_ID.equals(name)) {
            appEvent.setUserName(value);
        } else if (AppEventConstants.DATE.equals(name)) {
            if (StringUtils.isNotBlank(value)) {
                try {
                    // A blank or non-numeric date leaves the time stamp unset; only a non-numeric
                    // one is logged.
                    appEvent.setTimeStamp(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    LOGGER.warn("Usage event date is not a time in milliseconds: " + value);
                }
            }
        } else if (AppEventConstants.SESSION_ID.equals(name)) {
            appEvent.setSessionId(value);
        } else if (AppEventConstants.COMPANY_ID.equals(name)) {
            appEvent.setCompanyName(value);
        } else if (AppEventConstants.DATASET_ID.equals(name)) {
            appEvent.setDatasetId(value);
        } else if (AppEventConstants.DATASET_NAME.equals(name)) {
            appEvent.setDatasetName(value);
        } else if (AppEventConstants.FEEDBACK_TYPE_ADD.equals(name)) {
            appEvent.setAddCount(toCount(value));
        } else if (AppEventConstants.FEEDBACK_TYPE_RENAME.equals(name)) {
            appEvent.setRenameCount(toCount(value));
        } else if (AppEventConstants.FEEDBACK_TYPE_MOVE.equals(name)) {
            appEvent.setMoveCount(toCount(value));
        } else if (AppEventConstants.FEEDBACK_TYPE_MAPSPEND.equals(name)) {
            appEvent.setMapCount(toCount(value));
        }
    }

    /**
     * A null value gives 0 without a warning. An empty or non-numeric value gives 0 and logs a
     * warning.
     */
    private static int toCount(String value) {
        try {
            return (value == null) ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LOGGER.warn("Usage event count is not a number: " + value);
            return 0;
        }
    }
}
