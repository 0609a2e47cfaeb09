/*
 * Builds the admin navigation list from the current user's global permissions and keeps one entry
 * selected. populateFromModel takes the user from the application session and asks the shared
 * permission cache about each right. It adds a localized DefaultListItem for each area that is
 * granted. process reads the selected node name only when the select action fired, and returns
 * null.
 */
package com.dorsavik.expensemap.web;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.melnenix.service.cube.cache.PermissionCacheService;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.util.ACSessionUtil;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;

import java.util.Locale;

public class AdminNodeFormProcessor implements FormProcessor
{

    public ActionResult process(FormContext context) throws Exception {
        AdminNodeForm nodeForm  = (AdminNodeForm) context.getForm();

        if (nodeForm.getTriggeredAction().equals(AdminNodeForm.ACTION_select))
        {
            String currentNode = nodeForm.getAdminView().findFirstSelected().getName();
        }
        return null;
    }

    public void populateFromModel(FormContext context) throws Exception
    {
        AdminNodeForm nodeForm = (AdminNodeForm) context.getForm();
        String selectedNode = null;
        
        Locale locale = context.getLocale();
        // Labels come from ExpensemapMessagesBundle for the request locale, while item names stay
        // fixed strings, so a selection by name does not depend on the language.
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        PermissionCacheService cache = PermissionCacheImpl.getInstance();
        ACUser user = ACSessionUtil.getFromSession(context.getAppSession()).getUser();
        
        // Usage reports use the multi-permission check with ViewUsageReports and RunUsageReports.
        // The other areas each test one permission.
        if(cache.hasApplicationPermissions(user, false, GlobalPermissions.ViewUsageReports, GlobalPermissions.RunUsageReports)){
           nodeForm.getAdminView().add(new DefaultListItem("Admin UsageReports",bundle.getValue("ui.label.Admin.UsageReports")));
        }
        
        if(cache.hasApplicationPermission(user, GlobalPermissions.ViewSystemManagement)){
           nodeForm.getAdminView().add(new DefaultListItem("System Management",bundle.getValue("ui.label.System.Management")));
        }
        
        if(cache.hasApplicationPermission(user, GlobalPermissions.ViewUserManagement)){
           nodeForm.getAdminView().add(new DefaultListItem("User Management",bundle.getValue("ui.label.User.Management")));
        }

        if(cache.hasApplicationPermission(user, GlobalPermissions.ViewServerManagement)){
           nodeForm.getAdminView().add(new DefaultListItem("Server Management",bundle.getValue("ui.label.Server.Management")));
        }
        
         // Integration Settings is added without any permission check, so the list always has at
         // least one entry and get(0) below cannot run on an empty list.
         nodeForm.getAdminView().add(new DefaultListItem("Integration Settings",bundle.getValue("ui.label.Integration.Settings")));
        
        //--------------------- SEM Job Management Link on Admin tab -------------------
        if (cache.hasApplicationPermission(user, GlobalPermissions.ViewAdmin))
        {
            // SEM Job Management appears only when the user holds both ViewAdmin and
            // ViewSEMJobManagement.
            if (cache.hasApplicationPermission(user, GlobalPermissions.ViewSEMJobManagement))
            {                     
            	nodeForm.getAdminView().add(new DefaultListItem("SEM Job Management",bundle.getValue("ui.label.SEM.Job.Management")));
            }		        	
        }    
        //------------------ SEM Job Management Link ends ----------------------------------------
        
        if (nodeForm.getAdminView().findFirstSelected() == null)
        {
             // When nothing is selected, the first added entry is chosen. For a user with none of
             // the first four permissions, that entry is Integration Settings.
             nodeForm.getAdminView().get(0).setSelected(true);
        } else {
           // Otherwise the existing selection is applied again by its item name.
           selectedNode = (nodeForm.getAdminView().findFirstSelected().getName());
           nodeForm.getAdminView().setSelected(selectedNode);
        }
    }
}
