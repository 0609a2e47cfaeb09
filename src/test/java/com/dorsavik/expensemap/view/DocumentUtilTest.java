/*
 * Checks that DocumentUtil.printNode escapes markup characters in text: a one-element document
 * holding an ampersand and angle brackets is printed, parsed back with the JAXP parser and
 * compared.
 */
package com.dorsavik.expensemap.view;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DocumentUtilTest {

    @Test
    public void printedTextWithAnAmpersandParsesBack() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement("Supplier")).appendChild(doc.createTextNode("R&D <Europe>"));

        String xml = DocumentUtil.printNode(doc);

        Document back = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        // trim() allows whitespace around the text; the characters must come back as literal text.
        assertEquals("R&D <Europe>", back.getDocumentElement().getTextContent().trim());
    }
}
