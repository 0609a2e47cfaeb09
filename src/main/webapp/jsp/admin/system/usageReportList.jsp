<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- ShowUsageReports: the usage reports with their state at the usage engine; each name opens its rows --%>
<html>
<head><title>Usage reports</title></head>
<body>
<h1>Usage reports</h1>
<%@ include file="../messages.jspf" %>
<table>
  <tr><th>Name</th><th>Company</th><th>Dataset</th><th>From</th><th>To</th><th>Created</th><th>Status</th></tr>
  <c:forEach var="r" items="${usageReports}">
  <tr><td><a href="<c:url value='/admin/getDetailUsageReport.shtm'><c:param name='reportId' value='${r.reportId}'/></c:url>"><c:out value="${r.reportName}"/></a></td>
      <td><c:out value="${r.companyName}"/></td><td><c:out value="${r.datasetName}"/></td>
      <td><c:out value="${r.startDate}"/></td><td><c:out value="${r.endDate}"/></td>
      <td><c:out value="${r.creationDate}"/></td><td class="status"><c:out value="${r.status}"/></td></tr>
  </c:forEach>
</table>
<p><a href="<c:url value='/admin/createUsageReport.shtm'/>">Create a usage report</a></p>
<%-- UsageLogProcessor: the usage log's events into the usage database --%>
<form method="post" action="<c:url value='/updateUsageDb.shtm'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="submit" value="Update the usage database"/>
</form>
</body>
</html>
