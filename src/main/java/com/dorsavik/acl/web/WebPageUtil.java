/*
 * Static helpers that reach eight admin pages under jsp/acl/admin through typed calls instead of
 * raw paths and loose parameter strings. For each page, a page-specific WebParameters subclass is
 * created fresh, filled with named string values and passed with the page path to
 * WebParametersUtil. The values are then either included within the current PageContext or
 * redirected from a PageContext or a FormContext. The matching getParamsFor method asks
 * WebParametersUtil for an object of the same subclass and casts it. The class holds no fields, so
 * calls share no state and need no particular order.
 */
package com.dorsavik.acl.web;

import com.dorsavik.web.FormContext;
import com.dorsavik.web.WebParameters;
import com.dorsavik.web.WebParametersUtil;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

public class WebPageUtil {
    /**
     * Fills a ParamsACPermissionRoleGeneral with four values under keys spelled exactly like the
     * arguments, then includes permission_role_general.jsp; unlike the redirect variants it may
     * also throw ServletException.
     */
    public static void includeACPermissionRoleGeneral(PageContext pageContext, String acObjectTreeIDXML, String rolesIDs, String subcontext, String datasetId) throws IOException, javax.servlet.ServletException {
        // A new Params object is built on every call, so values from an earlier call never carry
        // over into this one.
        final WebParameters params = new ParamsACPermissionRoleGeneral();
        params.add("acObjectTreeIDXML",acObjectTreeIDXML);
        params.add("rolesIDs",rolesIDs);
        params.add("subcontext",subcontext);
        params.add("datasetId",datasetId);
        // Any value includePage returns is dropped here; of all the include methods, only
        // includeAdminTree keeps and returns it.
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/permission_role_general.jsp", params);
    }

    /**
     * Uses the same four keys and path as the include, so a key renamed in one of these three
     * methods must be renamed in the other two as well.
     */
    public static void redirectACPermissionRoleGeneral(PageContext pageContext, String acObjectTreeIDXML, String rolesIDs, String subcontext, String datasetId) throws IOException {
        final WebParameters params = new ParamsACPermissionRoleGeneral();
        params.add("acObjectTreeIDXML",acObjectTreeIDXML);
        params.add("rolesIDs",rolesIDs);
        params.add("subcontext",subcontext);
        params.add("datasetId",datasetId);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/permission_role_general.jsp", params);
    }

    /**
     * Overload taking a FormContext instead of a PageContext; the keys, their order and the target
     * path match the PageContext version.
     */
    public static void redirectACPermissionRoleGeneral(FormContext formContext, String acObjectTreeIDXML, String rolesIDs, String subcontext, String datasetId) throws IOException {
        final WebParameters params = new ParamsACPermissionRoleGeneral();
        params.add("acObjectTreeIDXML",acObjectTreeIDXML);
        params.add("rolesIDs",rolesIDs);
        params.add("subcontext",subcontext);
        params.add("datasetId",datasetId);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/permission_role_general.jsp", params);
    }

    /**
     * Looks up this page's parameters in WebParametersUtil by class and casts them; an object of
     * another type makes the cast throw ClassCastException, while null passes through as null.
     */
    public static ParamsACPermissionRoleGeneral getParamsForACPermissionRoleGeneral(PageContext pageContext) {
        return (ParamsACPermissionRoleGeneral) WebParametersUtil.getParameters(pageContext, ParamsACPermissionRoleGeneral.class);
    }
    /**
     * Returns a new zero-length array on each call, so this page declares no view permissions and
     * a caller changing the array affects no one else.
     */
    public static String[] getViewPermissionsForACPermissionRoleGeneral() {
        return new String[]{};
    }

