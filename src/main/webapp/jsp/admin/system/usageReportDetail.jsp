<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- ShowUsageReports: one usage report's header and the rows the usage engine wrote for it --%>
<html>
<head><title>Usage report</title></head>
<body>
<c:set var="r" value="${usageReportDetail.usageReportVO}"/>
<h1>Usage report <c:out value="${r.reportName}"/></h1>
<p><c:out value="${r.startDate}"/> - <c:out value="${r.endDate}"/>, <c:out value="${r.status}"/></p>
<table>
  <tr><th>User</th><th>Dataset</th><th>Logins</th><th>Days</th><th>First log-in</th><th>Last log-in</th><th>Datasets viewed</th>
      <th>Clicks</th><th>Bookmarks</th><th>Crosstabs</th><th>Dashboards</th><th>Analytics</th><th>Feedbacks</th></tr>
  <c:forEach var="row" items="${usageReportDetail.usageReportRows}">
  <tr class="row"><td><c:out value="${row.userName}"/></td><td><c:out value="${row.dataSetName}"/></td><td><c:out value="${row.totalLogins}"/></td>
      <td><c:out value="${row.totalDays}"/></td><td><c:out value="${row.firstLoginDate}"/></td><td><c:out value="${row.lastLoginDate}"/></td>
      <td><c:out value="${row.datasetViewedCount}"/></td><td><c:out value="${row.totalClicks}"/></td><td><c:out value="${row.bookmarksCreated}"/></td>
      <td><c:out value="${row.crosstabsRun}"/></td><td><c:out value="${row.dashboardsViewed}"/></td><td><c:out value="${row.analyticsViewed}"/></td>
      <td><c:out value="${row.feedbacksSubmitted}"/></td></tr>
  </c:forEach>
</table>
<p><a href="<c:url value='/admin/showAllUsageReports.shtm'/>">Usage reports</a></p>
</body>
</html>
