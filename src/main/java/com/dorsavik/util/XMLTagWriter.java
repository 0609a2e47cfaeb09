/*
 * Builds XML markup as plain strings: a declaration whose encoding comes from
 * WebUtil.getEncoding(), self-closing tags, opening and closing tags, and attribute lists
 * formatted by writeAttributes. Callers join the pieces themselves and must pair each open tag
 * with its close tag.
 */
package com.dorsavik.util;

import java.util.Iterator;
import java.util.Map;

/**
 * Utility to generate XML tags. 
 */
public class XMLTagWriter {

    public static String writeXMLTag() {
        return "<?xml version=\"1.0\" encoding=\"" + WebUtil.getEncoding() + "\"?>\n";
    }

    public static String writeSimpleTag(String tagName) {
        return "<" + tagName + "/>\n";
    }
    
    public static String writeSimpleTag(String tagName, Map<String, String> attributes) {
        return "<" + tagName + writeAttributes(attributes) + "/>\n";
    }

    /**
     * No trailing newline, unlike the attribute form and writeCloseTag.
     */
    public static String writeOpenTag(String tagName) {
        return "<" + tagName + ">";
    }

    public static String writeOpenTag(String tagName, boolean isNewLine) {
        if(isNewLine) 
            return "<" + tagName + ">\n";
        else
            return "<" + tagName + ">";
    }

	public static String writeOpenTag(String tagName, Map<String, String> attributes) {
		return "<" + tagName + writeAttributes(attributes) + ">\n";
	}
       
    public static String writeCloseTag(String tagName) {
        return "</" + tagName + ">\n";
    }
    
    /**
     * Each entry adds a leading space, so {id=7} gives ` id="7"`, and an empty map gives "",
     * leaving `<tag/>`. Attribute order follows the map's iteration order.
     */
    private static String writeAttributes(Map<String, String> attributes) {
    	StringBuilder sb = new StringBuilder();
    	for(Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator(); it.hasNext(); ) {
    		Map.Entry<String, String> e = it.next();
    		// Keys are written raw; quotes, ampersands and angle brackets in values are
    		// escaped, while entities a caller already wrote (EncodeUtil.htmlEncode) are kept.
    		sb.append(" ").append(e.getKey()).append("=\"").append(EncodeUtil.encodeHTMLSensitiveChar(e.getValue())).append("\"");
    	}
    	return sb.toString();
    }
    
}
