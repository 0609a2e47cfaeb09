/*
 * Implements PermissionEditorModel with no data at all. Each list and role method returns a new
 * empty array whatever arguments it gets, and getACObjectTree returns null. Callers get empty
 * contexts, roles and filters, so they must accept zero-length arrays and a null tree. All methods
 * ignore their arguments and keep no state.
 */
package com.dorsavik.acl.util;

import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.web.ListItem;

import java.util.Locale;

public class DefaultPermissionEditorModel implements PermissionEditorModel {
    
    public DefaultPermissionEditorModel() { }

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getSuperContext(com.dorsavik.acl.model.ACUser, java.util.Locale)
     */
    public ListItem[] getSuperContext(ACUser user, Locale locale) {
        // Returns a fresh zero-length array, never null, for any user and locale.
        return new ListItem[0];
    }

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getMainContext(com.dorsavik.acl.model.ACUser, com.dorsavik.web.ListItem, java.lang.String)
     */
    public ListItem[] getMainContext(ACUser user, ListItem superContext, String acObjectID) {
        return new ListItem[0];
    }

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getSubContext(com.dorsavik.acl.model.ACUser, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem, java.util.Locale)
     */
    public ListItem[] getSubContext(ACUser user, ListItem superContext, ListItem mainContext, Locale locale) {
        return new ListItem[0];
    }
    
    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getRangeContext(com.dorsavik.acl.model.ACUser, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem)
     */
    public ListItem[] getRangeContext(ACUser user, ListItem superContext,
        ListItem mainContext) { 
        // Empty for any pair of contexts, so a caller that loops over the ranges does nothing.
        return new ListItem[0];
    }    

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getACObjectTree(com.dorsavik.acl.model.ACUser, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem)
     */
    public ACObjectTreeNode getACObjectTree(ACUser user, ListItem superContext, ListItem mainContext, ListItem subContext) {
        // The only method that returns null instead of an empty value; callers must check for it
        // before walking the tree.
        return null;
    }

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getRoles(com.dorsavik.acl.model.ACUser, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem, com.dorsavik.web.ListItem[], java.lang.String, boolean)
     */
    public ACRole[] getRoles(ACUser user, ListItem superContext, ListItem mainContext, ListItem subContext, ListItem rangeContext, ListItem[] filters, String searchBy, boolean isSearch) {
        // No roles, whatever the filters or search flag say.
        return new ACRole[0];
    }

    /* (non-Javadoc)
     * @see com.dorsavik.acl.util.PermissionEditorModel#getFilterOptions(com.dorsavik.acl.model.ACUser, java.util.Locale)
     */
    public ListItem[] getFilterOptions(ACUser user, Locale locale) {
        return new ListItem[0];
    }

}
