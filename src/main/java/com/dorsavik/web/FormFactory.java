/*
 * Contract for looking up forms by name, optionally per locale, and adding XML resources.
 */
package com.dorsavik.web;

import java.util.Locale;

/**
 * Factory for Forms.
 */
public interface FormFactory {
    public Form getForm(String name);

    public Form getForm(String name, Locale locale);

    public void addXMLResource(String instance);
}
