/*
 * Answers permission questions for the Expensemap module and declares to the ACL layer which
 * permission names several protected classes carry. There are two kinds of check. Application-wide
 * checks send a GlobalPermissions member and a user to the PermissionCacheImpl singleton. Data-set
 * checks send one of the String names below, together with the data set's ACObject, to the
 * ACManager singleton. Many checks come in pairs: the FormContext form of an application check
 * first finds the user through the application session, while the FormContext form of a data-set
 * check hands the context straight to ACManager. ensureACLMeta is the only method that writes
 * anything, registering permission lists per class name.
 */
package com.dorsavik.expensemap.model3;

import com.melnenix.service.cube.cache.PermissionCacheImpl;
import com.dorsavik.acl.model.ACManagerSession;
import com.dorsavik.acl.model.ACObject;
import com.dorsavik.acl.model.ACSession;
import com.dorsavik.acl.model.ACUser;
import com.dorsavik.acl.model.GlobalPermissions;
import com.dorsavik.acl.model.ModelUtil;
import com.dorsavik.acl.util.ACManager;
import com.dorsavik.acl.util.ACSessionUtil;
import com.dorsavik.cubem.model.EMBookmark;
import com.dorsavik.expensemap.dashboard.model.Dashboard;
import com.dorsavik.web.ApplicationSession;
import com.dorsavik.web.FormContext;

/**
 * Has only static members and keeps no per-instance state, so callers use it without creating an
 * instance; the only shared state is the permission-name fields below.
 */
public class ExpensemapACLUtil {
	public final static String MODULE_NAME = "Expensemap";
	
