<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.chart.DefaultAxialData, com.dorsavik.expensemap.crosstab.util.CrosstabService, com.dorsavik.expensemap.model3.CrossTab, com.melnenix.viewer.chart.CrossTabChartParameters, com.melnenix.viewer.controllers.util.UserSessionUtil" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A calculated crosstab as a chart (RenderCrosstabAction's renderChart): the chart data "chartData<ctId>" of the
     bookmark "bkid"'s crosstab is kept in the session as "crossTabChartParameters", which ChartSupport draws through
     ChartServlet; links to the table, the exports (Export.do, CSRF token AuthCode), the print preview and the crosstab list --%>
<%
    String bkid = String.valueOf(request.getAttribute("bkid"));
    CrossTab crosstab = CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(bkid,
            UserSessionUtil.getZSession(request).getUser());
    String ctId = crosstab.getCrossTabId();
    CrossTabChartParameters chartParameters = new CrossTabChartParameters();
    chartParameters.setChartData((DefaultAxialData) request.getAttribute("chartData" + ctId));
    chartParameters.setBookmarkId(bkid);
    session.setAttribute("crossTabChartParameters", chartParameters);
    pageContext.setAttribute("ctId", ctId);
    pageContext.setAttribute("auth", String.valueOf(session.getAttribute("hma_code_allActions")));
%>
<html>
<head><title>Crosstab</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1><c:out value="${crosstabName}"/></h1>
<p>Rows: <c:out value="${yDimensions}"/> Columns: <c:out value="${xDimensions}"/></p>
<p><c:url var="excel" value="/Export.do"><c:param name="operation" value="exportCrossTabExcel"/><c:param name="ctId" value="${ctId}"/><c:param name="userInputFileName" value="${crosstabName}"/><c:param name="AuthCode" value="${auth}"/></c:url>
<c:url var="csv" value="/Export.do"><c:param name="operation" value="exportCrossTabCSV"/><c:param name="ctId" value="${ctId}"/><c:param name="userInputFileName" value="${crosstabName}"/><c:param name="AuthCode" value="${auth}"/></c:url>
<c:url var="print" value="/jsp/crosstab/printPreviewChart.jsp"><c:param name="AuthCode" value="${auth}"/></c:url>
<a href="<c:out value='${excel}'/>">Excel</a> | <a href="<c:out value='${csv}'/>">CSV</a> | <a href="<c:out value='${print}'/>">Print</a>
 | <a href="<c:url value='/crosstab/renderCrosstab.do'><c:param name='bkid' value='${bkid}'/><c:param name='newDisplayType' value='TABLE'/></c:url>">Table</a>
 | <a href="<c:url value='/crosstab/tabulationPreferences.do'><c:param name='bkid' value='${bkid}'/></c:url>">Preferences</a>
 | <a href="<c:url value='/showTabulationPage.xhtm'/>">Crosstab list</a></p>
<p><img src="<c:url value='/ChartServlet'><c:param name='bkid' value='${bkid}'/></c:url>" alt="<c:out value='${crosstabName}'/>"/></p>
</body>
</html>
