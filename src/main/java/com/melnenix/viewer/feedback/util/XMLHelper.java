package com.melnenix.viewer.feedback.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This class a factory class to create XML Elements
 */
public class XMLHelper {

    /**
     * Creates a new Element with the name specified and appends to specified parent.
     * @param doc the document to which the Element is to be added
     * @param name the name of the Element
     * @param parent the parent of the Element
     * @return a newly created Element
     */
    public static Element addElement ( Document doc , String name , Element parent ) {
        // The element is created by doc, so it belongs to that document and can be appended to
        // parent.
        Element child = doc.createElement ( name );
        parent.appendChild ( child );
        return child;
    }


    /**
     * Creates an Element with name and value as specified and appends to the specified parent
     * @param doc the document to which the Element is to be added.
     * @param name the name of the Element to be added
     * @param text the value of the Element to be added
     * @param parent the parent of the Element to be added
     * @return a newly created Element with specified name and value, appended to specified parent
     */
    public static Element addElementAndText ( Document doc , String name , String text , Element parent ) {
        // Both the element and its text node come from doc, so the new subtree can be attached to
        // parent without importing.
        Element child = doc.createElement ( name );
        Text txtNode = doc.createTextNode ( text );
        child.appendChild ( txtNode );
        parent.appendChild ( child );
        return child;
    }

    /**
     * Creates the root Element with name specified and appends it to the document.
     * @param doc the document to which the Element is to be added
     * @param name the name of the Element
     * @return a newly created Element
     */
    public static Element createRoot ( Document doc , String name ) {
        // A document takes only one root element, so calling this twice on the same doc fails on
        // the append.
        Element child = doc.createElement ( name );
        doc.appendChild ( child );
        return child;
    }
}