	/**
	 * These are the permission names for the data-set checks. ACManager matches the String value,
	 * not the field name, so renaming a field changes nothing, but editing a value changes which
	 * stored permission every check using that field reads. Many of these names also exist as
	 * GlobalPermissions members, and the application-level checks pass those members instead, so
	 * for them these fields are not consulted. The fields are not final, so an assignment to one
	 * at runtime changes every later check that reads it.
	 */
	public static String ViewSystemManagement_Attributes = "ViewSystemManagement_Attributes";
	public static String CreateAttachment = "CreateAttachment";
	public static String ViewSystemManagement_Feedback = "ViewSystemManagement_Feedback";
	public static String ViewSystemManagement_Dashboards = "ViewSystemManagement_Dashboards";
	public static String DeleteFeedback = "DeleteFeedback";
	public static String Delete = "Delete";
	public static String Edit = "Edit";
	public static String WebserviceAccess = "WebserviceAccess";
	public static String ModifyPermissions = "ModifyPermissions";
	public static String CreateMeasure = "CreateMeasure";
	public static String RejectFeedback = "RejectFeedback";
	public static String ViewSearch = "ViewSearch";
	public static String CreateMapping = "CreateMapping";
	public static String ViewUserManagement_Permissions_SharedPermissions = "ViewUserManagement_Permissions_SharedPermissions";
	public static String ExportToSP = "ExportToSP";
	public static String CreateAnalytic = "CreateAnalytic";
	/**
	 * Besides the data-set checks that read this field, hasViewBookmarkPermission asks for a
	 * permission with this same text, but it writes the text as a literal rather than reading this
	 * field.
	 */
	public static String ViewData = "ViewData";
	public static String ViewUserManagement_Companies = "ViewUserManagement_Companies";
	public static String ViewUserManagement_Permissions = "ViewUserManagement_Permissions";
	public static String CreateFeedback = "CreateFeedback";
	public static String ManageFeedback = "ManageFeedback";
	public static String AdminAttachments = "AdminAttachments";
	public static String CreateSecurityFilter = "CreateSecurityFilter";
	public static String ViewSystemManagement_Preference_Management = "ViewSystemManagement_Preference_Management";
	public static String ViewServerManagement_ServerConfiguration = "ViewServerManagement_ServerConfiguration";
	public static String ViewUserManagement_Permissions_ApplicationPermissions = "ViewUserManagement_Permissions_ApplicationPermissions";
	public static String ViewUserManagement_Permissions_DataManagerPermissions = "ViewUserManagement_Permissions_DataManagerPermissions";
	public static String ViewUserManagement_Permissions_OtherPermissions = "ViewUserManagement_Permissions_OtherPermissions";
	public static String ViewServerManagement_ServerMonitor_SystemCheck = "ViewServerManagement_ServerMonitor_SystemCheck";
	public static String ViewBookmarks = "ViewBookmarks";
	public static String ViewServerManagement = "ViewServerManagement";
	public static String ViewSystemManagement_Dimensions = "ViewSystemManagement_Dimensions";
	public static String ViewSystemManagement_Attachments = "ViewSystemManagement_Attachments";
	public static String ApproveFeedback = "ApproveFeedback";
	public static String ViewSystemManagement_SecurityFilters = "ViewSystemManagement_SecurityFilters";
	public static String SubmitFeedback = "SubmitFeedback";
	public static String CreateDataSet = "CreateDataSet";
	public static String ViewPreferences = "ViewPreferences";
	public static String ViewServerManagement_ServerMonitor_DatabaseConnectionCheck = "ViewServerManagement_ServerMonitor_DatabaseConnectionCheck";
	public static String ViewSharing = "ViewSharing";
	public static String AdminBookmarks = "AdminBookmarks";
	public static String ViewServerManagement_ServerMonitor = "ViewServerManagement_ServerMonitor";
	public static String ViewSystemManagement_Measures = "ViewSystemManagement_Measures";
	public static String ViewSystemManagement = "ViewSystemManagement";
	public static String ViewUserManagement_UserRoleManagement = "ViewUserManagement_UserRoleManagement";
	public static String ViewAttachments = "ViewAttachments";
	public static String CreateDimension = "CreateDimension";
	public static String ViewDimensions = "ViewDimensions";
	public static String ViewSystemManagement_Bookmarks = "ViewSystemManagement_Bookmarks";
	public static String ViewUserManagement_Roles = "ViewUserManagement_Roles";
	public static String ExportTo_CSV_OR_Excel = "ExportTo_CSV_OR_Excel";
	public static String Transaction_Column_Level = "Transaction_Column_Level";
	public static String ViewServerManagement_ServerMonitor_AdminUsers = "ViewServerManagement_ServerMonitor_AdminUsers";
	public static String ViewUserManagement_Users = "ViewUserManagement_Users";
	public static String CreateBookmark = "CreateBookmark";
	public static String ViewSystemManagement_DataSets = "ViewSystemManagement_DataSets";
	public static String View = "View";
	public static String AdminAnalytics = "AdminAnalytics";
	public static String ViewAdmin = "ViewAdmin";
	public static String ViewFeedback = "ViewFeedback";
	public static String ViewAnalytics = "ViewAnalytics";
	public static String ViewUserManagement_Permissions_DataSetPermissions = "ViewUserManagement_Permissions_DataSetPermissions";
	public static String CreateNewDashboard = "CreateNewDashboard";
	public static String ViewNewDashboard = "ViewNewDashboard";
	public static String ExportToPdfForNewDashboard = "ExportToPdfForNewDashboard";
	/**
	 * The value differs from the field name. hasTabulationAdminPermission reads this field, so the
	 * stored permission it checks is named TabulationsAdministration, and a grant recorded under
	 * ViewCancelDeleteAllTabulations would not satisfy it.
	 */
	public static String ViewCancelDeleteAllTabulations = "TabulationsAdministration";
	public static String EnableOnlineFeedback = "EnableOnlineFeedback";
	public static String ViewDataManager = "ViewDataManager";
	/**
	 * Same text as the single name ensureACLMeta declares for the cube configuration class.
	 * hasCubeAccessPermission reads this field and checks it against an ACObject the caller
	 * supplies.
	 */
	public static String CubeAccess = "CubeAccess";
	public static String CreateCube = "CreateCube";
	public static String EditCube = "EditCube";
	public static String AppendReplaceMerge = "AppendReplaceMerge";
	public static String DeleteCube = "DeleteCube";
	public static String ProcessCube = "ProcessCube";
	public static String ExportCMDD = "ExportCMDD";
	public static String ValidateCube = "ValidateCube";
	public static String PublishCube = "PublishCube";
	public static String ViewEnrichment = "ViewEnrichment";
	public static String ViewHierarchy = "ViewHierarchy";
	public static String EditHierarchy = "EditHierarchy";
	public static String ClassifyDimensionUsingKB = "ClassifyDimensionUsingKB";
	public static String ClassifyDimensionUsingDimension = "ClassifyDimensionUsingDimension";
	public static String TransactionalClassification = "TransactionalClassification";
	public static String ClusterDimension = "ClusterDimension";
	public static String ApplyRules = "ApplyRules";
	public static String ManageRules = "ManageRules";
	public static String ExecuteSQL = "ExecuteSQL";
	public static String SynchronizeIDs = "SynchronizeIDs";
	public static String ViewKnowedgeBase = "ViewKnowedgeBase";
	public static String LoadKnowledgeBase = "LoadKnowledgeBase";
	public static String CleanKnowledgeBase = "CleanKnowledgeBase";
	public static String TrainKB = "TrainKB";
	public static String CreateTabulation = "CreateTabulation";
    public static String ViewTabulations = "ViewTabulations";
    public static String ViewDimensionalExplorer = "ViewDimensionalExplorer";
    public static String ViewAlerts="ViewAlerts";
    public static String ViewUpdateUsageDBButton = "ViewUpdateUsageDBButton";
    public static String ConfigureMaintenanceMode = "ConfigureMaintenanceMode";
	
