package com.dorsavik.web;

/**
 * Factory for Forms.
 */
public interface FormFactory {
    public Form getForm(String name);

    /**
     * Adds more form definitions to this factory; the instance names an XML resource.
     */
    public void addXMLResource(String instance);
}
