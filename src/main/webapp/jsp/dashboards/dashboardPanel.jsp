<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- one dashboard panel (DashboardPanelRendererAction, every forward): a crosstab's table (crosstabToView), a
     bookmark's nodes, a report or external content, or the messages; links to its preferences and Excel export --%>
<html>
<head><title>Dashboard panel</title></head>
<body>
<h1><c:out value="${crosstabName}"/><c:out value="${bkName}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<div><c:out value="${crosstabToView}" escapeXml="false"/></div>
<c:if test="${not empty externalContentUrl}"><p><a href="<c:out value='${externalContentUrl}'/>"><c:out value="${externalContentUrl}"/></a></p></c:if>
<p><a href="<c:url value='/dashboards/dashboardCrosstabPanelPreference.do'><c:param name='dbId' value='${param.dashboardId}'/><c:param name='dbPanelId' value='${param.dashboardPanelId}'/></c:url>">Preferences</a>
   <a href="<c:url value='/dashboards/ExportDashboardPanel.do'><c:param name='dbId' value='${param.dashboardId}'/><c:param name='dbPanelId' value='${param.dashboardPanelId}'/><c:param name='exportType' value='excel'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Export to Excel</a></p>
</body>
</html>