	/**
	 * Declares, for each protected class name, the list of permission names the ACL layer should
	 * track. It does this through the ACManagerSession that ModelUtil returns. The registrations
	 * do not depend on each other's results, but nothing here catches exceptions. An exception
	 * from obtaining the session or from any one call therefore stops the calls after it, and
	 * propagates to the caller.
	 */
	public static void ensureACLMeta() throws Exception{
		ACManagerSession acms = ModelUtil.getACManagerSession();
		// Keyed by DataSet's runtime class name, so moving or renaming DataSet changes the key
		// under which its names are declared; the list itself is DataSet.ALL_PERMS.
		acms.ensureACLMeta(DataSet.class.getName(), DataSet.ALL_PERMS);
		// Keyed by a fixed string rather than a class reference, while the permission list comes
		// from ALL_PERMS of the imported dashboard-package Dashboard. Moving that class changes
		// which list is sent but not the key used.
		acms.ensureACLMeta("com.dorsavik.expensemap.model3.Dashboard", Dashboard.ALL_PERMS);
		// Keyed by the runtime class name of SecurityFilter, like the DataSet line above, with
		// that class's ALL_PERMS as the list.
		acms.ensureACLMeta(SecurityFilter.class.getName(), SecurityFilter.ALL_PERMS);
		
       // The cube configuration class is named by string and given a one-element list holding only
       // CubeAccess, the same text hasCubeAccessPermission checks for.
       acms.ensureACLMeta("com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration",
                   new String[]{"CubeAccess"});
	}
	
	//START************Application level Permissions*******************************************************************************
	public static boolean hasViewAdminPermission(FormContext context) throws Exception{
		// Application-level: no object is involved, so the answer depends only on the user found
		// through the form's session and on the GlobalPermissions member. The private
		// hasPermission(FormContext, GlobalPermissions) shows how that user is found.
		return hasPermission(context, GlobalPermissions.ViewAdmin);
	}
	
