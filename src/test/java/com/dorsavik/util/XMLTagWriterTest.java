/*
 * Writes one tag with writeSimpleTag and parses it back with the JDK's DOM parser, so the written
 * attributes must be well-formed XML.
 */
package com.dorsavik.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XMLTagWriterTest {

   @Test
   public void ampersandInAttributeValueReadsBack() throws Exception {
      Map<String, String> attr = new LinkedHashMap<String, String>();
      attr.put("displayName", "R&D Spend");
      // a value the caller has already encoded, as DashboardExportRequest does for names
      attr.put("name", EncodeUtil.htmlEncode("R&D"));
      // The raw value and the pre-encoded one are both expected to read back as plain R&D text, so
      // the writer must escape the first without encoding the second again.
      String xml = XMLTagWriter.writeSimpleTag("Measure", attr);
      Element tag = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      assertEquals("R&D Spend", tag.getAttribute("displayName"));
      assertEquals("R&D", tag.getAttribute("name"));
   }
}
