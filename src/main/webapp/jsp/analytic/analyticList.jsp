<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The analytic reports of the dataset (AnalyticListAction, /showAnalyticPage.xhtm): "analyticList" of
     AnalyticReportHeaderVO with the status the report server gave; a row opens its report
     (/analytic/renderAnalyticsAction.do, reportId, eriId, reportType); the checked rows (reportIds) are deleted
     (/deleteAnalytic.jxhtm) or saved as top reports of a category (/saveAnalyticAsTopReport.jxhtm, category,
     privateReport) with the CSRF token AuthCode; the answer's errorMsg_grid is shown. --%>
<html>
<head><title>Analytic reports</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Analytic reports</h1>
<p id="message"><c:out value="${errorMsg_grid}"/><c:out value="${param.message}"/></p>
<p><a href="<c:url value='/analytic/trendAnalyticAction.do?operation=getTimeDimention'/>">Trend analytic</a>
 | <a href="<c:url value='/analytic/topnAnalyticAction.do?operation=getCategory'/>">Top-N analytic</a>
 | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
<form id="list">
<table border="1">
<tr><th></th><th>Name</th><th>Type</th><th>Description</th><th>Created by</th><th>Created</th><th>Status</th></tr>
<c:forEach var="a" items="${analyticList}">
<tr><td><input type="checkbox" name="reportIds" value="<c:out value='${a.id}'/>"/></td>
<td><a href="<c:url value='/analytic/renderAnalyticsAction.do'><c:param name='reportId' value='${a.id}'/><c:param name='eriId' value='${a.eriId}'/><c:param name='reportType' value='${a.type}'/></c:url>"><c:out value="${a.name}"/></a></td>
<td><c:out value="${a.type}"/></td><td><c:out value="${a.description}"/></td><td><c:out value="${a.userDisplayName}"/></td>
<td><c:out value="${a.dateCreatedStr}"/></td><td><c:out value="${a.status}"/></td></tr>
</c:forEach>
</table>
<p><button type="button" id="delete">Delete</button>
<c:if test="${not empty categories}"> | <select name="category"><c:forEach var="cat" items="${categories}"><option value="<c:out value='${cat.value}'/>"><c:out value="${cat.label}"/></option></c:forEach></select>
 <label><input type="checkbox" name="privateReport" value="true"/>Private</label> <button type="button" id="topReport">Save as top report</button></c:if></p>
</form>
<script>
var root = '<c:out value="${pageContext.request.contextPath}"/>';
function send(path) {
  var f = document.getElementById('list'), q = 'AuthCode=' + encodeURIComponent('<c:out value="${sessionScope.hma_code_allActions}"/>');
  for (var i = 0; i < f.elements.length; i++) {
    var e = f.elements[i];
    if (e.name && (e.type != 'checkbox' || e.checked)) q += '&' + e.name + '=' + encodeURIComponent(e.value);
  }
  var x = new XMLHttpRequest();
  x.open('POST', root + path);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.onload = function () {
    var r = x.status == 200 ? JSON.parse(x.responseText) : { errorMsg_grid: 'Error ' + x.status };
    location.href = root + '/showAnalyticPage.xhtm' + (r.errorMsg_grid ? '?message=' + encodeURIComponent(r.errorMsg_grid) : '');
  };
  x.send(q);
}
document.getElementById('delete').onclick = function () { send('/deleteAnalytic.jxhtm'); };
if (document.getElementById('topReport')) document.getElementById('topReport').onclick = function () { send('/saveAnalyticAsTopReport.jxhtm'); };
</script>
</body>
</html>
