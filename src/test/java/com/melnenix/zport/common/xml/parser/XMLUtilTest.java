package com.melnenix.zport.common.xml.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An attribute written with genXMLAttribute reads back with its value as it was.
 */
public class XMLUtilTest {

    @Test
    public void anAttributeWithAmpersandAndSlashReadsBack() {
        String xml = "<node" + XMLUtil.genXMLAttribute("name", "R&D / Facilities") + "/>";
        assertEquals("R&D / Facilities", XMLUtil.parseDocument(xml).getDocumentElement().getAttribute("name"));
    }
}
