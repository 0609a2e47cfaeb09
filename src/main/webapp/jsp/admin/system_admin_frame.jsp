<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.expensemap.model3.DataSet, com.dorsavik.expensemap.model3.Model3Util,
                 com.dorsavik.expensemap.web.AdminContextForm, com.dorsavik.expensemap.web.AdminSystemNodeForm,
                 com.dorsavik.expensemap.web.EMFormUtil, com.dorsavik.expensemap.web.WebPageUtil,
                 com.dorsavik.web.DefaultFormRenderer, com.dorsavik.web.ListItem" %>
<%-- The system administration (the expensemap WebPageUtil's includeSystemAdminUI): the datasets the user may view
     (AdminContextForm, AdminContextFormProcessor) and the system tree's nodes (AdminSystemNodeForm, whose processor
     keeps the node pressed), both posted back to this page; the chosen dataset's page of that node is included
     below (004's cubem WebPageUtil for dimensions, attributes, measures and the preference management, the
     expensemap WebPageUtil for the security filters) --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagementPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    Object params = WebPageUtil.getParamsForSystemAdminUI(pageContext);
    AdminContextForm context = (AdminContextForm) EMFormUtil.getUtil().defaultProcess(AdminContextForm.FORM_NAME,
            pageContext, params, "context");
    AdminSystemNodeForm nodes = (AdminSystemNodeForm) EMFormUtil.getUtil().defaultProcess(AdminSystemNodeForm.FORM_NAME,
            pageContext, params, "nodes");
    ListItem chosen = context.getCurrentDataSetID().findFirstSelected();
    DataSet dataset = chosen == null ? null : (DataSet) Model3Util.getDataSetHome().findByPrimaryKey(chosen.getName());
%>
<html>
<head><title>System management</title></head>
<body>
<h1>System management</h1>
<form method="post" action="system_admin_frame.jsp">
<% DefaultFormRenderer.render(context, out); %>
<% DefaultFormRenderer.render(nodes, out); %>
</form>
<%
    String node = nodes.getNodeSelected();
    if (dataset != null && node != null) {
        String cube = dataset.getCubeMeta().getId();
        String container = dataset.getACObject().getId();
        if (AdminSystemNodeForm.ACTION_dimension.equals(node)) {
            com.dorsavik.cubem.web.WebPageUtil.includeAllDimensions(pageContext, cube, container, "Create", null, "true");
        } else if (AdminSystemNodeForm.ACTION_attributes.equals(node)) {
            com.dorsavik.cubem.web.WebPageUtil.includeAllAttributes(pageContext, cube, null);
        } else if (AdminSystemNodeForm.ACTION_measure.equals(node)) {
            com.dorsavik.cubem.web.WebPageUtil.includeAllMeasures(pageContext, cube, container, "Create", null, null);
        } else if (AdminSystemNodeForm.ACTION_secFilters.equals(node)) {
            WebPageUtil.includeAllSecurityFilters(pageContext, cube, container, "CreateSecurityFilter");
        } else if (AdminSystemNodeForm.ACTION_preferenceManagement.equals(node)) {
            com.dorsavik.cubem.web.WebPageUtil.includePreferenceManagementGeneral(pageContext, cube, container, "ViewData", null);
        }
    }
%>
</body>
</html>