	/**
	 * Overload for callers that already hold the ACUser. It skips the session lookup and asks
	 * PermissionCacheImpl directly, so it gives the same answer as the FormContext form whenever
	 * both resolve to the same user.
	 */
	public static boolean hasViewAdminPermission(ACUser user) throws Exception {
		return hasPermission(user, GlobalPermissions.ViewAdmin);
	}
	/**
	 * Parent of the ViewSystemManagement_* checks that follow. Each of those wrappers asks only
	 * for its own member, so within this class holding a sub-permission does not imply holding
	 * this one, or the reverse. Any link between them would have to come from PermissionCacheImpl.
	 */
	public static boolean hasViewSystemManagementPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement);
	}
	public static boolean hasViewSystemManagementPermission(ACUser user) throws Exception{
		return hasPermission(user,GlobalPermissions.ViewSystemManagement);
	}
	/**
	 * This and the checks down to Preference_Management follow one pattern: one GlobalPermissions
	 * member per screen, each with a FormContext form and an ACUser form that differ only in how
	 * the user is obtained.
	 */
	public static boolean hasViewSystemManagement_DataSetsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_DataSets);
	}
	public static boolean hasViewSystemManagement_DataSetsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_DataSets);
	}
	public static boolean hasViewSystemManagement_DimensionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Dimensions);
	}
	public static boolean hasViewSystemManagement_DimensionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Dimensions);
	}
	public static boolean hasViewSystemManagement_MeasuresPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Measures);
	}
	public static boolean hasViewSystemManagement_MeasuresPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Measures);
	}
	public static boolean hasViewSystemManagement_AttachmentsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Attachments);
	}
	public static boolean hasViewSystemManagement_AttachmentsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Attachments);
	}
	public static boolean hasViewSystemManagement_BookmarksPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Bookmarks);
	}
	public static boolean hasViewSystemManagement_BookmarksPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Bookmarks);
	}
	public static boolean hasViewSystemManagement_FeedbackPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Feedback);
	}
	public static boolean hasViewSystemManagement_FeedbackPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Feedback);
	}
	public static boolean hasViewSystemManagement_SecurityFiltersPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_SecurityFilters);
	}
	public static boolean hasViewSystemManagement_SecurityFiltersPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_SecurityFilters);
	}
	public static boolean hasViewSystemManagement_AttributesPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Attributes);
	}
	public static boolean hasViewSystemManagement_AttributesPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Attributes);
	}
	public static boolean hasViewSystemManagement_Preference_ManagementPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSystemManagement_Preference_Management);
	}
	public static boolean hasViewSystemManagement_Preference_ManagementPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSystemManagement_Preference_Management);
	}
	
	/**
	 * Parent of the ViewServerManagement_* checks below. As with system management, each sub-check
	 * here reads only its own member and never consults this one.
	 */
	public static boolean hasViewServerManagementPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement);
	}
	public static boolean hasViewServerManagementPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement);
	}
	public static boolean hasViewServerManagement_ServerConfigurationPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement_ServerConfiguration);
	}
	public static boolean hasViewServerManagement_ServerConfigurationPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement_ServerConfiguration);
	}
	public static boolean hasViewServerManagement_ServerMonitorPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement_ServerMonitor);
	}
	public static boolean hasViewServerManagement_ServerMonitorPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement_ServerMonitor);
	}
	/**
	 * The ServerMonitor sub-checks, like this one, are separate members again. A user can
	 * therefore pass this check while failing hasViewServerManagement_ServerMonitorPermission,
	 * unless the cache ties the two together.
	 */
	public static boolean hasViewServerManagement_ServerMonitor_AdminUsersPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement_ServerMonitor_AdminUsers);
	}
	public static boolean hasViewServerManagement_ServerMonitor_AdminUsersPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement_ServerMonitor_AdminUsers);
	}
	public static boolean hasViewServerManagement_ServerMonitor_SystemCheckPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement_ServerMonitor_SystemCheck);
	}
	public static boolean hasViewServerManagement_ServerMonitor_SystemCheckPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement_ServerMonitor_SystemCheck);
	}
	public static boolean hasViewServerManagement_ServerMonitor_DatabaseConnectionCheckPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewServerManagement_ServerMonitor_DatabaseConnectionCheck);
	}
	public static boolean hasViewServerManagement_ServerMonitor_DatabaseConnectionCheckPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewServerManagement_ServerMonitor_DatabaseConnectionCheck);
	}
	/**
	 * User-management checks start here. Each check is application-wide, so a company or user
	 * screen is either visible for every data set or for none.
	 */
	public static boolean hasViewUserManagement_CompaniesPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Companies);
	}
	public static boolean hasViewUserManagement_CompaniesPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Companies);
	}
	public static boolean hasViewUserManagement_UsersPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Users);
	}
	public static boolean hasViewUserManagement_UsersPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Users);
	}
	public static boolean hasViewUserManagement_RolesPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Roles);
	}
	public static boolean hasViewUserManagement_RolesPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Roles);
	}
	public static boolean hasViewUserManagement_UserRoleManagementPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_UserRoleManagement);
	}
	public static boolean hasViewUserManagement_UserRoleManagementPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_UserRoleManagement);
	}
	/**
	 * Parent of the ViewUserManagement_Permissions_* checks. As above, each sub-check reads only
	 * its own member.
	 */
	public static boolean hasViewUserManagement_PermissionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Permissions);
	}
	public static boolean hasViewUserManagement_PermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Permissions);
	}
	public static boolean hasViewUserManagement_Permissions_ApplicationPermissionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Permissions_ApplicationPermissions);
	}
	public static boolean hasViewUserManagement_Permissions_ApplicationPermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Permissions_ApplicationPermissions);
	}
	/**
	 * Application-wide access to the data-set permission screen. It is separate from the
	 * per-object hasModifyPermissionsPermission further down, and passing one says nothing about
	 * the other.
	 */
	public static boolean hasViewUserManagement_Permissions_DataSetPermissionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Permissions_DataSetPermissions);
	}
	public static boolean hasViewUserManagement_Permissions_DataSetPermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Permissions_DataSetPermissions);
	}
	public static boolean hasViewUserManagement_Permissions_SharedPermissionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Permissions_SharedPermissions);
	}
	
	/**
	 * Only an ACUser form of this check exists. A caller holding just a FormContext must find the
	 * user itself, the way the private FormContext helper does.
	 */
	public static boolean hasViewUserManagement_Permissions_DataManagerPermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user,GlobalPermissions.ViewUserManagement_Permissions_DataManagerPermissions);
	}
	
	/**
	 * ACUser form of the SharedPermissions check. Its FormContext form sits above the DataManager
	 * check, not next to it.
	 */
	public static boolean hasViewUserManagement_Permissions_SharedPermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Permissions_SharedPermissions);
	}
	public static boolean hasViewUserManagement_Permissions_OtherPermissionsPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewUserManagement_Permissions_OtherPermissions);
	}
	public static boolean hasViewUserManagement_Permissions_OtherPermissionsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUserManagement_Permissions_OtherPermissions);
	}
	public static boolean hasViewSharingPermission(FormContext context) throws Exception{
		return hasPermission(context, GlobalPermissions.ViewSharing);
	}
	public static boolean hasViewSharingPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewSharing);
	}
	
	/**
	 * Checked application-wide. No DataSet is passed, so the right to create data sets cannot be
	 * limited to particular data sets through this method.
	 */
	public static boolean hasCreateDataSetPermission(FormContext context) throws Exception {
		return hasPermission(context, GlobalPermissions.CreateDataSet);
	}
	public static boolean hasCreateDataSetPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.CreateDataSet);
	}
	/**
	 * Export to CSV or Excel is application-wide. By contrast, ExportToSP and the dashboard PDF
	 * export are checked per data set further down.
	 */
	public static boolean hasExportTo_CSV_OR_ExcelPermission(FormContext context) throws Exception {
		return hasPermission(context, GlobalPermissions.ExportTo_CSV_OR_Excel);
	}
	public static boolean hasExportTo_CSV_OR_ExcelPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ExportTo_CSV_OR_Excel);
	}
	public static boolean hasTransaction_Column_LevelPermission(FormContext context) throws Exception {
		return hasPermission(context, GlobalPermissions.Transaction_Column_Level);
	}
	public static boolean hasTransaction_Column_LevelPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.Transaction_Column_Level);
	}
	
	
	
	//START********************Data Set level permissions ***************************************************************	
	
	public static boolean hasViewDimensionsPermission(FormContext context, DataSet ds) throws Exception{
		// Data-set level: the name is checked against this data set's own ACObject, so the same
		// user can pass for one data set and fail for another. ds must not be null, because
		// ds.getACObject() is called without a guard. The FormContext is handed to ACManager as
		// is, and ACManager does the user lookup.
		boolean isOk = ACManager.getManager().hasPermission(context, ViewDimensions, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewDimensionsPermission(ACUser user, DataSet ds) throws Exception{
		// ACUser form of the same check. It reads the same name against the same ACObject and
		// differs only in who identifies the caller.
		boolean isOk = ACManager.getManager().hasPermission(user, ViewDimensions, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewBookmarksPermission(FormContext context, DataSet ds) throws Exception{
		boolean isOk = ACManager.getManager().hasPermission(context, ViewBookmarks, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Unlike its FormContext partner, this form declares no checked exception, so a caller needs
	 * no try block or throws clause for it.
	 */
	public static boolean hasViewBookmarksPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewBookmarks, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewAttachmentsPermission(FormContext context, DataSet ds) throws Exception{
		boolean isOk = ACManager.getManager().hasPermission(context, ViewAttachments, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewAttachmentsPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewAttachments, ds.getACObject());
		return isOk;
	}
	
	/**
	 * From here on, both forms of each data-set check declare no checked exception. The exception
	 * is hasCreateSecurityFilterPermission(FormContext, DataSet), which declares Exception like
	 * the first few above.
	 */
	public static boolean hasViewSearchPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewSearch, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewSearchPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewSearch, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Feedback has separate names for view, create, manage, approve, reject, submit and delete.
	 * Each wrapper reads exactly one of them, so in this class granting ManageFeedback does not by
	 * itself pass ApproveFeedback or DeleteFeedback.
	 */
	public static boolean hasViewFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewAnalyticsPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewAnalytics, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewAnalyticsPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewAnalytics, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewPreferencesPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewPreferences, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewPreferencesPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewPreferences, ds.getACObject());
		return isOk;
	}
	
	/**
	 * The Admin names are distinct from the View names. For example, a user with AdminBookmarks
	 * but not ViewBookmarks passes this check and fails hasViewBookmarksPermission, unless
	 * ACManager relates the two.
	 */
	public static boolean hasAdminBookmarksPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, AdminBookmarks, ds.getACObject());
		return isOk;
	}

	public static boolean hasAdminBookmarksPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, AdminBookmarks, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasAdminAttachmentsPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, AdminAttachments, ds.getACObject());
		return isOk;
	}

	public static boolean hasAdminAttachmentsPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, AdminAttachments, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasAdminAnalyticsPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, AdminAnalytics, ds.getACObject());
		return isOk;
	}

	public static boolean hasAdminAnalyticsPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, AdminAnalytics, ds.getACObject());
		return isOk;
	}
	
	/**
	 * The Create* checks that follow each guard the creation of one kind of item inside an
	 * existing data set. Each is answered from that data set's ACObject, not application-wide.
	 */
	public static boolean hasCreateBookmarkPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateBookmark, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateBookmarkPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateBookmark, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateAnalyticPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateAnalytic, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateAnalyticPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateAnalytic, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateDimensionPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateDimension, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateDimensionPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateDimension, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateMeasurePermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateMeasure, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateMeasurePermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateMeasure, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateMappingPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateMapping, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateMappingPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateMapping, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateAttachmentPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateAttachment, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateAttachmentPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateAttachment, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Like the first few checks above, this FormContext form declares Exception, while its ACUser
	 * partner declares none.
	 */
	public static boolean hasCreateSecurityFilterPermission(FormContext context, DataSet ds) throws Exception {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateSecurityFilter, ds.getACObject());
		return isOk;
	}

	public static boolean hasCreateSecurityFilterPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, CreateSecurityFilter, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasManageFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ManageFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasManageFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ManageFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasApproveFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ApproveFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasApproveFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ApproveFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasRejectFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, RejectFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasRejectFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, RejectFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasSubmitFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, SubmitFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasSubmitFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, SubmitFeedback, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasDeleteFeedbackPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, DeleteFeedback, ds.getACObject());
		return isOk;
	}

	public static boolean hasDeleteFeedbackPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, DeleteFeedback, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Export to SP is granted per data set, unlike the application-wide CSV or Excel export check.
	 */
	public static boolean hasExportToSPPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ExportToSP, ds.getACObject());
		return isOk;
	}

	public static boolean hasExportToSPPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ExportToSP, ds.getACObject());
		return isOk;
	}
	
	/**
	 * View and ViewData are separate names on the same ACObject. A user can pass this check and
	 * still fail hasViewDataPermission for the same data set.
	 */
	public static boolean hasViewPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, View, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, View, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasViewDataPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewData, ds.getACObject());
		return isOk;
	}

	public static boolean hasViewDataPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewData, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Edit, Delete and ModifyPermissions are three independent names on the data set's ACObject.
	 * None of these wrappers checks another, so each right must be granted on its own.
	 */
	public static boolean hasEditPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, Edit, ds.getACObject());
		return isOk;
	}

	public static boolean hasEditPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, Edit, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasDeletePermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, Delete, ds.getACObject());
		return isOk;
	}

	public static boolean hasDeletePermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, Delete, ds.getACObject());
		return isOk;
	}
	
	/**
	 * Per data set, and distinct from the application-wide
	 * ViewUserManagement_Permissions_DataSetPermissions check above.
	 */
	public static boolean hasModifyPermissionsPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ModifyPermissions, ds.getACObject());
		return isOk;
	}

	public static boolean hasModifyPermissionsPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ModifyPermissions, ds.getACObject());
		return isOk;
	}

	/**
	 * The NewDashboard checks read names on the data set's ACObject, not on a dashboard object.
	 * Dashboard rights are therefore decided per data set.
	 */
	public static boolean hasViewNewDashboardPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ViewNewDashboard, ds.getACObject());
		return isOk;
	}
	public static boolean hasViewNewDashboardPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ViewNewDashboard, ds.getACObject());
		return isOk;
	}
	
	public static boolean hasCreateNewDashboardPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, CreateNewDashboard, ds.getACObject());
		return isOk;
	}
	public static boolean hasCreateNewDashboardPermission(ACUser user, DataSet ds) {
		// Passes the literal text instead of the CreateNewDashboard field. This check stays in
		// step with the FormContext form above only while the two values are equal.
		boolean isOk = ACManager.getManager().hasPermission(user, "CreateNewDashboard", ds.getACObject());
		return isOk;
	}
	
	public static boolean hasExportToPdfForNewDashboardPermission(FormContext context, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(context, ExportToPdfForNewDashboard, ds.getACObject());
		return isOk;
	}
	public static boolean hasExportToPdfForNewDashboardPermission(ACUser user, DataSet ds) {
		boolean isOk = ACManager.getManager().hasPermission(user, ExportToPdfForNewDashboard, ds.getACObject());
		return isOk;
	}
	
	/**
	 * An application-level check placed among the data-set checks. It takes no DataSet and goes
	 * through GlobalPermissions like the checks at the top.
	 */
	public static boolean hasWebserviceAccessPermission(FormContext context) throws Exception {
		return hasPermission(context, GlobalPermissions.WebserviceAccess);
	}

	public static boolean hasWebserviceAccessPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.WebserviceAccess);
	}

    public static boolean hasTabulationAdminPermission(ACUser user, DataSet ds) {
		// The field read here holds the text TabulationsAdministration, so that is the name
		// checked on the data set's ACObject. There is only an ACUser form.
		boolean isOk = ACManager.getManager().hasPermission(user, ViewCancelDeleteAllTabulations, ds.getACObject());
		return isOk;        
    }
	
	/**
	 * Takes the ACObject from the caller rather than from a DataSet, so the same check works for
	 * any protected object. CubeAccess is the one name ensureACLMeta declares for the cube
	 * configuration class.
	 */
	public static boolean hasCubeAccessPermission(ACUser user, ACObject ac) {
		boolean isOk = ACManager.getManager().hasPermission(user, CubeAccess, ac);
		return isOk;
	}
	
	/**
	 * From here to hasTrainKBPermission, every check has only an ACUser form and is
	 * application-wide. Cube, hierarchy, rule and knowledge-base operations are therefore granted
	 * for all cubes at once rather than per object.
	 */
	public static boolean hasViewDataManagerPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewDataManager);
	}
	public static boolean hasCreateCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.CreateCube);
	}
	public static boolean hasEditCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.EditCube);
	}
	public static boolean hasAppendReplaceMergePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.AppendReplaceMerge);
	}
	public static boolean hasDeleteCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.DeleteCube);
	}
	public static boolean hasProcessCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ProcessCube);
	}
	public static boolean hasExportCMDDPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ExportCMDD);
	}
	public static boolean hasValidateCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ValidateCube);
	}
	public static boolean hasPublishCubePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.PublishCube);
	}
	public static boolean hasViewEnrichmentPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewEnrichment);
	}
	public static boolean hasViewHierarchyPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewHierarchy);
	}
	public static boolean hasEditHierarchyPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.EditHierarchy);
	}
	public static boolean hasClassifyDimensionUsingKBPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ClassifyDimensionUsingKB);
	}
	public static boolean hasClassifyDimensionUsingDimensionPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ClassifyDimensionUsingDimension);
	}
	public static boolean hasTransactionalClassificationPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.TransactionalClassification);
	}
	public static boolean hasClusterDimensionPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ClusterDimension);
	}
	public static boolean hasApplyRulesPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ApplyRules);
	}
	public static boolean hasManageRulesPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ManageRules);
	}
	/**
	 * Same single-member pattern as its neighbours. Whether a grant reaches this user is decided
	 * only by PermissionCacheImpl.hasApplicationPermission.
	 */
	public static boolean hasExecuteSQLPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ExecuteSQL);
	}
	public static boolean hasSynchronizeIDsPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.SynchronizeIDs);
	}
	/**
	 * Passes GlobalPermissions.ViewKnowedgeBase, spelled as in that member, so the String field of
	 * the same name in this class plays no part in this check.
	 */
	public static boolean hasViewKnowedgeBasePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewKnowedgeBase);
	}
	public static boolean hasLoadKnowledgeBasePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.LoadKnowledgeBase);
	}
	public static boolean hasCleanKnowledgeBasePermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.CleanKnowledgeBase);
	}
	public static boolean hasTrainKBPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.TrainKB);
	}
    /**
     * Unlike the cube checks above, tabulation rights are checked per data set against its
     * ACObject, using the CreateTabulation field.
     */
    public static boolean hasCreateTabulationPermission(ACUser user, DataSet ds){
        
        return ACManager.getManager().hasPermission(user, CreateTabulation, ds.getACObject());
    }
    public static boolean hasViewTabulationsPermission(ACUser user, DataSet ds) {
        // Passes the literal text rather than the ViewTabulations field. Editing that field's
        // value would not change this check.
        return ACManager.getManager().hasPermission(user, "ViewTabulations", ds.getACObject());
    }
    public static boolean hasViewDimensionalExplorerPermission(ACUser user, DataSet ds){
        // Also passes a literal rather than the ViewDimensionalExplorer field, so the two have to
        // be kept equal by hand.
        return ACManager.getManager().hasPermission(user, "ViewDimensionalExplorer", ds.getACObject());
    }

    /**
     * A different path from the rest of the object checks. It asks PermissionCacheImpl rather than
     * ACManager, checks the bookmark's own ACObject rather than a data set's, and asks for
     * ViewData rather than ViewBookmarks. It is not the same check as hasViewBookmarksPermission,
     * which tests a whole data set. bk must not be null.
     */
    public static boolean hasViewBookmarkPermission(ACUser user, EMBookmark bk) {
        return PermissionCacheImpl.getInstance().hasPermission(user, bk.getACObject(), false, "ViewData");
    }
    
    public static boolean hasViewAlertsPermission(ACUser user, DataSet ds)
    {
        // Reads the ViewAlerts field against the data set's ACObject. There is only an ACUser
        // form.
        return ACManager.getManager().hasPermission(user, ViewAlerts, ds.getACObject());
    }
	
	
	//END********************Data Set level permissions ***************************************************************	
	
	
	
	
	
	
	private static boolean hasPermission(FormContext context, GlobalPermissions perm){
		// Gets the ApplicationSession from the form, then the ACSession stored in it, and passes
		// that session's user to the cache. context must not be null. If getFromSession yields
		// null, the getUser call fails with a NullPointerException rather than returning false.
		ApplicationSession appSession = context.getAppSession();
		ACSession acSession = ACSessionUtil.getFromSession(appSession);
		return PermissionCacheImpl.getInstance().hasApplicationPermission(acSession.getUser(), perm);
	}
	
	private static boolean hasPermission(ACUser user, GlobalPermissions perm) {
		// Both private helpers end in the PermissionCacheImpl singleton, so every
		// application-level check in this class, whatever overload the caller used, is answered by
		// hasApplicationPermission for one user and one member.
		return PermissionCacheImpl.getInstance().hasApplicationPermission(user, perm);
	}
	
	/**
	 * Declares Exception like most of the ACUser application checks, although the helper it calls
	 * declares none.
	 */
	public static boolean hasViewUpdateUsageDBButtonPermission(ACUser user) throws Exception{
		return hasPermission(user, GlobalPermissions.ViewUpdateUsageDBButton);
	}
	
	/**
	 * Declares no checked exception, unlike the other ACUser application checks, so it can be
	 * called without handling one. It answers from the same cache as the others.
	 */
	public static boolean hasConfigureMaintenanceModePermission(ACUser user){
		return hasPermission(user, GlobalPermissions.ConfigureMaintenanceMode);
	}
	
	
}
