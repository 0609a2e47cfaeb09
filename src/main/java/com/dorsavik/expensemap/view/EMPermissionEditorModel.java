/*
 * Feeds a permission editor screen: it supplies the menus a user picks from in turn, then the
 * access-control objects and roles shown for that selection. A selection has up to four levels: a
 * super context (application, data set, shared or data manager, each offered only when the user
 * holds the matching view permission), a main context (data-set ids or cube-configuration ids), a
 * sub context (sections of a data set) and, for shared, a letter range. Every method branches by
 * comparing the selected items' names with the ITEM_ constants, or by treating the main item's
 * name as an id, so names returned by one method must be passed unchanged into the next.
 * getACObjectTree builds a one-level tree of AC objects under a root with no item, and getRoles
 * either asks ACUtil directly or walks that tree. Lookups go through static registries and homes;
 * the class keeps no state of its own.
 */
package com.dorsavik.expensemap.view;

import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryService;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeRegistryServiceProvider;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACRole;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.model.SecuredObject;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACObjectTreeNode;
import com.dorsavik.acl.util.ACUtil;
import com.dorsavik.acl.util.AbstractPermissionEditorModel;
import com.dorsavik.acl.util.PermissionEditorModel;
import com.dorsavik.cubem.model.ColumnMeta;
import com.dorsavik.cubem.model.CubeMeta;
import com.dorsavik.cubem.model.DimensionMeta;
import com.dorsavik.cubem.model.FactMeta;
import com.dorsavik.expensemap.il8n.EmLocalizationManager;
import com.dorsavik.expensemap.il8n.EmResourceBundle;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.ExpensemapACLUtil;
import com.dorsavik.expensemap.model3.Model3Util;
import com.dorsavik.util.HashVector;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.web.DefaultListItem;
import com.dorsavik.web.ListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class EMPermissionEditorModel extends AbstractPermissionEditorModel
        implements PermissionEditorModel {


    /**
     * List-item names. The context methods compare selected items' getName() against these with
     * equals, so changing a value changes which branch a selection reaches.
     */
    public static final String ITEM_GENERAL                  = "general";
    public static final String ITEM_DIMENSIONS               = "dimensions";
    public static final String ITEM_MEASURES                 = "measures";
    public static final String ITEM_ATTRIBUTES               = "attributes";
    
    public static final String ITEM_REPORTS                  = "reports";
    public static final String ITEM_SECURITY_FILTERS       = "securityFilters";
    public static final String ITEM_DETAILS                  = "details";
    public static final String ITEM_USER_SCREENS             = "userScreens";

    public static final String ITEM_ROLES                    = "roles";
    public static final String ITEM_GROUPS                   = "groups";
    public static final String ITEM_COMPANIES                = "companies";

    public static final String ITEM_APPLICATION              = "application";
    public static final String ITEM_DATASET                	 = "dataset";
    public static final String ITEM_SHARED                   = "shared";
    public static final String ITEM_DATA_MANAGER             = "datamanager";
    public static final String GET_ACOBJECT                  = "ensureACObject";

    /**
     * Messages for the NestedRuntimeException that wraps failures in getRoles, getMainContext and
     * getACObjectTree respectively.
     */
    public static final String ERROR_GET_ROLES               = "Failed to get Roles";
    public static final String ERROR_BUILD_CONTEXT_MENU               = "Failed to build context menu";
    public static final String ERROR_GET_SECURITY_OBJECTS               = "Failed to get security objects";

    /**
     * Range items use the same text as both name and label, so they are not localized.
     */
    public static final String ITEM_A_E                      = "A-E";
    public static final String ITEM_F_J                      = "F-J";
    public static final String ITEM_K_O                      = "K-O";
    public static final String ITEM_P_T                      = "P-T";
    public static final String ITEM_U_Z                      = "U-Z";
    public static final String ITEM_All                      = "All";


    public EMPermissionEditorModel()
    {
    }

    /**
     * Offers each of the four categories only if the matching ExpensemapACLUtil check passes, with
     * labels taken from the message bundle for the locale. Any exception inside the checks is
     * swallowed, so a failing check ends the list early and returns only the items added before
     * it.
     */
    public ListItem[] getSuperContext(ACUser user, Locale locale)
    {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        try{
            if(ExpensemapACLUtil.hasViewUserManagement_Permissions_ApplicationPermissionsPermission(user)){
                items.add(new DefaultListItem(ITEM_APPLICATION, bundle.getValue("ui.label.Application.Permissions")));
            }
            if(ExpensemapACLUtil.hasViewUserManagement_Permissions_DataSetPermissionsPermission(user)){
                items.add(new DefaultListItem(ITEM_DATASET, bundle.getValue("ui.label.Dataset.Permissions")));
            }
            if(ExpensemapACLUtil.hasViewUserManagement_Permissions_SharedPermissionsPermission(user)){
                items.add(new DefaultListItem(ITEM_SHARED, bundle.getValue("ui.label.Shared.Permissions")));
            }
            if(ExpensemapACLUtil.hasViewUserManagement_Permissions_DataManagerPermissionsPermission(user)){
                items.add(new DefaultListItem(ITEM_DATA_MANAGER, bundle.getValue("ui.label.DataManager.Permissions")));
            }
        } catch (Exception e) {
        }
        ListItem[] resAr = new ListItem[items.size()];
        items.toArray(resAr);
        return resAr;
    }

    public ListItem[] getMainContext(ACUser user, ListItem superContext, String acObjectID)
    {
        try
        {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            // A null super context or the application category returns an empty array.
            if (superContext == null || superContext.getName().equals(ITEM_APPLICATION))
            {
                // no main context entries
            }
            else if (superContext.getName().equals(ITEM_DATASET)
                    || superContext.getName().equals(ITEM_SHARED))
            {
                // For data set and shared alike, this lists every data set the user may view. The
                // item name is the data-set id that getACObjectTree and getRoles later load by
                // primary key; the label is the display name with version.
                Collection<DataSet> dataSets = Model3Util.getDataSetHome().findAll();
                for (DataSet ds : dataSets)
                {
                    if(ExpensemapACLUtil.hasViewDataPermission(user, ds)){
                        items.add(new DefaultListItem(ds.getId(), ds.getDisplayNameWithVersion()));
                    }
                    
                }
            }
            else if (superContext.getName().equals(ITEM_DATA_MANAGER))
            {
                // Lists every cube configuration with no permission filter. The id is turned into
                // a String, which getACObjectTree passes back to findCubeConfiguration.
                CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
                
                for(CubeConfiguration cube : cubeRegistry.getAllCubeConfigs())
                {
                    items.add(new DefaultListItem(cube.getId().toString(), cube.getName()));
                }
            }
            
            ListItem[] resAr = new ListItem[items.size()];
            items.toArray(resAr);
            return resAr;

        }
        catch (Exception e)
        {
            // A failure in either lookup becomes an unchecked NestedRuntimeException.
            throw new NestedRuntimeException(ERROR_BUILD_CONTEXT_MENU, e);
        }
    }

    /**
     * The section names returned here are the ones getACObjectTree matches. Shared offers only
     * reports; application, data manager or a null super context give an empty array.
     */
    public ListItem[] getSubContext(ACUser user, ListItem superContext, ListItem mainContext, Locale locale)
    {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        EmResourceBundle bundle = EmLocalizationManager.getBundle("ExpensemapMessagesBundle", locale);
        
        if (superContext == null || superContext.getName().equals(ITEM_APPLICATION))
        {
            // no sub context entries
        }
        else if (superContext.getName().equals(ITEM_DATASET))
        {
            items.add(new DefaultListItem(ITEM_GENERAL, bundle.getValue("ui.label.General")));
            items.add(new DefaultListItem(ITEM_DIMENSIONS, bundle.getValue("ui.label.Dimensions")));
            items.add(new DefaultListItem(ITEM_MEASURES, bundle.getValue("ui.label.Measures")));
            items.add(new DefaultListItem(ITEM_SECURITY_FILTERS, bundle.getValue("ui.label.SecurityFilters")));
            items.add(new DefaultListItem(ITEM_DETAILS, bundle.getValue("ui.label.Details")));
        }

        else if (superContext.getName().equals(ITEM_SHARED))
        {
            items.add(new DefaultListItem(ITEM_REPORTS, bundle.getValue("ui.label.Reports")));
        }
        else if (superContext.getName().equals(ITEM_DATA_MANAGER))
        {
            // no sub context entries
        }

        ListItem[] resAr = new ListItem[items.size()];
        items.toArray(resAr);
        return resAr;
    }

    /**
     * Only the shared category gets ranges: five letter groups and then All, in that order. Any
     * other category, or null, gives an empty array.
     */
    public ListItem[] getRangeContext(ACUser user, ListItem superContext, ListItem mainContext)
    {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if (superContext == null || 
                superContext.getName().equals(ITEM_APPLICATION) ||
                superContext.getName().equals(ITEM_DATA_MANAGER)||
                superContext.getName().equals(ITEM_DATASET)) {
            // no range entries
        }else if (superContext.getName().equals(ITEM_SHARED)) {
        	items.add(new DefaultListItem(ITEM_A_E, ITEM_A_E));
            items.add(new DefaultListItem(ITEM_F_J, ITEM_F_J));
            items.add(new DefaultListItem(ITEM_K_O, ITEM_K_O));
            items.add(new DefaultListItem(ITEM_P_T, ITEM_P_T));
            items.add(new DefaultListItem(ITEM_U_Z, ITEM_U_Z));
            items.add(new DefaultListItem(ITEM_All, ITEM_All));
        }
        ListItem[] resAr = new ListItem[items.size()];
        items.toArray(resAr);
        return resAr;
    }

    /**
     * Adds each object's AC object as a direct child of root, so the tree stays one level deep. A
     * null permission adds every object; otherwise only objects on which the user holds that
     * permission are added, in input order.
     */
    private void addACObjects(ACUser user, ACObjectTreeNode root, 
                              Collection<? extends SecuredObject> items, 
                              String permission) throws Exception {
        ACManager acManager = ACManager.getManager();
        for (SecuredObject securedObj : items)
        {
            ACObject acObj = securedObj.getACObject();
                if ((permission == null) ||
                    (acManager.hasPermission(user, permission, acObj))){
                root.add(new ACObjectTreeNode(acObj));
                }
            }
    }

    /**
     * Returns a root node with a null item whose children are the AC objects for the selection. A
     * null super context, or a missing or unmatched main or sub context where one is needed,
     * leaves the root empty.
     */
    public ACObjectTreeNode getACObjectTree(ACUser user, ListItem superContext, 
                                            ListItem mainContext, 
                                            ListItem subContext)
    {
        try
        {
            ACObjectTreeNode root = new ACObjectTreeNode(null);
            ACManagerSession acManagerSession = ModelUtil.getACManagerSession();
            if (superContext == null)
            {
                // empty tree
            }
            else if (superContext.getName().equals(ITEM_APPLICATION))
            {
                root.add(new ACObjectTreeNode(acManagerSession.getApplicationObject()));
            }
            else if (superContext.getName().equals(ITEM_DATA_MANAGER))
            {
                if (mainContext != null)
                {
                    
                    // The main item name here is the cube id string produced by getMainContext.
                    CubeRegistryService cubeRegistry = CubeRegistryServiceProvider.getCubeRegistry();
                    CubeConfiguration configuration = cubeRegistry.findCubeConfiguration(mainContext.getName());
                    // lazily create and persist the AC object for the cube
                    if(null == configuration.getAcobjId())
                    {
                        ACObject acObject = acManagerSession.createAcObject("com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration", configuration.getName());                    
                        configuration.setAcobjId(acObject.getId());
                        cubeRegistry.saveCubeConfiguration(configuration);
                    }
                    // The AC object is read back by id in both cases, so a newly created one and
                    // an existing one take the same path.
                    ACObject acObject = acManagerSession.getAcObjectById(configuration.getAcobjId());
                    
                    root.add(new ACObjectTreeNode(acObject));
                }
            }
            else if (mainContext != null)
            {
                // In the data set and shared categories, the main item name is the data-set
                // primary key.
                String dsID = mainContext.getName();

                DataSet ds = Model3Util.getDataSetHome()
                                                  .findByPrimaryKey(dsID);

                if (subContext != null)
                {
                    if (subContext.getName().equals(ITEM_GENERAL))
                    {
                        // The general entry appears only for users with ModifyPermissions on the
                        // data set itself. It sets the AC object's name to the data set's display
                        // name and then adds the data set's AC object.
                        if (ACManager.getManager()
                             .hasPermission(user, 
                                            "ModifyPermissions", 
                                            ds.getACObject()))
                        {
                            ACObject acobject = ds.getACObject();
                            acobject.setName(ds.getDisplayName());
                            root.add(new ACObjectTreeNode(ds.getACObject()));
                        }
                    }
                    else if (subContext.getName().equals(ITEM_DIMENSIONS))
                    {
                        addACObjects(user, root, ds.getCubeMeta().getDimensionMetas(), 
                                     "ModifyPermissions");
                    }
                    else if (subContext.getName().equals(ITEM_MEASURES))
                    {
                        addACObjects(user, root, ds.getCubeMeta().getMeasureMetas(), 
                                     "ModifyPermissions");
                    }
                    else if (subContext.getName().equals(ITEM_REPORTS))
                    {
                        // A holder of AdminAttachments on the data set sees every report for it
                        // (null permission); other users see only the reports they can modify.
                        String permissionString = "ModifyPermissions";
                        if (ACManager.getManager().hasPermission(user, 
                                                                 new String[] { "AdminAttachments"},
                                                                 ds.getACObject()))
                        {
                            permissionString = null;
                        }
                        addACObjects(user, root, 
                                     com.dorsavik.report.model.ModelUtil.getStaticReportHome()
                                                                                        .findByDataSetId(ds.getId()), 
                                     permissionString);
                    }
                    else if (subContext.getName().equals(ITEM_SECURITY_FILTERS))
                    {
                        addACObjects(user, root, ds.getSecurityFilters(), 
                                     "ModifyPermissions");
                    }
                    else if (subContext.getName().equals(ITEM_DETAILS))
                    {
                        // Collects additional columns from every fact, then from every dimension,
                        // skipping null lists, in two separate passes so fact columns come first
                        // in the tree.
                        CubeMeta meta = ds.getCubeMeta();
                        ArrayList<ColumnMeta> dcCol1 = new ArrayList<ColumnMeta>();
                        for (FactMeta factMeta : meta.getFactMetas())
                        {
                            if(factMeta.getAdditionalColumns() != null){
                                dcCol1.addAll(factMeta.getAdditionalColumns());
                            }
                            
                        }
                        // Fact additional columns are listed with the same permission check as
                        // dimension additional columns just below.
                        addACObjects(user, root, (Collection) dcCol1 , "ModifyPermissions");
                        
                        ArrayList<ColumnMeta> dcCol2 = new ArrayList<ColumnMeta>();
                        for (DimensionMeta dimMeta : meta.getDimensionMetas())
                        {
                            if(dimMeta.getAdditionalColumns() != null){
                                dcCol2.addAll(dimMeta.getAdditionalColumns());
                            }
                        }
                        // The raw Collection cast lets the ColumnMeta list fit the
                        // SecuredObject-bounded parameter. addACObjects then treats each element
                        // as a SecuredObject, so each must be one at runtime or a
                        // ClassCastException follows.
                        addACObjects(user, root, (Collection) dcCol2, 
                                     "ModifyPermissions");

                    }
                }
            }
            return root;
        }
        catch (Exception e)
        {
        	// The stack trace is written to standard error before wrapping, so the failure shows
        	// there as well as in the rethrown exception.
        	e.printStackTrace();
            throw new NestedRuntimeException(ERROR_GET_SECURITY_OBJECTS, e);
        }
    }

    /**
     * Collects the items of parent and all its descendants in depth-first pre-order, skipping the
     * null item held by the root from getACObjectTree.
     */
    private void getACObjects(ACObjectTreeNode parent, ArrayList res)
    {
        if (parent.getItem() != null)
        {
            res.add(parent.getItem());
        }
        for (int index = 0; index < parent.size(); index++)
        {
            getACObjects(parent.get(index), res);
        }
    }

    /**
     * Collects roles into a HashVector, then copies them into an array by index.
     */
    @Override
    public ACRole[] getRoles(ACUser user, ListItem superContext, 
                             ListItem mainContext, 
                             ListItem subContext, 
                             ListItem subSubContext, 
                             boolean showAllSelfRoles, 
                             boolean showAllUnusedRoles, String searchBy, 
                             boolean isSearch)
    {
        try
        {
            HashVector roles = new HashVector();
            if (superContext == null)
            {
                // A null super context gives an empty array at once.
                return new ACRole[0];
            }
            else if (superContext.getName().equals(ITEM_APPLICATION) || 
                     superContext.getName().equals(ITEM_DATA_MANAGER))
            {
                // For application and data manager, the object tree is skipped and ACUtil is asked
                // for roles directly, with the self-role, search text and search flag passed
                // through.
                ACUtil.getRolesWithPermissions(roles, showAllSelfRoles, searchBy, 
                                               isSearch);
            }
            else if (subContext != null && 
                     subContext.getName().equals(ITEM_GENERAL) && 
                     (superContext.getName().equals(ITEM_DATASET) || 
                     superContext.getName().equals(ITEM_SHARED)))
                {
                // For the general section, the data set is loaded by the main item's id before the
                // same ACUtil call; a null main context leaves the result empty.
                if (mainContext != null)
                {
                    String dsID = mainContext.getName();

                    DataSet proj = Model3Util.getDataSetHome()
                                                        .findByPrimaryKey(dsID);

                    ACUtil.getRolesWithPermissions(roles, showAllSelfRoles, 
                                                   searchBy, isSearch);
                }
            }
            else
            {
                // Every other selection builds the object tree and calls ACUtil once for each
                // object collected from it. An empty tree means no call and an empty result.
                ACObjectTreeNode tree = getACObjectTree(user, superContext, 
                                                        mainContext, 
                                                        subContext);
                ArrayList acObjects = new ArrayList();
                getACObjects(tree, acObjects);
                for (int index = 0; index < acObjects.size(); index++)
                {
                    ACUtil.getRolesWithPermissions(roles, showAllSelfRoles, 
                                                   searchBy, isSearch);
                }
            }

            ACRole[] resAr = new ACRole[roles.size()];
            for (int index = 0; index < resAr.length; index++)
            {
                resAr[index] = (ACRole) roles.get(index);
            }
            return resAr;

        }
        catch (Exception e)
        {
            // Any failure, including one already wrapped by getACObjectTree, is wrapped again
            // under ERROR_GET_ROLES.
            throw new NestedRuntimeException(ERROR_GET_ROLES, e);
        }
    }
}
