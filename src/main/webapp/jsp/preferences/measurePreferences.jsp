<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The measure preferences (ManageMeasurePreferences, measurePreferencesForm): one row per measure in display order
     (measurePreferencesVO[i], from the stored values); save and restoreDefaults carry the CSRF token --%>
<html>
<head><title>Measure preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Measure preferences</h1>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/preferences/ManageMeasurePreferences.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <table border="1">
    <tr><th>Measure</th><th>Order</th><th>Chart default</th><th>Main view</th><th>Left view</th><th>Total in main view</th>
        <th>Bread crumb</th><th>Analytics</th><th>Snapshot</th><th>Feedback</th></tr>
    <c:forEach var="vo" items="${measurePreferencesForm.measurePreferencesVO}" varStatus="s">
    <c:set var="p" value="measurePreferencesVO[${s.index}]."/>
    <tr><td><c:out value="${measurePreferencesForm.measurePreferences[s.index].measureMeta.name}"/></td>
        <td><input name="${p}displayOrder" value="${vo.displayOrder}" size="3"/></td>
        <c:forEach var="f" items="defaultForChart,visibleMain,visibleLeft,totalVisibleMain,visibleBreadCrumb,visibleAnalytics,visibleSnapshot,visibleFeedbackMeasures">
        <td><select name="${p}${f}"><option value="true" ${vo[f] ? 'selected' : ''}>yes</option><option value="false" ${vo[f] ? '' : 'selected'}>no</option></select></td>
        </c:forEach></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="restoreDefaults">Restore defaults</button></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
