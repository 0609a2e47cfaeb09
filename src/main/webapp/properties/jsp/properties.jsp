<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.properties.web.PropertiesFormUtil, com.dorsavik.properties.web.SystemPropertiesForm,
                 com.dorsavik.properties.web.WebPageUtil, com.dorsavik.web.DefaultFormRenderer, com.dorsavik.web.Form" %>
<%-- The system properties screen (012's WebPageUtil.includePropertiesGeneral): SystemPropertiesForm, posted back to
     this page, where FormUtil.defaultProcess hands the triggered action (refresh, save) to the form's handler
     through the formProcessor bean; the form is drawn by the framework's renderer --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewServerManagement_ServerConfigurationPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    Form form = PropertiesFormUtil.getUtil().defaultProcess(SystemPropertiesForm.FORM_NAME, pageContext,
            WebPageUtil.getParamsForPropertiesGeneral(pageContext));
%>
<html>
<head><title>System properties</title></head>
<body>
<h1>System properties</h1>
<form method="post" action="properties.jsp">
<% DefaultFormRenderer.render(form, out); %>
</form>
</body>
</html>
