/*
 * Static helpers that send string parameters to six JSP pages and read them back. For each page
 * there is one include method and two redirect methods, one taking a PageContext and one a
 * FormContext. Each of these fills a new page-specific WebParameters subclass under fixed keys and
 * hands it, with the page path, to WebParametersUtil. A getParamsFor method fetches that subclass
 * for the receiving side, whose getters read the keys written here. Keys and paths are literals
 * repeated in every sender, so any change must be made in all three and in the parameter class.
 */
package com.dorsavik.cubem.web;

import com.dorsavik.web.FormContext;
import com.dorsavik.web.WebParameters;
import com.dorsavik.web.WebParametersUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.PageContext;

public class WebPageUtil {

 /**
  * Fills the five bookmark keys and includes main_bookmark.jsp through includePage. Unlike the
  * redirect variants, it also declares ServletException. No argument is checked, so each value,
  * null included, goes straight to add.
  */
 public static void includeAllBookmarks(PageContext context,
   String cubemetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Bookmarks, String hasAdminBookmarkPermissions)
   throws IOException, ServletException {
  // A new object is created on every call, so parameter sets are never shared between calls.
  WebParameters params = new ParamsAllBookmarks();
  // Uses cubemetaID with a lowercase m to match ParamsAllBookmarks.getCubemetaID; the other pages
  // use cubeMetaID.
  params.add("cubemetaID", cubemetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Bookmarks", ViewSystemManagement_Bookmarks);
  params.add("hasAdminBookmarkPermissions", hasAdminBookmarkPermissions);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/main_bookmark.jsp", params);
 }

 /**
  * Same keys and page as includeAllBookmarks, but the hand-off goes through redirectPage and
  * declares only IOException.
  */
 public static void redirectAllBookmarks(PageContext context,
   String cubemetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Bookmarks, String hasAdminBookmarkPermissions)
   throws IOException {
  WebParameters params = new ParamsAllBookmarks();
  params.add("cubemetaID", cubemetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Bookmarks", ViewSystemManagement_Bookmarks);
  params.add("hasAdminBookmarkPermissions", hasAdminBookmarkPermissions);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/main_bookmark.jsp", params);
 }

 /**
  * Takes a FormContext instead of a PageContext. Its keys and path are copies of those above and
  * must be kept identical.
  */
 public static void redirectAllBookmarks(FormContext context,
   String cubemetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Bookmarks, String hasAdminBookmarkPermissions)
   throws IOException {
  WebParameters params = new ParamsAllBookmarks();
  params.add("cubemetaID", cubemetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Bookmarks", ViewSystemManagement_Bookmarks);
  params.add("hasAdminBookmarkPermissions", hasAdminBookmarkPermissions);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/main_bookmark.jsp", params);
 }

 /**
  * Asks WebParametersUtil for parameters of the ParamsAllBookmarks class and casts the result. The
  * cast throws ClassCastException if another type comes back.
  */
 public static ParamsAllBookmarks getParamsForAllBookmarks(PageContext context) {
  return (ParamsAllBookmarks)WebParametersUtil.getParameters(context, ParamsAllBookmarks.class);
 }

 /**
  * Returns a new zero-length array on each call, so a caller looping over it sees no entries and
  * can change it without affecting other callers.
  */
 public static String[] getViewPermissionsForAllBookmarks() {
  return new String[] {
   };
 }

 /**
  * Fills the five keys that ParamsAllDimensions reads and includes dimensions_collection.jsp
  * through includePage. Arguments are stored exactly as given.
  */
 public static void includeAllDimensions(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Dimensions, String isEM)
   throws IOException, ServletException {
  WebParameters params = new ParamsAllDimensions();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Dimensions", ViewSystemManagement_Dimensions);
  // The key isEM must match the literal in ParamsAllDimensions.getIsEM, or the receiving page
  // reads nothing under it.
  params.add("isEM", isEM);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/dimensions_collection.jsp", params);
 }

 /**
  * Redirect form of includeAllDimensions with the same keys and path; it declares only
  * IOException.
  */
 public static void redirectAllDimensions(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Dimensions, String isEM)
   throws IOException {
  WebParameters params = new ParamsAllDimensions();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Dimensions", ViewSystemManagement_Dimensions);
  params.add("isEM", isEM);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/dimensions_collection.jsp", params);
 }

 /**
  * FormContext overload with a third copy of the dimension keys and path, which must stay in step
  * with the other two.
  */
 public static void redirectAllDimensions(FormContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Dimensions, String isEM)
   throws IOException {
  WebParameters params = new ParamsAllDimensions();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Dimensions", ViewSystemManagement_Dimensions);
  params.add("isEM", isEM);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/dimensions_collection.jsp", params);
 }

 /**
  * Fetches and casts the dimension page parameters; a result of any other type throws
  * ClassCastException at the cast.
  */
 public static ParamsAllDimensions getParamsForAllDimensions(PageContext context) {
  return (ParamsAllDimensions)WebParametersUtil.getParameters(context, ParamsAllDimensions.class);
 }

 /**
  * Always a new empty array, so it grants nothing to iterate over.
  */
 public static String[] getViewPermissionsForAllDimensions() {
  return new String[] {
   };
 }

 /**
  * Fills the five keys that ParamsAllMeasures reads and includes main_measure.jsp. HelpUtilClass
  * is carried as a plain string like every other value.
  */
 public static void includeAllMeasures(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Measures, String HelpUtilClass)
   throws IOException, ServletException {
  WebParameters params = new ParamsAllMeasures();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Measures", ViewSystemManagement_Measures);
  params.add("HelpUtilClass", HelpUtilClass);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/main_measure.jsp", params);
 }

 /**
  * Redirect form of includeAllMeasures with the same keys and path; it declares only IOException.
  */
 public static void redirectAllMeasures(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Measures, String HelpUtilClass)
   throws IOException {
  WebParameters params = new ParamsAllMeasures();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Measures", ViewSystemManagement_Measures);
  params.add("HelpUtilClass", HelpUtilClass);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/main_measure.jsp", params);
 }

 /**
  * FormContext overload; its keys and path repeat the two methods above.
  */
 public static void redirectAllMeasures(FormContext context,
   String cubeMetaID, String ContainerACObjectID, String CreatePermissions, String ViewSystemManagement_Measures, String HelpUtilClass)
   throws IOException {
  WebParameters params = new ParamsAllMeasures();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("CreatePermissions", CreatePermissions);
  params.add("ViewSystemManagement_Measures", ViewSystemManagement_Measures);
  params.add("HelpUtilClass", HelpUtilClass);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/main_measure.jsp", params);
 }

 /**
  * Fetches the measure page parameters as ParamsAllMeasures; the cast fails with
  * ClassCastException on any other type.
  */
 public static ParamsAllMeasures getParamsForAllMeasures(PageContext context) {
  return (ParamsAllMeasures)WebParametersUtil.getParameters(context, ParamsAllMeasures.class);
 }

 /**
  * Returns a new zero-length array each time.
  */
 public static String[] getViewPermissionsForAllMeasures() {
  return new String[] {
   };
 }

 /**
  * Sends only two keys to attributes.jsp, without the ContainerACObjectID and CreatePermissions
  * that the bookmark, dimension and measure pages get.
  */
 public static void includeAllAttributes(PageContext context,
   String cubeMetaID, String ViewSystemManagement_Attributes)
   throws IOException, ServletException {
  WebParameters params = new ParamsAllAttributes();
params.add("cubeMetaID", cubeMetaID);
  params.add("ViewSystemManagement_Attributes", ViewSystemManagement_Attributes);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/attributes.jsp", params);
 }

 /**
  * Redirect form with the same two keys and path; it declares only IOException.
  */
 public static void redirectAllAttributes(PageContext context,
   String cubeMetaID, String ViewSystemManagement_Attributes)
   throws IOException {
  WebParameters params = new ParamsAllAttributes();
params.add("cubeMetaID", cubeMetaID);
  params.add("ViewSystemManagement_Attributes", ViewSystemManagement_Attributes);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/attributes.jsp", params);
 }

 /**
  * FormContext overload; a key added here but not in ParamsAllAttributes would have no typed
  * getter.
  */
 public static void redirectAllAttributes(FormContext context,
   String cubeMetaID, String ViewSystemManagement_Attributes)
   throws IOException {
  WebParameters params = new ParamsAllAttributes();
params.add("cubeMetaID", cubeMetaID);
  params.add("ViewSystemManagement_Attributes", ViewSystemManagement_Attributes);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/attributes.jsp", params);
 }

 /**
  * Fetches the attributes page parameters and casts them to ParamsAllAttributes.
  */
 public static ParamsAllAttributes getParamsForAllAttributes(PageContext context) {
  return (ParamsAllAttributes)WebParametersUtil.getParameters(context, ParamsAllAttributes.class);
 }

 /**
  * Returns a new empty array on each call.
  */
 public static String[] getViewPermissionsForAllAttributes() {
  return new String[] {
   };
 }

 /**
  * Fills the four keys that ParamsPreferenceManagementGeneral reads and includes the page. The
  * path literal preference_managment.jsp is repeated in all three senders and must be the same in
  * each.
  */
 public static void includePreferenceManagementGeneral(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String ViewDataPermissions, String ViewSystemManagement_Preference_Management)
   throws IOException, ServletException {
  WebParameters params = new ParamsPreferenceManagementGeneral();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("ViewDataPermissions", ViewDataPermissions);
  params.add("ViewSystemManagement_Preference_Management", ViewSystemManagement_Preference_Management);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/preference_managment.jsp", params);
 }

 /**
  * Redirect form with the same four keys and path; it declares only IOException.
  */
 public static void redirectPreferenceManagementGeneral(PageContext context,
   String cubeMetaID, String ContainerACObjectID, String ViewDataPermissions, String ViewSystemManagement_Preference_Management)
   throws IOException {
  WebParameters params = new ParamsPreferenceManagementGeneral();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("ViewDataPermissions", ViewDataPermissions);
  params.add("ViewSystemManagement_Preference_Management", ViewSystemManagement_Preference_Management);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/preference_managment.jsp", params);
 }

 /**
  * FormContext overload of the same redirect.
  */
 public static void redirectPreferenceManagementGeneral(FormContext context,
   String cubeMetaID, String ContainerACObjectID, String ViewDataPermissions, String ViewSystemManagement_Preference_Management)
   throws IOException {
  WebParameters params = new ParamsPreferenceManagementGeneral();
  params.add("cubeMetaID", cubeMetaID);
  params.add("ContainerACObjectID", ContainerACObjectID);
  params.add("ViewDataPermissions", ViewDataPermissions);
  params.add("ViewSystemManagement_Preference_Management", ViewSystemManagement_Preference_Management);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/preference_managment.jsp", params);
 }

 /**
  * Fetches the preference management parameters and casts them to
  * ParamsPreferenceManagementGeneral.
  */
 public static ParamsPreferenceManagementGeneral getParamsForPreferenceManagementGeneral(PageContext context) {
  return (ParamsPreferenceManagementGeneral)WebParametersUtil.getParameters(context, ParamsPreferenceManagementGeneral.class);
 }

 /**
  * Returns a new zero-length array each time.
  */
 public static String[] getViewPermissionsForPreferenceManagementGeneral() {
  return new String[] {
   };
 }

 /**
  * Fills the four keys of ParamsUserPreference and includes users_prefs_general.jsp. Here the keys
  * are acUserId and cubeMetaId, both ending in a lowercase d, unlike the cubeMetaID used by most
  * other pages.
  */
 public static void includeUserPreference(PageContext context,
   String acUserId, String cubeMetaId, String selfRoles, String leaveAlone)
   throws IOException, ServletException {
  WebParameters params = new ParamsUserPreference();
  params.add("acUserId", acUserId);
  params.add("cubeMetaId", cubeMetaId);
  params.add("selfRoles", selfRoles);
  params.add("leaveAlone", leaveAlone);
  WebParametersUtil.includePage(context, "jsp/cubem/jsp/users_prefs_general.jsp", params);
 }

 /**
  * Redirect form with the same keys and path; it declares only IOException.
  */
 public static void redirectUserPreference(PageContext context,
   String acUserId, String cubeMetaId, String selfRoles, String leaveAlone)
   throws IOException {
  WebParameters params = new ParamsUserPreference();
  params.add("acUserId", acUserId);
  params.add("cubeMetaId", cubeMetaId);
  params.add("selfRoles", selfRoles);
  params.add("leaveAlone", leaveAlone);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/users_prefs_general.jsp", params);
 }

 /**
  * FormContext overload; its keys must match the include and PageContext redirect above.
  */
 public static void redirectUserPreference(FormContext context,
   String acUserId, String cubeMetaId, String selfRoles, String leaveAlone)
   throws IOException {
  WebParameters params = new ParamsUserPreference();
  params.add("acUserId", acUserId);
  params.add("cubeMetaId", cubeMetaId);
  params.add("selfRoles", selfRoles);
  params.add("leaveAlone", leaveAlone);
  WebParametersUtil.redirectPage(context, "jsp/cubem/jsp/users_prefs_general.jsp", params);
 }

 /**
  * Fetches the user preference parameters and casts them to ParamsUserPreference.
  */
 public static ParamsUserPreference getParamsForUserPreference(PageContext context) {
  return (ParamsUserPreference)WebParametersUtil.getParameters(context, ParamsUserPreference.class);
 }

 /**
  * Returns a new empty array on every call.
  */
 public static String[] getViewPermissionsForUserPreference() {
  return new String[] {
   };
 }
}
