<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.List, com.melnenix.viewer.controllers.reports.topn.EditTopnForm, com.melnenix.viewer.reports.Category, com.melnenix.viewer.reports.TopnReportMeta, com.dorsavik.expensemap.crosstab.util.CrosstabService, com.melnenix.viewer.controllers.util.UserSessionUtil" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The top-n reports of the dataset (ManageTopnReportAction, listTopn; form editTopnForm): each category with
     reports (categories, rows of Category) and its reports (getTopNReports(category name)); a crosstab report
     opens as HTML (exportChartType=exportTopnHtml) or exports to Excel (exportTopnExcel) by exportChartId, the id of
     the report's crosstab; a dashboard report opens its dashboard, an analytic report the analytic report list --%>
<html>
<head><title>Top reports</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Top reports</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<%
    EditTopnForm f = (EditTopnForm) request.getAttribute("editTopnForm");
    if (f != null && f.getCategories() != null) {
        for (Category[] row : f.getCategories()) {
            for (Category cat : row) {
                pageContext.setAttribute("cat", cat);
                pageContext.setAttribute("reports", f.getTopNReports(cat.getName()));
%>
<h2><c:out value="${empty cat.localeDisplayName ? cat.displayName : cat.localeDisplayName}"/></h2>
<table border="1">
<tr><th>Report</th><th>Updated</th><th></th></tr>
<c:forEach var="r" items="${reports}">
<c:choose>
<c:when test="${not empty r.dashboardId}"><tr><td><a href="<c:url value='/dashboards/renderDashboard.do'><c:param name='dashBoardId' value='${r.dashboardId}'/></c:url>"><c:out value="${r.name}"/></a></td><td><c:out value="${r.lastUpdatedDate}"/></td><td></td></tr></c:when>
<c:when test="${not empty r.analtyicsReportId}"><tr><td><a href="<c:url value='/showAnalyticPage.xhtm'/>"><c:out value="${r.name}"/></a></td><td><c:out value="${r.lastUpdatedDate}"/></td><td></td></tr></c:when>
<c:otherwise>
<% pageContext.setAttribute("ctId", CrosstabService.getInstance().findCrosstabFromBookmarkAndUser(((TopnReportMeta) pageContext.getAttribute("r")).getBookmarkId(),
        UserSessionUtil.getZSession(request).getUser()).getCrossTabId()); %>
<c:url var="html" value="/reports/ManageTopnReportAction.do"><c:param name="exportChartType" value="exportTopnHtml"/><c:param name="exportChartId" value="${ctId}"/><c:param name="exportReportName" value="${r.name}"/><c:param name="AuthCode" value="${sessionScope.hma_code_allActions}"/></c:url>
<c:url var="xls" value="/reports/ManageTopnReportAction.do"><c:param name="exportChartType" value="exportTopnExcel"/><c:param name="exportChartId" value="${ctId}"/><c:param name="AuthCode" value="${sessionScope.hma_code_allActions}"/></c:url>
<tr><td><a href="<c:url value='/crosstab/renderCrosstab.do'><c:param name='bkid' value='${r.bookmarkId}'/></c:url>"><c:out value="${r.name}"/></a></td>
<td><c:out value="${r.lastUpdatedDate}"/></td>
<td><a href="<c:out value='${html}'/>">HTML</a> | <a href="<c:out value='${xls}'/>">Excel</a></td></tr>
</c:otherwise>
</c:choose>
</c:forEach>
</table>
<%
            }
        }
    }
%>
<p><a href="<c:url value='/showTabulationPage.xhtm'/>">Crosstab list</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
