/*
 * Lists the application-wide permissions as enum constants and keeps their names in a string array
 * built once when the enum class loads. getAllPermissionsAsArray hands that array out, and main
 * prints it, one name per line.
 */
package com.dorsavik.acl.model;

public enum GlobalPermissions {
    ViewUserManagement, 
    ViewUsers, 
    CreateGroup, 
    ManageProperties, 
    Login, 
    ViewUsageReports, 
    RunUsageReports , 
    UseAdministration, 
    ViewAdmin, 
    ViewSystemManagement, 
    ViewSystemManagement_DataSets, 
    ViewSystemManagement_Dimensions,
    ViewSystemManagement_Measures, 
    ViewSystemManagement_Attachments, 
    ViewSystemManagement_Bookmarks, 
    ViewSystemManagement_Feedback, 
    ViewSystemManagement_SecurityFilters, 
    ViewSystemManagement_Attributes, 
    ViewSystemManagement_Preference_Management, 
    ViewServerManagement, 
    ViewServerManagement_ServerConfiguration, 
    ViewServerManagement_ServerMonitor, 
    ViewServerManagement_ServerMonitor_AdminUsers, 
    ViewServerManagement_ServerMonitor_SystemCheck, 
    ViewServerManagement_ServerMonitor_DatabaseConnectionCheck, 
    ViewUserManagement_Companies,
    ViewUserManagement_Users, 
    ViewUserManagement_Roles, 
    ViewUserManagement_UserRoleManagement, 
    ViewUserManagement_Permissions,
    ViewUserManagement_Permissions_ApplicationPermissions, 
    ViewUserManagement_Permissions_DataSetPermissions, 
    ViewUserManagement_Permissions_SharedPermissions,
    ViewUserManagement_Permissions_DataManagerPermissions, 
    ViewUserManagement_Permissions_OtherPermissions, 
    ViewSharing, 
    CreateDataSet, 
    ExportTo_CSV_OR_Excel,
    Transaction_Column_Level, 
    WebserviceAccess, 
    ViewDataManager, 
    CreateCube, 
    EditCube, 
    AppendReplaceMerge,
    DeleteCube, 
    ProcessCube, 
    ExportCMDD, 
    ValidateCube,
    PublishCube, 
    ViewEnrichment, 
    ViewHierarchy, 
    EditHierarchy, 
    ClassifyDimensionUsingKB,
    ClassifyDimensionUsingDimension, 
    TransactionalClassification, 
    ClusterDimension, 
    ApplyRules, 
    ManageRules,
    ExecuteSQL, 
    SynchronizeIDs, 
    ViewKnowedgeBase, 
    LoadKnowledgeBase, 
    CleanKnowledgeBase,
    TrainKB, 
    ViewSEMJobManagement,
    CancelSEMJob,
    RemoveSEMJob,
    ViewUpdateUsageDBButton,
    ConfigureMaintenanceMode
    ;
    
    /**
     * Sized from values(), so adding a constant grows the array with no other change; each slot
     * holds the constant name exactly as written, for example slot 4 is Login.
     */
    private static String[] allPerms = new String[GlobalPermissions.values().length];
	
	static {
		// Runs after all constants are built, since enum static initializers follow the constant
		// declarations, so values() is complete here; order follows declaration, so reordering
		// constants reorders the array.
		for (int i=0; i<allPerms.length; i++) {
			allPerms[i] = GlobalPermissions.values()[i].name();
		}
	}
    
    
    /**
     * Returns the same array instance on every call, not a copy.
     */
    public static String[] getAllPermissionsAsArray() {
    	return allPerms;
    }
    
    /**
     * Run standalone to list the names; the first line printed is ViewUserManagement.
     */
    public static void main(String args[]) {
    	for (String perm : getAllPermissionsAsArray()) {
    		System.out.println(perm);
    	}
    }
	
}
