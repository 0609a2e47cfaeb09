<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a new or an existing dashboard (EditDashboardAction): name, description and its panels, each
     objPanel<n>_name, _panel_type (CrossTab, Analytics, BookMark, Report, External), _panel_source (an analytic's report
     id, a bookmark panel's bookmark), _panel_content (a crosstab's bookmark id, an external URL) and _panel_id for a
     kept panel, and two rows for new panels, sent only when named; saved by SaveDashBoardAction (CSRF token AuthCode) --%>
<html>
<head><title>Dashboard</title>
<script>
// the new panel rows a user left without a name are not sent (SaveDashBoardAction takes each named row as a panel)
function sendFilledRows(form) {
  for (var n = 1; form['objPanel' + n + '_panel_type']; n++) {
    if (!form['objPanel' + n + '_panel_id'] && form['objPanel' + n + '_name'].value == '') {
      var fields = ['name', 'panel_type', 'panel_source', 'panel_content'];
      for (var i = 0; i < fields.length; i++) form['objPanel' + n + '_' + fields[i]].disabled = true;
    }
  }
  return true;
}
</script>
</head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"><jsp:param name="isDashboardCreatePage" value="true"/></jsp:include>
<h1>Dashboard</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/dashboards/saveDashBoardAction.do'/>" onsubmit="return sendFilledRows(this)">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="dashboardId" value="<c:out value='${dashboardId}'/>"/>
  <input type="hidden" name="panelMinYVal" value="0"/>
  <p><label>Name <input name="dashBoardName" value="<c:out value='${createDashBoardForm.dashBoardName}'/>"/></label></p>
  <p><label>Description <input name="dashBoardDescription" value="<c:out value='${createDashBoardForm.dashBoardDescription}'/>"/></label></p>
  <table>
    <tr><th>Panel</th><th>Type</th><th>Source</th><th>Content</th></tr>
    <c:forEach var="p" items="${panelInfoList}" varStatus="s">
    <tr><td><input name="objPanel${s.count}_name" value="<c:out value='${p.panelName}'/>"/>
            <input type="hidden" name="objPanel${s.count}_panel_id" value="<c:out value='${p.panelId}'/>"/></td>
        <td><input name="objPanel${s.count}_panel_type" value="<c:out value='${p.panelType}'/>"/></td>
        <td><input name="objPanel${s.count}_panel_source" value="<c:out value='${p.panelSourceId}'/>"/></td>
        <td><input name="objPanel${s.count}_panel_content" value="<c:out value='${p.panelContentId}'/>"/></td></tr>
    <c:set var="kept" value="${s.count}"/>
    </c:forEach>
    <c:forEach var="n" begin="${kept + 1}" end="${kept + 2}">
    <tr><td><input name="objPanel${n}_name"/></td>
        <td><select name="objPanel${n}_panel_type"><option>Analytics</option><option>CrossTab</option><option>BookMark</option><option>Report</option><option>External</option></select></td>
        <td><input name="objPanel${n}_panel_source"/></td><td><input name="objPanel${n}_panel_content"/></td></tr>
    </c:forEach>
  </table>
  <input type="hidden" name="max_panel_index" value="<c:out value='${kept + 2}'/>"/>
  <p><input type="submit" value="Save"/></p>
</form>
</body>
</html>
