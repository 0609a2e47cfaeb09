<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.acl.util.UserManagementUtil, com.dorsavik.acl.web.ACFormUtil, com.dorsavik.acl.web.UserRoleForm,
                 com.dorsavik.acl.web.WebPageUtil, com.dorsavik.util.WebUtil, com.dorsavik.web.DefaultFormRenderer" %>
<%-- The user-role assignment (004's acl WebPageUtil.includeUserRoleAssignment): UserRoleForm, posted back to this
     page (FormUtil.defaultProcess, UserRoleFormProcessor); UserManagementUtil.processUserRoleTree handles its
     actions (filter: the users and roles whose names hold the search texts; refresh: save the ticked boxes) and
     draws the grid of users and roles, one box a pair, filling the form's selections, whose hidden fields follow --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewUserManagement_UserRoleManagementPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    UserRoleForm form = (UserRoleForm) ACFormUtil.getUtil().defaultProcess(UserRoleForm.FORM_NAME, pageContext,
            WebPageUtil.getParamsForUserRoleAssignment(pageContext));
%>
<html>
<head><title>User roles</title></head>
<body>
<h1>User roles</h1>
<form method="post" action="user_rolegeneral.jsp">
<p>User <% DefaultFormRenderer.renderInput(form, form.getSearchByUserMeta(), out); %>
   Role <% DefaultFormRenderer.renderInput(form, form.getSearchByRoleMeta(), out); %>
   <% DefaultFormRenderer.renderAction(form.getFilterAction(), out, WebUtil.getAppLocale(pageContext)); %></p>
<% UserManagementUtil.processUserRoleTree(pageContext, form); %>
<p><% DefaultFormRenderer.renderAction(form.getRefreshAction(), out, WebUtil.getAppLocale(pageContext)); %></p>
<% DefaultFormRenderer.renderHiddenFields(form, out); %>
</form>
</body>
</html>