    /**
     * The admin tree takes no arguments, and this is the only include whose result is returned: it
     * is cast to String, so a non-String result throws ClassCastException and null comes back as
     * null.
     */
    public static String includeAdminTree(PageContext pageContext) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsAdminTree();
        return (String) WebParametersUtil.includePage(pageContext, "jsp/acl/admin/user_tree.jsp", params);
    }

    /**
     * Hands retVal straight to WebParametersUtil.setReturnValue, with no page path or check; it is
     * the only method here that sets a return value.
     */
    public static void setAdminTreeReturnVal(PageContext pageContext, String retVal) throws IOException {
        WebParametersUtil.setReturnValue(pageContext, retVal);
    }

    /**
     * Redirects with an empty ParamsAdminTree, since nothing is added; the path alone picks the
     * page.
     */
    public static void redirectAdminTree(PageContext pageContext) throws IOException {
        final WebParameters params = new ParamsAdminTree();
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/user_tree.jsp", params);
    }

    /**
     * FormContext overload of the same redirect with no parameters.
     */
    public static void redirectAdminTree(FormContext formContext) throws IOException {
        final WebParameters params = new ParamsAdminTree();
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/user_tree.jsp", params);
    }

    /**
     * Same lookup-and-cast as the other getParamsFor methods; a wrong type throws
     * ClassCastException.
     */
    public static ParamsAdminTree getParamsForAdminTree(PageContext pageContext) {
        return (ParamsAdminTree) WebParametersUtil.getParameters(pageContext, ParamsAdminTree.class);
    }
    /**
     * Fresh empty array: the admin tree declares no view permissions.
     */
    public static String[] getViewPermissionsForAdminTree() {
        return new String[]{};
    }

    /**
     * Stores its single value under UserManagement_Users_Permission, matching the argument name
     * case for case; the AdminUI methods add the same key.
     */
    public static void includeUserList(PageContext pageContext, String UserManagement_Users_Permission) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsUserList();
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/main_user.jsp", params);
    }

    /**
     * Same key and main_user.jsp path as the include, so edits must keep these three methods in
     * step.
     */
    public static void redirectUserList(PageContext pageContext, String UserManagement_Users_Permission) throws IOException {
        final WebParameters params = new ParamsUserList();
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/main_user.jsp", params);
    }

    /**
     * FormContext overload with identical key and target.
     */
    public static void redirectUserList(FormContext formContext, String UserManagement_Users_Permission) throws IOException {
        final WebParameters params = new ParamsUserList();
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/main_user.jsp", params);
    }

    /**
     * Cast lookup for the user list parameters; ClassCastException if another type is stored.
     */
    public static ParamsUserList getParamsForUserList(PageContext pageContext) {
        return (ParamsUserList) WebParametersUtil.getParameters(pageContext, ParamsUserList.class);
    }
    /**
     * No view permissions for the user list; a new empty array on each call.
     */
    public static String[] getViewPermissionsForUserList() {
        return new String[]{};
    }

    /**
     * Mirrors the user list group, using UserManagement_Roles_Permission and main_role.jsp.
     */
    public static void includeRoleList(PageContext pageContext, String UserManagement_Roles_Permission) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsRoleList();
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/main_role.jsp", params);
    }

    /**
     * Key and path must stay identical to includeRoleList.
     */
    public static void redirectRoleList(PageContext pageContext, String UserManagement_Roles_Permission) throws IOException {
        final WebParameters params = new ParamsRoleList();
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/main_role.jsp", params);
    }

    /**
     * FormContext overload; same key and target page.
     */
    public static void redirectRoleList(FormContext formContext, String UserManagement_Roles_Permission) throws IOException {
        final WebParameters params = new ParamsRoleList();
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/main_role.jsp", params);
    }

    /**
     * Cast lookup for the role list parameters.
     */
    public static ParamsRoleList getParamsForRoleList(PageContext pageContext) {
        return (ParamsRoleList) WebParametersUtil.getParameters(pageContext, ParamsRoleList.class);
    }
    /**
     * Empty array each call: no view permissions for the role list.
     */
    public static String[] getViewPermissionsForRoleList() {
        return new String[]{};
    }

    /**
     * The only single-value group whose key is not a UserManagement permission key; permissionType
     * goes to role_permission.jsp.
     */
    public static void includeRolePermissions(PageContext pageContext, String permissionType) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsRolePermissions();
        params.add("permissionType",permissionType);
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/role_permission.jsp", params);
    }

    /**
     * Same permissionType key and role_permission.jsp path as the include.
     */
    public static void redirectRolePermissions(PageContext pageContext, String permissionType) throws IOException {
        final WebParameters params = new ParamsRolePermissions();
        params.add("permissionType",permissionType);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/role_permission.jsp", params);
    }

    /**
     * FormContext overload of the role permissions redirect.
     */
    public static void redirectRolePermissions(FormContext formContext, String permissionType) throws IOException {
        final WebParameters params = new ParamsRolePermissions();
        params.add("permissionType",permissionType);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/role_permission.jsp", params);
    }

    /**
     * Cast lookup; a stored object of another type throws ClassCastException.
     */
    public static ParamsRolePermissions getParamsForRolePermissions(PageContext pageContext) {
        return (ParamsRolePermissions) WebParametersUtil.getParameters(pageContext, ParamsRolePermissions.class);
    }
    /**
     * Returns a new zero-length array, so role permissions declares no view permissions.
     */
    public static String[] getViewPermissionsForRolePermissions() {
        return new String[]{};
    }

    /**
     * Adds three values in fixed order: aCObjectID, PermissionEditorModelClass and
     * UserManagement_Permissions_Permission; the last two keys also appear in the AdminUI group
     * and are spelled the same there.
     */
    public static void includePermissionEditor(PageContext pageContext, String aCObjectID, String PermissionEditorModelClass, String UserManagement_Permissions_Permission) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsPermissionEditor();
        params.add("aCObjectID",aCObjectID);
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/permission_editor_main.jsp", params);
    }

    /**
     * Same three keys and permission_editor_main.jsp path as the include; change all three methods
     * together.
     */
    public static void redirectPermissionEditor(PageContext pageContext, String aCObjectID, String PermissionEditorModelClass, String UserManagement_Permissions_Permission) throws IOException {
        final WebParameters params = new ParamsPermissionEditor();
        params.add("aCObjectID",aCObjectID);
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/permission_editor_main.jsp", params);
    }

    /**
     * FormContext overload with the same three keys.
     */
    public static void redirectPermissionEditor(FormContext formContext, String aCObjectID, String PermissionEditorModelClass, String UserManagement_Permissions_Permission) throws IOException {
        final WebParameters params = new ParamsPermissionEditor();
        params.add("aCObjectID",aCObjectID);
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/permission_editor_main.jsp", params);
    }

    /**
     * Cast lookup for the permission editor parameters.
     */
    public static ParamsPermissionEditor getParamsForPermissionEditor(PageContext pageContext) {
        return (ParamsPermissionEditor) WebParametersUtil.getParameters(pageContext, ParamsPermissionEditor.class);
    }
    /**
     * Fresh empty array: the permission editor declares no view permissions.
     */
    public static String[] getViewPermissionsForPermissionEditor() {
        return new String[]{};
    }

    /**
     * Passes the single UserManagement_UserRoleAssignment_Permission value to
     * user_rolegeneral.jsp; the AdminUI group reuses that key.
     */
    public static void includeUserRoleAssignment(PageContext pageContext, String UserManagement_UserRoleAssignment_Permission) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsUserRoleAssignment();
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/user_rolegeneral.jsp", params);
    }

    /**
     * Same key and path as includeUserRoleAssignment.
     */
    public static void redirectUserRoleAssignment(PageContext pageContext, String UserManagement_UserRoleAssignment_Permission) throws IOException {
        final WebParameters params = new ParamsUserRoleAssignment();
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/user_rolegeneral.jsp", params);
    }

    /**
     * FormContext overload; identical key and target.
     */
    public static void redirectUserRoleAssignment(FormContext formContext, String UserManagement_UserRoleAssignment_Permission) throws IOException {
        final WebParameters params = new ParamsUserRoleAssignment();
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/user_rolegeneral.jsp", params);
    }

    /**
     * Cast lookup for the user-role assignment parameters.
     */
    public static ParamsUserRoleAssignment getParamsForUserRoleAssignment(PageContext pageContext) {
        return (ParamsUserRoleAssignment) WebParametersUtil.getParameters(pageContext, ParamsUserRoleAssignment.class);
    }
    /**
     * No view permissions here; a new empty array on each call.
     */
    public static String[] getViewPermissionsForUserRoleAssignment() {
        return new String[]{};
    }

    /**
     * Widest group: seven values, five of them UserManagement permission keys, four of which the
     * single-page groups also use; the Companies key appears only here, alongside
     * PermissionEditorModelClass and HelpUtilClass, all sent to new_main_frame.jsp.
     */
    public static void includeAdminUI(PageContext pageContext, String PermissionEditorModelClass, String HelpUtilClass, String UserManagement_Companies_Permission, String UserManagement_Users_Permission, String UserManagement_Roles_Permission, String UserManagement_UserRoleAssignment_Permission, String UserManagement_Permissions_Permission) throws IOException, javax.servlet.ServletException {
        final WebParameters params = new ParamsAdminUI();
        // Keys are added in argument order; a key added or renamed here must be changed in all
        // three AdminUI methods.
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("HelpUtilClass",HelpUtilClass);
        params.add("UserManagement_Companies_Permission",UserManagement_Companies_Permission);
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        // Like the other includes apart from the admin tree, it drops whatever includePage
        // returns.
        WebParametersUtil.includePage(pageContext, "jsp/acl/admin/new_main_frame.jsp", params);
    }

    /**
     * Same seven keys and new_main_frame.jsp path as includeAdminUI.
     */
    public static void redirectAdminUI(PageContext pageContext, String PermissionEditorModelClass, String HelpUtilClass, String UserManagement_Companies_Permission, String UserManagement_Users_Permission, String UserManagement_Roles_Permission, String UserManagement_UserRoleAssignment_Permission, String UserManagement_Permissions_Permission) throws IOException {
        final WebParameters params = new ParamsAdminUI();
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("HelpUtilClass",HelpUtilClass);
        params.add("UserManagement_Companies_Permission",UserManagement_Companies_Permission);
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        WebParametersUtil.redirectPage(pageContext, "jsp/acl/admin/new_main_frame.jsp", params);
    }

    /**
     * FormContext overload carrying the same seven values.
     */
    public static void redirectAdminUI(FormContext formContext, String PermissionEditorModelClass, String HelpUtilClass, String UserManagement_Companies_Permission, String UserManagement_Users_Permission, String UserManagement_Roles_Permission, String UserManagement_UserRoleAssignment_Permission, String UserManagement_Permissions_Permission) throws IOException {
        final WebParameters params = new ParamsAdminUI();
        params.add("PermissionEditorModelClass",PermissionEditorModelClass);
        params.add("HelpUtilClass",HelpUtilClass);
        params.add("UserManagement_Companies_Permission",UserManagement_Companies_Permission);
        params.add("UserManagement_Users_Permission",UserManagement_Users_Permission);
        params.add("UserManagement_Roles_Permission",UserManagement_Roles_Permission);
        params.add("UserManagement_UserRoleAssignment_Permission",UserManagement_UserRoleAssignment_Permission);
        params.add("UserManagement_Permissions_Permission",UserManagement_Permissions_Permission);
        WebParametersUtil.redirectPage(formContext, "jsp/acl/admin/new_main_frame.jsp", params);
    }

    /**
     * Cast lookup for the AdminUI parameters; a wrong stored type throws ClassCastException.
     */
    public static ParamsAdminUI getParamsForAdminUI(PageContext pageContext) {
        return (ParamsAdminUI) WebParametersUtil.getParameters(pageContext, ParamsAdminUI.class);
    }
    /**
     * Returns a new empty array, so the admin UI declares no view permissions.
     */
    public static String[] getViewPermissionsForAdminUI() {
        return new String[]{};
    }
}
