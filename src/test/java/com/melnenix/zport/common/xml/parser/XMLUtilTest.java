/*
 * Each test escapes an attribute value with XMLUtil, builds a one-element document around it,
 * parses it with parseDocument and checks that the attribute reads back as the raw text.
 */
package com.melnenix.zport.common.xml.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An attribute value escaped with genXMLAttribute or quoteXML reads back as it was.
 */
public class XMLUtilTest {

    @Test
    public void anAttributeWithAmpersandAndSlashReadsBack() {
        String xml = "<node" + XMLUtil.genXMLAttribute("name", "R&D / Facilities") + "/>";
        assertEquals("R&D / Facilities", XMLUtil.parseDocument(xml).getDocumentElement().getAttribute("name"));
    }

    @Test
    public void quotedAmpersandReadsBack() {
        // The ampersand must come back escaped, since a bare & in an attribute value is not
        // well-formed XML and would fail to parse.
        String xml = "<node name=\"R" + XMLUtil.quoteXML('&') + "D\"/>";
        assertEquals("R&D", XMLUtil.parseDocument(xml).getDocumentElement().getAttribute("name"));
    }
}
