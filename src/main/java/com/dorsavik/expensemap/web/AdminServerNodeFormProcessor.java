/*
 * Records which server-admin tree node was triggered. process stores the action's name as
 * NodeSelected and the localized text as SelectedNodeDisplayName. populateFromModel does nothing.
 */
package com.dorsavik.expensemap.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

import java.util.Locale;

public class AdminServerNodeFormProcessor implements FormProcessor
{

    public ActionResult process(FormContext context) throws Exception
    {
        AdminServerNodeForm nodeForm = (AdminServerNodeForm) context.getForm();

        // remember the triggered node and its localized display name
        nodeForm.setNodeSelected(nodeForm.getTriggeredAction().getName());
        Locale locale = context.getLocale();
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        // The action's display name is used as a key into ExpensemapMessagesBundle for the request
        // locale, not as the shown text itself.
        nodeForm.setSelectedNodeDisplayName(bundle.getValue(nodeForm.getTriggeredAction().getDisplayName()));
        return null;
    }

    public void populateFromModel(FormContext context) throws Exception
    {
    }
}
