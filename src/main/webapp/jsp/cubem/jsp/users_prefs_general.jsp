<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.model.EMCubePreferences, com.dorsavik.cubem.model.ModelUtil,
                 com.dorsavik.cubem.web.ParamsUserPreference, com.dorsavik.cubem.web.WebPageUtil" %>
<%-- A user's general preferences of a dataset (004's cubem WebPageUtil.includeUserPreference: acUserId, cubeMetaId,
     here as the zwp_ request parameters that WebParameters reads): the page the user's viewer opens first (the values
     ProcessSelectedCubeAction knows); Save stores the choice in the user's cube preferences --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_Preference_ManagementPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsUserPreference params = WebPageUtil.getParamsForUserPreference(pageContext);
    EMCubePreferences prefs = null;
    for (EMCubePreferences p : ModelUtil.getEMCubePreferencesHome().findByCubeMetaID(params.getCubeMetaId())) {
        if (p.getAcUser() != null && p.getAcUser().getId().equals(params.getAcUserId())) {
            prefs = p;
        }
    }
    String initialPage = request.getParameter("initialPage");
    if (prefs != null && "POST".equals(request.getMethod()) && initialPage != null) {
        prefs.setViewInitialPage(initialPage);
        ModelUtil.getEMCubePreferencesHome().savePreferences(prefs);
        pageContext.setAttribute("saved", Boolean.TRUE);
    }
    pageContext.setAttribute("params", params);
    pageContext.setAttribute("prefs", prefs);
    pageContext.setAttribute("pages", new String[] {"Dimensions", "Search", "All Bookmarks", "Chart-XTab",
            "All New Dashboards", "Analytic", "All Reports"});
%>
<html>
<head><title>General preferences</title></head>
<body>
<h1>General preferences</h1>
<c:choose>
<c:when test="${prefs == null}"><p>The user has no preferences of this dataset yet.</p></c:when>
<c:otherwise>
<c:if test="${saved}"><p>Saved.</p></c:if>
<form method="post" action="users_prefs_general.jsp">
<input type="hidden" name="zwp_acUserId" value="<c:out value='${params.acUserId}'/>"/>
<input type="hidden" name="zwp_cubeMetaId" value="<c:out value='${params.cubeMetaId}'/>"/>
User: <c:out value="${prefs.acUser.name}"/><br/>
Initial page: <select name="initialPage">
<c:forEach var="page" items="${pages}">
<option value="<c:out value='${page}'/>" <c:if test="${page == prefs.viewInitialPage}">selected</c:if>><c:out value="${page}"/></option>
</c:forEach>
</select>
<input type="submit" value="Save"/>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
