<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- an analytic report (RenderAnalyticsAction, every report type forward): its column headings (reportContext.columnLabels: a trend's periods) and rows (reportVO.data), the
     Table link, a trend's Chart link and the export
     link (AnalyticExportExcelAction, CSRF token AuthCode) when exportPermission; a trend's chart (AnalyticsTrendChartServlet) when shown as GRAPH, with
     links to its levels that hold rows (the action charts the Level it reads, 1 when none is sent); in a dashboard panel the link to the panel's preferences --%>
<html>
<head><title>Analytic report</title></head>
<body>
<c:if test="${empty dashboardPanelId}"><jsp:include page="/jsp/viewer/menu.jsp"/></c:if>
<h1>Analytic report <c:out value="${reportId}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p><a href="<c:url value='/analytic/renderAnalyticsAction.do'><c:param name='reportId' value='${param.reportId}'/><c:param name='eriId' value='${param.eriId}'/><c:param name='reportType' value='${param.reportType}'/><c:param name='displayType' value='TABLE'/></c:url>">Table</a>
   <c:if test="${reportContext.reportType == 'TREND'}"><a href="<c:url value='/analytic/renderAnalyticsAction.do'><c:param name='reportId' value='${param.reportId}'/><c:param name='eriId' value='${param.eriId}'/><c:param name='reportType' value='${param.reportType}'/><c:param name='displayType' value='GRAPH'/></c:url>">Chart</a></c:if></p>
<c:if test="${reportContext.reportType == 'TREND' and reportContext.viewType == 'GRAPH'}">
<p>Level <c:forEach var="level" begin="1" end="${reportContext.baseDimensionLevels}"><c:set var="key">${level}</c:set><c:if test="${not empty reportContext.nodesPerLevel[key]}">
   <a href="<c:url value='/analytic/renderAnalyticsAction.do'><c:param name='reportId' value='${param.reportId}'/><c:param name='eriId' value='${param.eriId}'/><c:param name='reportType' value='${param.reportType}'/><c:param name='displayType' value='GRAPH'/><c:param name='Level' value='${level}'/></c:url>"><c:out value="${level}"/></a></c:if></c:forEach></p>
<c:url var="chart" value="/AnalyticsTrendChartServlet"><c:if test="${not empty dashboardPanelId}"><c:param name="dashboardPanelId" value="${dashboardPanelId}"/></c:if></c:url>
<p><img alt="chart" src="<c:out value='${chart}'/>"/></p>
</c:if>
<table>
  <tr><c:forEach var="column" items="${reportContext.columnLabels}"><th><c:out value="${column.displayName}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${reportVO.data}">
  <tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr>
  </c:forEach>
</table>
<c:if test="${exportPermission}">
<p><a href="<c:url value='/analytic/analyticsExportExcel.do'><c:param name='reportId' value='${param.reportId}'/><c:param name='eriId' value='${param.eriId}'/><c:param name='reportType' value='${param.reportType}'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Export to Excel</a></p>
</c:if>
<c:if test="${not empty dashboardPanelId}">
<p><a href="<c:url value='/dashboards/dashboardAnalyticsPanelPreference.do'><c:param name='dashboardId' value='${dashboardId}'/><c:param name='dashboardPanelId' value='${dashboardPanelId}'/></c:url>">Panel preferences</a></p>
</c:if>
</body>
</html>
