/*
 * Records which navigation action was clicked: process stores the action's name and its localized
 * display text on the form, and populating from the model does nothing.
 */
package com.dorsavik.acl.web;

import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

import java.util.Locale;

//////////////////////////////////////////////////////////////////
// Form Processors
//////////////////////////////////////////////////////////////////
public class AdminUserNodeFormProcessor implements FormProcessor
{

    public ActionResult process(FormContext context) throws Exception
    {
        AdminUserNodeForm nodeForm = (AdminUserNodeForm)context.getForm();
        nodeForm.setNodeSelected(nodeForm.getTriggeredAction().getName());
        Locale locale = context.getLocale();
        EmResourceBundle bundle = EmLocalizationManager.getBundle(
            "ExpensemapMessagesBundle", locale);
        // The action's display name is used as the key into the message bundle for the request
        // locale.
        nodeForm.setSelectedNodeDisplayName
            (bundle.getValue(nodeForm.getTriggeredAction().getDisplayName()));

        return null;
    }


    /**
     * Nothing is loaded before display.
     */
    public void populateFromModel(FormContext context) throws Exception
    {

    }

}
