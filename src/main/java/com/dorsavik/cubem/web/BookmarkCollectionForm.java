/*
 * Gives typed access to a DefaultForm's property store for a bookmark page with a list view and a
 * single-bookmark edit view. Each property has an error adder, a getter and setter, and a metadata
 * getter, all keyed by the PROP_ constants. Values are kept as strings, including flags, except
 * the bookmark item collection. BookmarkCollectionFormProcessor fills the form and moves
 * formSelected between "listForm" and "editForm" as the edit, update and cancel actions fire.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.Action;
import com.dorsavik.web.DefaultForm;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormPropertyMetadata;
import com.dorsavik.web.TypeConvertException;

public class BookmarkCollectionForm extends DefaultForm {

    public static final String FORM_NAME = "com.dorsavik.cubem.web.BookmarkCollectionForm";


    /**
     * In list mode this holds one EMBookmarkForm for each listed bookmark; in edit mode it holds
     * exactly one, the bookmark being edited.
     */
    public static final String PROP_bookmarkItems = "bookmarkItems";

    public static final String PROP_Id = "Id";

    /**
     * Holds the id of the bookmark chosen for editing; the processor clears it when it builds the
     * list.
     */
    public static final String PROP_IdSelected = "IdSelected";

    /**
     * Holds "editForm" or "listForm", which decides which view populateFromModel builds; any other
     * value, including null, is treated as list mode.
     */
    public static final String PROP_formSelected = "formSelected";

    /**
     * The processor compares this with the incoming cube id, and a different id sends the page
     * back to list mode.
     */
    public static final String PROP_cubeMetaID = "cubeMetaID";

    /**
     * This and ContainerCP are copied from the request parameters on every populate.
     */
    public static final String PROP_ContainerACObjectID = "ContainerACObjectID";

    public static final String PROP_ContainerCP = "ContainerCP";

    /**
     * Stored as text; "true" in any letter case makes the processor skip the per-bookmark Edit
     * permission check.
     */
    public static final String PROP_HasAdminBookmarkPermissions = "HasAdminBookmarkPermissions";

    public static final String PROP_showGeneratedBookmarks = "showGeneratedBookmarks";


    public static final String TAG_list = "list";

    /**
     * Action keys must equal the action names in the form metadata, because getEditAction,
     * getUpdateAction and getCancelAction look them up by these strings.
     */
    public static final String ACTION_edit = "edit";


    public static final String TAG_single = "single";

    public static final String ACTION_update = "update";

    public static final String ACTION_cancel = "cancel";


    /**
     * Attaches a message to the bookmarkItems property; every other add...Error method does the
     * same for its own key.
     */
    public void addBookmarkItemsError( String message ) {
        addPropertyError( PROP_bookmarkItems, message );
    }

    /**
     * The stored value must be a FormCollection or the cast fails.
     */
    public FormCollection getBookmarkItems() {
        return (FormCollection) getPropertyValue( PROP_bookmarkItems );
    }

    public void setBookmarkItems(FormCollection val) {
        setPropertyValue( PROP_bookmarkItems, val );
    }

    public FormPropertyMetadata getBookmarkItemsMeta() {
        return getMetadata().getPropertyMeta( PROP_bookmarkItems );
    }


    public void addIdError( String message ) {
        addPropertyError( PROP_Id, message );
    }

    public String getId() {
        return (String) getPropertyValue( PROP_Id );
    }

    public void setId(String val) {
        setPropertyValue( PROP_Id, val );
    }

    public FormPropertyMetadata getIdMeta() {
        return getMetadata().getPropertyMeta( PROP_Id );
    }


    public void addIdSelectedError( String message ) {
        addPropertyError( PROP_IdSelected, message );
    }

    public String getIdSelected() {
        return (String) getPropertyValue( PROP_IdSelected );
    }

    public void setIdSelected(String val) {
        setPropertyValue( PROP_IdSelected, val );
    }

    public FormPropertyMetadata getIdSelectedMeta() {
        return getMetadata().getPropertyMeta( PROP_IdSelected );
    }


    public void addFormSelectedError( String message ) {
        addPropertyError( PROP_formSelected, message );
    }

    public String getFormSelected() {
        return (String) getPropertyValue( PROP_formSelected );
    }

    public void setFormSelected(String val) {
        setPropertyValue( PROP_formSelected, val );
    }

    public FormPropertyMetadata getFormSelectedMeta() {
        return getMetadata().getPropertyMeta( PROP_formSelected );
    }


    public void addCubeMetaIDError( String message ) {
        addPropertyError( PROP_cubeMetaID, message );
    }

    public String getCubeMetaID() {
        return (String) getPropertyValue( PROP_cubeMetaID );
    }

    public void setCubeMetaID(String val) {
        setPropertyValue( PROP_cubeMetaID, val );
    }

    public FormPropertyMetadata getCubeMetaIDMeta() {
        return getMetadata().getPropertyMeta( PROP_cubeMetaID );
    }


    public void addContainerACObjectIDError( String message ) {
        addPropertyError( PROP_ContainerACObjectID, message );
    }

    public String getContainerACObjectID() {
        return (String) getPropertyValue( PROP_ContainerACObjectID );
    }

    public void setContainerACObjectID(String val) {
        setPropertyValue( PROP_ContainerACObjectID, val );
    }

    public FormPropertyMetadata getContainerACObjectIDMeta() {
        return getMetadata().getPropertyMeta( PROP_ContainerACObjectID );
    }


    public void addContainerCPError( String message ) {
        addPropertyError( PROP_ContainerCP, message );
    }

    public String getContainerCP() {
        return (String) getPropertyValue( PROP_ContainerCP );
    }

    public void setContainerCP(String val) {
        setPropertyValue( PROP_ContainerCP, val );
    }

    public FormPropertyMetadata getContainerCPMeta() {
        return getMetadata().getPropertyMeta( PROP_ContainerCP );
    }


    public void addHasAdminBookmarkPermissionsError( String message ) {
        addPropertyError( PROP_HasAdminBookmarkPermissions, message );
    }

    /**
     * The value is returned as raw text, with no conversion to boolean.
     */
    public String getHasAdminBookmarkPermissions() {
        return (String) getPropertyValue( PROP_HasAdminBookmarkPermissions );
    }

    public void setHasAdminBookmarkPermissions(String val) {
        setPropertyValue( PROP_HasAdminBookmarkPermissions, val );
    }

    public FormPropertyMetadata getHasAdminBookmarkPermissionsMeta() {
        return getMetadata().getPropertyMeta( PROP_HasAdminBookmarkPermissions );
    }


    public void addShowGeneratedBookmarksError( String message ) {
        addPropertyError( PROP_showGeneratedBookmarks, message );
    }

    public String getShowGeneratedBookmarks() {
        return (String) getPropertyValue( PROP_showGeneratedBookmarks );
    }

    public void setShowGeneratedBookmarks(String val) {
        setPropertyValue( PROP_showGeneratedBookmarks, val );
    }

    public FormPropertyMetadata getShowGeneratedBookmarksMeta() {
        return getMetadata().getPropertyMeta( PROP_showGeneratedBookmarks );
    }

    /**
     * Stores the boolean as the text "true" or "false", so the String getter and
     * getShowGeneratedBookmarksVal both see it.
     */
    public void setShowGeneratedBookmarks(boolean valIn) throws TypeConvertException {
        String val = "" + valIn;
        setPropertyValue(PROP_showGeneratedBookmarks, val);
    }

    /**
     * Only the exact lowercase "true" yields true; null, "TRUE" or any other text yields false.
     */
    public boolean getShowGeneratedBookmarksVal() throws TypeConvertException {
        String strVal = (String) getPropertyValue(PROP_showGeneratedBookmarks);
        return "true".equals( strVal );
    }

    public Action getEditAction() {
        return getMetadata().getAction( ACTION_edit );
    }

    public Action getUpdateAction() {
        return getMetadata().getAction( ACTION_update );
    }

    public Action getCancelAction() {
        return getMetadata().getAction( ACTION_cancel );
    }

}
