<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.acl.web.ACFormUtil, com.dorsavik.acl.web.ParamsPermissionEditor,
                 com.dorsavik.acl.web.PermissionEditorForm, com.dorsavik.acl.web.WebPageUtil, com.dorsavik.web.DefaultFormRenderer,
                 com.dorsavik.web.ListItem" %>
<%-- The permission editor (004's acl WebPageUtil.includePermissionEditor: aCObjectID, PermissionEditorModelClass,
     here as the zwp_ request parameters): PermissionEditorForm, posted back to this page (FormUtil.defaultProcess,
     PermissionEditorFormProcessor, whose model class chooses the objects and the roles); the chosen objects' role
     permissions follow in the same form (WebPageUtil.includeACPermissionRoleGeneral, permission_role_general.jsp) --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewUserManagement_PermissionsPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsPermissionEditor params = WebPageUtil.getParamsForPermissionEditor(pageContext);
    PermissionEditorForm form = (PermissionEditorForm) ACFormUtil.getUtil().defaultProcess(PermissionEditorForm.FORM_NAME,
            pageContext, params);
    pageContext.setAttribute("params", params);
    ListItem mainContext = form.getMainContext().findFirstSelected();
    ListItem subContext = form.getSubContext().findFirstSelected();
%>
<html>
<head><title>Permissions</title></head>
<body>
<h1>Permissions</h1>
<form method="post" action="permission_editor_main.jsp">
<input type="hidden" name="zwp_aCObjectID" value="<c:out value='${params.ACObjectID}'/>"/>
<input type="hidden" name="zwp_PermissionEditorModelClass" value="<c:out value='${params.permissionEditorModelClass}'/>"/>
<% DefaultFormRenderer.render(form, out); %>
<% WebPageUtil.includeACPermissionRoleGeneral(pageContext, form.getNodesXML(), form.getRolesStr(),
        subContext == null ? null : subContext.getName(), mainContext == null ? null : mainContext.getName()); %>
</form>
</body>
</html>
