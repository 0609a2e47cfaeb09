<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.model.CubeMeta, com.dorsavik.cubem.model.ModelUtil,
                 com.dorsavik.cubem.web.ParamsAllMeasures, com.dorsavik.cubem.web.WebPageUtil" %>
<%-- A dataset's measures (004's cubem WebPageUtil.includeAllMeasures: cubeMetaID, ContainerACObjectID,
     CreatePermissions, here as the zwp_ request parameters that WebParameters reads); no form of the framework backs
     this page: it lists the cube's measures and leads to the measures screen that edits them --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_MeasuresPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsAllMeasures params = WebPageUtil.getParamsForAllMeasures(pageContext);
    CubeMeta cube = (CubeMeta) ModelUtil.getCubeMetaHome().findByPrimaryKey(params.getCubeMetaID());
    pageContext.setAttribute("params", params);
    pageContext.setAttribute("measures", cube.getMeasureMetas());
%>
<html>
<head><title>Measures</title></head>
<body>
<h1>Measures</h1>
<table border="1">
<tr><th>Name</th><th>Display name</th></tr>
<c:forEach var="measure" items="${measures}">
<tr><td><c:out value="${measure.name}"/></td><td><c:out value="${measure.displayName}"/></td></tr>
</c:forEach>
</table>
<a href="<c:url value='/admin/manageMeasures.xhtm'><c:param name='op' value='list'/><c:param name='cubeMetaId' value='${params.cubeMetaID}'/></c:url>">Edit measures</a>
</body>
</html>
