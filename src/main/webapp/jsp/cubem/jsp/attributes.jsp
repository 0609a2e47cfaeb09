<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.web.AttributesForm, com.dorsavik.cubem.web.CubemFormUtil,
                 com.dorsavik.cubem.web.ParamsAllAttributes, com.dorsavik.cubem.web.WebPageUtil,
                 com.dorsavik.web.DefaultFormRenderer" %>
<%-- A dataset's attributes (004's cubem WebPageUtil.includeAllAttributes: cubeMetaID, here as the zwp_ request
     parameter that WebParameters reads): AttributesForm, posted back to this page with checkAction editAttribute and the CSRF token (SecurityFilter checks them), where FormUtil.defaultProcess hands
     the triggered action to AttributesFormProcessor (Edit loads the chosen attribute's display name, Save stores it) --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_AttributesPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsAllAttributes params = WebPageUtil.getParamsForAllAttributes(pageContext);
    AttributesForm form = (AttributesForm) CubemFormUtil.getUtil().defaultProcess(AttributesForm.FORM_NAME, pageContext, params);
    pageContext.setAttribute("params", params);
%>
<html>
<head><title>Attributes</title></head>
<body>
<h1>Attributes</h1>
<form method="post" action="<c:url value='/jsp/cubem/jsp/attributes.jsp'/>">
<input type="hidden" name="checkAction" value="editAttribute"/>
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="zwp_cubeMetaID" value="<c:out value='${params.cubeMetaID}'/>"/>
<% DefaultFormRenderer.render(form, out); %>
</form>
</body>
</html>
