<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.expensemap.web.EMFormUtil, com.dorsavik.expensemap.web.ParamsAllSecurityFilters,
                 com.dorsavik.expensemap.web.SecurityFilterCollectionForm, com.dorsavik.expensemap.web.WebPageUtil,
                 com.dorsavik.web.DefaultFormRenderer, com.dorsavik.web.Form" %>
<%-- The security filters of a dataset (the expensemap WebPageUtil's includeAllSecurityFilters: cubeMetaID,
     ContainerACObjectID and CreatePermissions, here as the zwp_ request parameters that WebParameters reads):
     SecurityFilterCollectionForm, posted back to this page, where FormUtil.defaultProcess hands the triggered action
     to SecurityFilterCollectionFormProcessor through the formProcessor bean; the form is drawn by the framework's
     renderer --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_SecurityFiltersPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsAllSecurityFilters params = WebPageUtil.getParamsForAllSecurityFilters(pageContext);
    Form form = EMFormUtil.getUtil().defaultProcess(SecurityFilterCollectionForm.FORM_NAME, pageContext, params);
    pageContext.setAttribute("params", params);
%>
<html>
<head><title>Security filters</title></head>
<body>
<h1>Security filters</h1>
<form method="post" action="securityfilters_general.jsp">
<input type="hidden" name="zwp_cubeMetaID" value="<c:out value='${params.cubeMetaID}'/>"/>
<input type="hidden" name="zwp_ContainerACObjectID" value="<c:out value='${params.containerACObjectID}'/>"/>
<input type="hidden" name="zwp_CreatePermissions" value="<c:out value='${params.createPermissions}'/>"/>
<% DefaultFormRenderer.render(form, out); %>
</form>
</body>
</html>
