<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.acl.web.ACFormUtil, com.dorsavik.acl.web.MainRoleForm, com.dorsavik.acl.web.WebPageUtil,
                 com.dorsavik.web.DefaultFormRenderer, com.dorsavik.web.Form" %>
<%-- The roles (004's acl WebPageUtil.includeRoleList): MainRoleForm, posted back to this page, where
     FormUtil.defaultProcess hands the triggered action (create, edit, delete, save, cancel) to MainRoleFormProcessor
     through the formProcessor bean; the form is drawn by the framework's renderer --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewUserManagement_RolesPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    Form form = ACFormUtil.getUtil().defaultProcess(MainRoleForm.FORM_NAME, pageContext,
            WebPageUtil.getParamsForRoleList(pageContext));
%>
<html>
<head><title>Roles</title></head>
<body>
<h1>Roles</h1>
<form method="post" action="main_role.jsp">
<% DefaultFormRenderer.render(form, out); %>
</form>
</body>
</html>
