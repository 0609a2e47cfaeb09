<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.model.ModelUtil, com.dorsavik.cubem.web.ParamsPreferenceManagementGeneral,
                 com.dorsavik.cubem.web.WebPageUtil" %>
<%-- The preference management of a dataset (004's cubem WebPageUtil.includePreferenceManagementGeneral: cubeMetaID,
     ContainerACObjectID, here as the zwp_ request parameters that WebParameters reads): the users' preferences of the
     cube, each leading to that user's general preferences (users_prefs_general.jsp) --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_Preference_ManagementPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsPreferenceManagementGeneral params = WebPageUtil.getParamsForPreferenceManagementGeneral(pageContext);
    pageContext.setAttribute("params", params);
    pageContext.setAttribute("preferences", ModelUtil.getEMCubePreferencesHome().findByCubeMetaID(params.getCubeMetaID()));
%>
<html>
<head><title>Preference management</title></head>
<body>
<h1>Preference management</h1>
<table border="1">
<tr><th>User</th><th>Initial page</th><th></th></tr>
<c:forEach var="pref" items="${preferences}">
<tr><td><c:out value="${pref.acUser.name}"/></td><td><c:out value="${pref.viewInitialPage}"/></td>
<td><a href="<c:url value='/jsp/cubem/jsp/users_prefs_general.jsp'><c:param name='zwp_acUserId' value='${pref.acUser.id}'/><c:param name='zwp_cubeMetaId' value='${params.cubeMetaID}'/></c:url>">General preferences</a></td></tr>
</c:forEach>
</table>
</body>
</html>
