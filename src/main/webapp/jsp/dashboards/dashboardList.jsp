<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The dashboards of the dataset (DashboardListAction, /showDashboardPage.xhtm): "dashboardList" of Dashboard; a row
     opens its dashboard (/dashboards/renderDashboard.do, dashBoardId); the checked rows (dashboardIds) are deleted
     (/deleteDashBoard.jxhtm) or saved as top reports of a category (/saveDashboardAsTopReport.jxhtm, category,
     privateReport) with the CSRF token AuthCode; the answer's errorMsg_grid is shown. Messages of
     /dashboards/deleteDashboards.do, which forwards here, show above the list. The menu bar's Delete posts the form
     (its ticked dashboardIds and AuthCode) to /dashboards/deleteDashboards.do; its Export to PDF exports the first
     ticked dashboard. --%>
<html>
<head><title>Dashboards</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"><jsp:param name="isDashboardListPage" value="true"/></jsp:include>
<h1>Dashboards</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p id="message"><c:out value="${param.message}"/></p>
<p><a href="<c:url value='/dashboards/editDashboard.do'><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Create dashboard</a>
 | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
<form id="list" method="post" action="<c:url value='/dashboards/deleteDashboards.do'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table border="1">
<tr><th></th><th>Name</th><th>Description</th><th>Created by</th><th>Created</th></tr>
<c:forEach var="d" items="${dashboardList}">
<tr><td><input type="checkbox" name="dashboardIds" value="<c:out value='${d.id}'/>"/></td>
<td><a href="<c:url value='/dashboards/renderDashboard.do'><c:param name='dashBoardId' value='${d.id}'/></c:url>"><c:out value="${d.name}"/></a></td>
<td><c:out value="${d.description}"/></td><td><c:out value="${d.acUser.displayName}"/></td>
<td><fmt:formatDate value="${d.dateCreated}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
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
    location.href = root + '/showDashboardPage.xhtm' + (r.errorMsg_grid ? '?message=' + encodeURIComponent(r.errorMsg_grid) : '');
  };
  x.send(q);
}
document.getElementById('delete').onclick = function () { send('/deleteDashBoard.jxhtm'); };
if (document.getElementById('topReport')) document.getElementById('topReport').onclick = function () { send('/saveDashboardAsTopReport.jxhtm'); };
</script>
</body>
</html>
