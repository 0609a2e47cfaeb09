<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.acl.util.ACUtil, com.dorsavik.acl.web.ACFormUtil, com.dorsavik.acl.web.ACPForm,
                 com.dorsavik.acl.web.ParamsACPermissionRoleGeneral, com.dorsavik.acl.web.RolePermissionUtil,
                 com.dorsavik.acl.web.WebPageUtil, com.dorsavik.util.WebUtil, com.dorsavik.web.DefaultFormRenderer" %>
<%-- The role permissions of the chosen objects (004's acl WebPageUtil.includeACPermissionRoleGeneral: the objects'
     tree as XML, the roles' ids, the subcontext and the dataset), included in the permission editor's form:
     ACPForm (FormUtil.defaultProcess, ACPFormProcessor: "update" grants what was ticked and revokes what was
     unticked); RolePermissionUtil draws the grid of objects and their permissions against the roles, one box a
     permission and one a role's all permissions, filling the form's selections, whose hidden fields follow --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewUserManagement_PermissionsPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsACPermissionRoleGeneral params = WebPageUtil.getParamsForACPermissionRoleGeneral(pageContext);
    ACPForm form = (ACPForm) ACFormUtil.getUtil().defaultProcess(ACPForm.FORM_NAME, pageContext, params);
    if (params.getAcObjectTreeIDXML() != null && params.getRolesIDs() != null) {
        RolePermissionUtil.render(pageContext, form, ACUtil.stringToACObjectTreeNode(params.getAcObjectTreeIDXML()),
                ACUtil.stringToRoles(params.getRolesIDs()), params.getSubcontext());
%>
<p><% DefaultFormRenderer.renderAction(form.getUpdateAction(), out, WebUtil.getAppLocale(pageContext)); %></p>
<%
    }
    DefaultFormRenderer.renderHiddenFields(form, out);
%>
