/*
 * Runs a bookmark management page with two modes, kept in the form's formSelected property.
 * populateFromModel rebuilds the bookmarkItems collection on every request. In "editForm" mode it
 * loads the selected bookmark into one EMBookmarkForm, with its filter, search members and window
 * states. Otherwise it lists the cube's bookmarks the user may view, each as a copy of a template
 * form. process handles edit by checking Edit permission and switching to edit mode, and handles
 * update by validating and saving the name and description and then returning to list mode;
 * permission checks are skipped when the admin bookmark flag is "true".
 */
package com.dorsavik.cubem.web;

import com.melnenix.viewer.bookmark.service.BookmarkServiceFactory;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.cubem.model.EMWindowState;
import com.dorsavik.cubem.model.Filter;
import com.dorsavik.cubem.model.FilterMember;
import com.dorsavik.cubem.model.ModelUtil;
import com.dorsavik.cubem.util.CubemUtil;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.web.Action;
import com.dorsavik.web.ActionResult;
import com.dorsavik.web.DefaultFormFactory;
import com.dorsavik.web.FormCollection;
import com.dorsavik.web.FormContext;
import com.dorsavik.web.FormProcessor;
import com.dorsavik.web.FormUtil;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class BookmarkCollectionFormProcessor implements FormProcessor {
    public static final String[] BOOKMARK_FORM_SIMPLE_PROPERTIES = {
        "Id",
        "name",
        "displayName",
        "sPName",
        "memberCount",
        "levels",
        "description",
        "searchOnly",
        "allowHierarchyEditingFeedback",
        "allowLeafNodeRenaming",
        "allowLeafNodeAsParent",
        "allowMappingFeedback",
        "allowAdditionalFeedback",
        "allowNewOnFeedback",
        "allowNewShortcut"
    };

    public ActionResult process( FormContext context )
        throws Exception {
        BookmarkCollectionForm mainForm = (BookmarkCollectionForm) context.getForm();
        FormCollection formCollection = mainForm.getBookmarkItems();
        Action theAction = mainForm.getTriggeredAction();

        EMBookmark emBookmark = null;

        Locale locale = context.getLocale();

        EmResourceBundle bundle = EmLocalizationManager.getBundle( "ExpensemapMessagesBundle", locale );

        theAction = mainForm.getTriggeredAction();
        // Actions are matched against the metadata actions; anything other than edit or update,
        // such as cancel, returns to the list view.
        if ( theAction.equals( mainForm.getEditAction() ) ) {

            // Unless the admin flag is "true" in any case, checkPermission runs on the bookmark's
            // access-control object for "Edit" before the view switches.
            emBookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById( mainForm.getIdSelected() );

            if( ! "true".equalsIgnoreCase( mainForm.getHasAdminBookmarkPermissions() ) ) {
                ACManager.getManager().checkPermission(
                        context.getAppSession(), new String[]{"Edit"},
                        emBookmark.getACObject());
            }

            // Edit mode is set only after the permission check returns.
            mainForm.setFormSelected( "editForm" );

        } else if ( theAction.equals( mainForm.getUpdateAction() ) ) {
            // Only the first item is updated, because edit mode fills the collection with exactly
            // one form.
            EMBookmarkForm itemForm = (EMBookmarkForm) formCollection.getAt(0);

            // to check for blank names and descriptions in the bookmark.
            if (itemForm.getName() == null || itemForm.getName().trim().equals("")) {
                itemForm.addNameError(bundle.getValue("ui.message.Name.cannot.be.empty"));
                return null;
            } else if(itemForm.getDescription() == null || itemForm.getDescription().trim().equals("") ){
                itemForm.addDescriptionError(bundle.getValue("ui.error.Description.cannot.be.empty"));
                return null;
            }

            itemForm.setTriggeredAction( mainForm.getUpdateAction() );

            // The bookmark is reloaded by the item form's Id, and permission is checked again
            // before saving.
            emBookmark = BookmarkServiceFactory.getBookmarkService().getBookmarkById( itemForm.getId() );

            if( ! "true".equalsIgnoreCase( mainForm.getHasAdminBookmarkPermissions() ) ) {
                ACManager.getManager().checkPermission(
                        context.getAppSession(), new String[]{"Edit"},
                        emBookmark.getACObject());
            }

            // Only Name and Description are copied from the form; every other bookmark field keeps
            // its stored value.
            FormUtil.getUtil().updateObjectFromForm( emBookmark, itemForm, new String[]{"Name", "Description"} );
            // The last-updated stamp is set to the current time just before the save.
            emBookmark.setDateLastUpdated(new Timestamp(System.currentTimeMillis()));
            BookmarkServiceFactory.getBookmarkService().saveBookmark(emBookmark);

            mainForm.setFormSelected( "listForm" );

        } else {

            mainForm.setFormSelected( "listForm" );
        }

        return null;
    }

    public void populateFromModel( FormContext context )
        throws Exception {

        BookmarkCollectionForm mainForm = (BookmarkCollectionForm) context.getForm();
        ParamsAllBookmarks params = (ParamsAllBookmarks)context.getParameters();
        CubeMeta cube;

        String cubeMetaID = params.getCubemetaID();

        String previousCubeMetaID = mainForm.getCubeMetaID();

        // When a different cube is requested than the one last shown, the page drops back to list
        // mode, so an edit view opened for one cube does not carry over.
        if(previousCubeMetaID != null && ! previousCubeMetaID.equals(cubeMetaID)) {
            mainForm.setFormSelected( "listForm" );
        }

        mainForm.setCubeMetaID( cubeMetaID );
        FormCollection formCollection = mainForm.getBookmarkItems();
        // The collection is emptied on every populate and refilled below for the current mode.
        formCollection.clear();

        Locale locale = context.getLocale();

        EmResourceBundle bundle = EmLocalizationManager.getBundle( "ExpensemapMessagesBundle", locale );
        // Dates use the request locale's default date style.
        DateFormat formatter = DateFormat.getDateInstance( DateFormat.DEFAULT, context.getLocale() );
        // This template form is used directly in edit mode and duplicated for each row in list
        // mode.
        EMBookmarkForm itemForm = genTemplate( context.getLocale() );
        mainForm.setContainerACObjectID( params.getContainerACObjectID() );
        mainForm.setContainerCP( params.getCreatePermissions() );
        mainForm.setHasAdminBookmarkPermissions( params.getHasAdminBookmarkPermissions() );

        String adminBookmarkPermissions = mainForm.getHasAdminBookmarkPermissions();

        // The check ignores case, so "TRUE" and "true" both grant admin visibility.
        boolean hasPermissionsOnAdminBookmarks = "true".equalsIgnoreCase( adminBookmarkPermissions );

        if ( "editForm".equals( mainForm.getFormSelected() ) ) 
        {
            EMBookmark bk = null;
            if(mainForm.getIdSelected() != null) {
                bk = BookmarkServiceFactory.getBookmarkService().getBookmarkById( mainForm.getIdSelected() );
            }

            populateSimpleFormProperties( bundle, formatter, bk, itemForm );

            // The owner is shown by display name, falling back to the login name, or as null when
            // the bookmark has no user.
            ACUser user = bk.getAcUser();
            String userName = null;
            if(user != null) {
                userName = user.getDisplayName();
                if(userName == null) {
                    userName = user.getName();
                }
            }
            itemForm.setUserName( userName );

            //report name
            itemForm.setReport(null);

            // The filter and search member collections are cleared, then each receives at most one
            // FilterForm.
            itemForm.getFilter().clear();
            if(bk.getFilter() != null) {
                itemForm.getFilter().add( genFilterForm( bk.getFilter() ) );
            }

            itemForm.getSearchMembers().clear();
            if(bk.getSearchMembers() != null) {
                itemForm.getSearchMembers().add( genFilterForm( bk.getSearchMembers() ) );
            }


            // Each window state becomes its own WindowStateForm, in list order.
            List<EMWindowState> windowStates = bk.getWindowStates();
            for(int i = 0; i < windowStates.size(); i++)
            {
                EMWindowState ws = windowStates.get(i);
                itemForm.getWindowStates().add(genWindowStateForm(ws));
            }


            formCollection.add( itemForm );

            mainForm.setBookmarkItems( formCollection );

        } else {

            //we are in the view all bookmarks mode:
            //render a list form

            mainForm.setIdSelected(null);

            cube = ModelUtil.getCubeMetaHome().findByPrimaryKey( cubeMetaID );

            // Lists the cube's bookmarks that the current user may access with "ViewData"; the
            // admin flag is passed through to CubemUtil.
            List<EMBookmark> bookmarkCol = CubemUtil.getGeneratedEMBookmarks( cube, ACUtil.getUser(context), new String[]{"ViewData"}, hasPermissionsOnAdminBookmarks );


            for ( EMBookmark bookmark : bookmarkCol ) {

                // Each row gets its own copy of the template form.
                EMBookmarkForm form = (EMBookmarkForm) itemForm.duplicate();
                populateSimpleFormProperties( bundle, formatter, bookmark, form );

                formCollection.add( form );
            }
        }
    }

    /**
     * Copies the id, name, description and both dates, formatted with formatter, onto the form. It
     * also sets the localized main view mode label, looked up under "ui.label.mainViewMode." plus
     * the mode value, so mode 2 uses key "ui.label.mainViewMode.2".
     */
    private void populateSimpleFormProperties( EmResourceBundle bundle, DateFormat formatter, EMBookmark bookmark,
                                               EMBookmarkForm form ) {
        form.setId( bookmark.getId() );

        form.setName( bookmark.getName() );
        form.setDescription( bookmark.getDescription() );

        form.setDateCreated( formatter.format( bookmark.getDateCreated() ) );
        form.setDateLastUpdated( formatter.format( bookmark.getDateLastUpdated() ) );

        String mainViewModeKey = "ui.label.mainViewMode."+bookmark.getMainViewMode();
        form.setMainViewMode( bundle.getValue( mainViewModeKey ) );
        return;
    }

    private EMBookmarkForm genTemplate( Locale locale ) {
        // Builds the form by its class name through the factory for the given locale.
        EMBookmarkForm itemForm = (EMBookmarkForm) ( (DefaultFormFactory) CubemFormUtil.getUtil().getFormFactory() ).getForm( "com.dorsavik.cubem.web.EMBookmarkForm", locale );

        return itemForm;

    }

    /**
     * Copies the member's dimension name and member name onto a new FilterMemberForm.
     */
    private FilterMemberForm genFilterMemberForm( FilterMember in ) {
        FilterMemberForm f = (FilterMemberForm) ( (DefaultFormFactory) CubemFormUtil.getUtil().getFormFactory() ).getForm( FilterMemberForm.class.getName() );

        f.setDimensionName(in.getDimensionMeta().getName());
        f.setMemberName(in.getMemberName());

        return f;
    }

    /**
     * Builds a FilterForm whose name is hidden from display, holding one FilterMemberForm for each
     * filter member in iteration order.
     */
    private FilterForm genFilterForm( Filter filter ) {
        FilterForm f = (FilterForm) CubemFormUtil.getUtil().getFormFactory().getForm( "com.dorsavik.cubem.web.FilterForm" );

        f.setName(filter.getName());
        f.getNameMeta().setVisible(false);

        Collection<FilterMember> members = filter.getFilterMembers();
        for (FilterMember fm : members) {
            f.getFilterMembers().add(genFilterMemberForm(fm));
        }
        return f;
    }

    /**
     * Window-state values are stored as text, so expanded true becomes "true" and expand level 3
     * becomes "3". The dimension is shown by its display name, while filter members use the
     * dimension name.
     */
    private WindowStateForm genWindowStateForm( EMWindowState in ) {
        WindowStateForm f = (WindowStateForm) CubemFormUtil.getUtil().getFormFactory().getForm( WindowStateForm.class.getName() );

        f.setCollapsedList(in.getCollapsedList());
        f.setDimensionName(in.getDimensionMeta().getDisplayName());
        f.setExpanded(in.isExpanded() + "");
        f.setExpandedList(in.getExpandedList());
        f.setExpandToLevel(in.getExpandToLevel() + "");
        f.setNumRowsVisible(in.getNumRowsVisible() + "");
        f.setRowOffset(in.getRowOffset() + "");
        f.setRowOffsetType(in.getRowOffsetType() + "");
        return f;
    }

}
