<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.acl.web.ACFormUtil, com.dorsavik.acl.web.MainUserForm, com.dorsavik.acl.web.WebPageUtil,
                 com.dorsavik.web.DefaultFormRenderer, com.dorsavik.web.Form" %>
<%-- The users (004's acl WebPageUtil.includeUserList): MainUserForm, posted back to this page, where
     FormUtil.defaultProcess hands the triggered action (filter, create, edit, delete, save, cancel) to
     MainUserFormProcessor through the formProcessor bean; the form is drawn by the framework's renderer --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewUserManagement_UsersPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    Form form = ACFormUtil.getUtil().defaultProcess(MainUserForm.FORM_NAME, pageContext,
            WebPageUtil.getParamsForUserList(pageContext));
%>
<html>
<head><title>Users</title></head>
<body>
<h1>Users</h1>
<form method="post" action="main_user.jsp">
<% DefaultFormRenderer.render(form, out); %>
</form>
</body>
</html>
