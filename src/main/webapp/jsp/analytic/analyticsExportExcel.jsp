<%@ page contentType="application/vnd.ms-excel; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- an analytic report exported to Excel (AnalyticExportExcelAction): the report's column headings (a trend's periods) and rows as a sheet --%>
<% response.setHeader("Content-Disposition", "attachment; filename=analytic.xls"); %>
<html>
<body>
<table>
  <tr><th><c:out value="${cube}"/></th><th><c:out value="${exportReportContext.reportName}"/></th></tr>
  <tr><c:forEach var="column" items="${exportReportContext.columnLabels}"><th><c:out value="${column.displayName}"/></th></c:forEach></tr>
  <c:forEach var="row" items="${exportToExcel.data}">
  <tr><c:forEach var="cell" items="${row}"><td><c:out value="${cell}"/></td></c:forEach></tr>
  </c:forEach>
</table>
</body>
</html>
