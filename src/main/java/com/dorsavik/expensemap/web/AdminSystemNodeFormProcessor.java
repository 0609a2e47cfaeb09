/*
 * Records which system-admin tree node was triggered. process saves the action's name as
 * NodeSelected and its localized label as SelectedNodeDisplayName. populateFromModel does nothing.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

import java.util.Locale;

public class AdminSystemNodeFormProcessor implements FormProcessor
{

    public ActionResult process(FormContext context) throws Exception
    {
        AdminSystemNodeForm nodeForm = (AdminSystemNodeForm) context.getForm();

        // remember the triggered node and its localized display name
        nodeForm.setNodeSelected(nodeForm.getTriggeredAction().getName());
        Locale locale = context.getLocale();
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        // The triggered action's display name acts as the lookup key in ExpensemapMessagesBundle
        // for the request locale, and the text found there is stored.
        nodeForm.setSelectedNodeDisplayName(bundle.getValue(nodeForm.getTriggeredAction().getDisplayName()));
        return null;
    }

    public void populateFromModel(FormContext context) throws Exception
    {
    }
}
