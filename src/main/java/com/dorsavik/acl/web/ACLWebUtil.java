/*
 * Form-level helpers for the ACL web layer. One copies list options from one form into many forms;
 * the other hides or locks the form properties and actions that a user lacks permissions for.
 * applyPermissions walks the property metadata, checks view and then edit permissions through
 * ACManager, recurses into nested form collections, and finally checks each action's click
 * permissions. Both methods change their targets in place and return nothing.
 */
package com.dorsavik.acl.web;

import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.web.Action;
import com.dorsavik.web.CollectionPropertyValue;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.Form;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormMetadata;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.ListItem;

public class ACLWebUtil
{
    // form list rendering modes
    public static final String LIST_MODE = "listForm";
    public static final String SINGLE_MODE = "editForm";
    public static final String EXPORT_MODE = "exportForm";

    // acl specific
    private static ClassLogger logger = 
          ClassLogger.getInstance(ACLWebUtil.class);

    // copys the options from fromForm into a collection of Forms
    public static void copyOptions(Form fromForm,FormCollection destItems)
    {
        // The source form's metadata decides which properties are copied, so each destination form
        // needs a collection under every such name.
        FormMetadata fMeta = fromForm.getMetadata();
        for (int fIndex = 0; fIndex < destItems.size(); fIndex++)
        {               
            Form destForm = destItems.getAt(fIndex);

            for (int index = 0; index < fMeta.getPropertyCount(); index++)
            {
                FormPropertyMetadata propMeta = fMeta.getPropertyMetaAt(index);
                // Only properties typed CollectionPropertyValue are copied; all others are
                // skipped.
                if (propMeta.getType().equals("CollectionPropertyValue"))
                {
                    CollectionPropertyValue src = (CollectionPropertyValue)fromForm.getPropertyValue(propMeta.getName());
                    CollectionPropertyValue dest = (CollectionPropertyValue)destForm.getPropertyValue(propMeta.getName());
                    for (int iIndex=0; iIndex < src.size(); iIndex++)
                    {
                        ListItem it = src.get(iIndex);

                        // Each destination gets its own new item with the same name, display name
                        // and selected flag; items are appended, so calling this twice duplicates
                        // them.
                        dest.add(new DefaultListItem(it.getName(),it.getDisplayName(),it.getSelected()));
                    }
                }
            }
        }        
    }

    // apply permissions to form metadata
    public static void applyPermissions(Form form,ACUser user, ACObject object)
    {
        FormMetadata formMeta = form.getMetadata();
        for (int index = 0; index < formMeta.getPropertyCount(); index++)
        {
            FormPropertyMetadata propMeta = formMeta.getPropertyMetaAt(index);
            String[] viewPerms = propMeta.getViewPermissions();
            String[] editPerms = propMeta.getEditPermissions();
            // An empty permission list leaves the property unrestricted; a visible property whose
            // view permissions the user lacks is hidden, and not rendered even as hidden state.
            if ((viewPerms.length > 0) && propMeta.getVisible() &&
                    !ACManager.getManager().hasPermission(user,viewPerms,object))
            {
                propMeta.setVisible(false);
                propMeta.setRenderHiddenState(false);
            }
            // Runs after the view check, so a property that was just hidden keeps its editable
            // flag, because getVisible is now false.
            if ((editPerms.length > 0) && propMeta.getEditable() && propMeta.getVisible() &&
                    !ACManager.getManager().hasPermission(user,editPerms,object))
            {
                propMeta.setEditable(false);
                propMeta.setRenderHiddenState(false);
            }

            // find those properties which can contain forms...
            if (propMeta.getType().equals("FormCollection"))
            {
                // Nested forms get the same user and object, so the restrictions apply at every
                // depth.
                FormCollection fCol = (FormCollection)form.getPropertyValue(propMeta.getName());
                for (int fIndex = 0; fIndex < fCol.size(); fIndex++)
                {
                    Form childForm = fCol.getAt(fIndex);
                    applyPermissions(childForm,user,object);
                }
            }
        }

        for (int index=0; index < formMeta.getActionCount(); index++)
        {
            Action act = formMeta.getActionAt(index);
            String[] clickPerms = act.getClickPermissions();
           
            // An action is hidden and disabled only if it has click permissions, is currently
            // enabled and visible, and the user lacks those permissions.
            if ((clickPerms.length > 0) && act.getEnabled() && act.getVisible() &&
                !ACManager.getManager().hasPermission(user,clickPerms,object))
            {
                act.setVisible(false);
                act.setEnabled(false);
            }
        }
    }
}
