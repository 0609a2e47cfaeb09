package com.dorsavik.cubem.model;

import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.expensemap.analytic.AnalyticMaster;

/**
 * Permission names, and checks against the ACL manager for cube metadata objects.
 */
public class CubemACLUtil {
    
    /**
     * These strings are the permission names passed to the ACL manager, so a renamed value no
     * longer matches permissions already granted.
     */
    public final static String View = "View";

    public final static String Edit = "Edit";

    public final static String DoMapping = "DoMapping";

    public final static String ViewProperties = "ViewProperties";

    public final static String Create = "Create";

    public final static String ModifyPermissions = "ModifyPermissions";

    public final static String ViewData = "ViewData";

    public final static String Delete = "Delete";
    
    public final static String DoFeedback = "DoFeedback";

    /**
     * Ensures the ACL meta data exists for the secured cube model classes, using the ACManagerSession
     * obtained from the ACL model utilities.
     * 
     * @exception Exception
     *                Any exception while creating or persisting the ACL meta data.
     */
    public static void ensureACLMeta() throws Exception {

        // Registers the ACL metadata for each secured class, keyed by fully qualified class name.
        // A renamed or moved class therefore gets new, empty ACL metadata.
        ACManagerSession acManagerSession = com.dorsavik.acl.model.ModelUtil.getACManagerSession();
        
        // DimensionMeta
        acManagerSession.ensureACLMeta(DimensionMeta.class.getName()
                , DimensionMeta.ALL_PERMS);
        // MeasureMeta
        acManagerSession.ensureACLMeta(MeasureMeta.class.getName()
                , MeasureMeta.ALL_PERMS);

        // ColumnMeta
        acManagerSession.ensureACLMeta(ColumnMeta.class.getName()
                , ColumnMeta.ALL_PERMS);
                
        // EMBookmark
        acManagerSession.ensureACLMeta(EMBookmark.class.getName()
                , EMBookmark.ALL_PERMS);
        
        // AnalyticMaster
        acManagerSession.ensureACLMeta(AnalyticMaster.class.getName()
                , AnalyticMaster.ALL_PERMS);
        
    }
    
    /**
     * Checks if a user has permission to see a dimension.
     * 
     * @param user
     *            the searcher
     * @param dimensionMeta
     *            the searchee
     * @return true if the user can see the dimension, false otherwise
     */
    public static boolean hasViewPermission(ACUser user, DimensionMeta dimensionMeta) throws Exception {
            // Permission is checked on the object's ACL record, not on the object itself.
            return ACManager.getManager().hasPermission(user, View, dimensionMeta.getACObject());

    }

    /**
     * Checks if a user has permission to see the data of a dimension.
     * 
     * @param user
     *            the searcher
     * @param dimensionMeta
     *            the searchee
     * @return true if the user can see the dimension data, false otherwise
     */
    public static boolean hasViewDataPermission(ACUser user, DimensionMeta dimensionMeta) {
            return ACManager.getManager().hasPermission(user, ViewData, dimensionMeta.getACObject());
    }

    /**
     * Checks if a user has permission to do Mapping for a dimension.
     * 
     * @param user
     *            the searcher
     * @param dimensionMeta
     *            the searchee
     * @return true if the user can do mapping for the dimension, false otherwise
     */
    public static boolean hasDoMappingPermission(ACUser user, DimensionMeta dimensionMeta) throws Exception {
            return ACManager.getManager().hasPermission(user, DoMapping, dimensionMeta.getACObject());
    }
    
    /**
     * Checks if a user has permission to see a measure.
     * 
     * @param user
     *            the searcher
     * @param measureMeta
     *            the measure to be searched
     * @return true if the user can see the measure, false otherwise
     */
    public static boolean hasViewPermission(ACUser user, MeasureMeta measureMeta) {

            return ACManager.getManager().hasPermission(user, View, measureMeta.getACObject());
  
    }

    /**
     * Checks if a user has permission to see the data of a measure.
     * 
     * @param user
     *            the searcher
     * @param measureMeta
     *            the measure to be searched
     * @return true if the user can see the measure data, false otherwise
     */
    public static boolean hasViewDataPermission(ACUser user, MeasureMeta measureMeta) {
            return ACManager.getManager().hasPermission(user, ViewData, measureMeta.getACObject());

    }

    /**
     * Checks if a user has permission to see a column.
     * 
     * @param user
     *            the searcher
     * @param columnMeta
     *            the column to be searched
     * @return true if the user can see the column, false otherwise
     */
    public static boolean hasViewPermission(ACUser user, ColumnMeta columnMeta) throws Exception {

            return ACManager.getManager().hasPermission(user, View, columnMeta.getACObject());
    }


    /**
     * Checks if a user has permission to see the data of a column.
     * 
     * @param user
     *            the searcher
     * @param columnMeta
     *            the searchee
     * @return true if the user can see the column data, false otherwise
     */
    public static boolean hasViewDataPermission(ACUser user, ColumnMeta columnMeta) throws Exception {

           return ACManager.getManager().hasPermission(user, ViewData, columnMeta.getACObject());
    }

    /**
     * Uses the Edit permission on the bookmark's ACL record.
     */
    public static boolean hasEditPermission(ACUser user, EMBookmark eMBookmark) {
            return ACManager.getManager().hasPermission(user, Edit, eMBookmark.getACObject());
    }

}
