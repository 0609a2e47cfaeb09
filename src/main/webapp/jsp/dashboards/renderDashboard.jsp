<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a dashboard (DashboardRendererAction): its name, description, owner and each panel (urlInfo) with the links to its
     content (DashboardPanelRendererAction), preferences and Excel export --%>
<html>
<head><title>Dashboard</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"><jsp:param name="isDashboardRenderPage" value="true"/><jsp:param name="isdbowner" value="${dbowner}"/></jsp:include>
<h1><c:out value="${dashboardName}" escapeXml="false"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p><c:out value="${dashboardDesc}" escapeXml="false"/> <c:out value="${dashboardOwner}"/> <c:out value="${dashboardDateCreated}"/></p>
<p><a href="<c:url value='/dashboards/editDashboard.do'><c:param name='dashboardId' value='${param.dashBoardId}'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Edit</a></p>
<table>
  <tr><th>Panel</th><th></th></tr>
  <c:forEach var="p" items="${urlInfo}">
  <tr><td><c:out value="${p.panelString}" escapeXml="false"/></td>
      <td><a href="<c:url value='/dashboards/dashboardPanelRenderer.do'/>?<c:out value='${p.urlString}'/>">Show</a></td></tr>
  </c:forEach>
</table>
</body>
</html>
