<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The general preferences (ManageGlobalPreferences, globalPreferencesForm): the stored "globalPreferences" with the
     choices graphTypes, displayTypes, chartSizes, bigViewLocations, and the default dataset among "datasets"
     (LabelValueBean: display name, cube meta id; "defaultDataset"); save and restoreDefaults carry the CSRF token --%>
<html>
<head><title>General preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>General preferences</h1>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<c:set var="g" value="${globalPreferences}"/>
<form method="post" action="<c:url value='/preferences/ManageGlobalPreferences.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <table>
    <tr><td>Chart type</td><td><select name="graphType"><c:forEach var="o" items="${graphTypes}"><option value="${o}" ${o == g.graphType ? 'selected' : ''}>${o}</option></c:forEach></select></td></tr>
    <tr><td>Report view</td><td><select name="displayType"><c:forEach var="o" items="${displayTypes}"><option value="${o}" ${o == g.displayType ? 'selected' : ''}>${o}</option></c:forEach></select></td></tr>
    <tr><td>Chart size</td><td><select name="defaultChartSize"><c:forEach var="o" items="${chartSizes}"><option value="${o}" ${o == g.defaultChartSize ? 'selected' : ''}>${o}</option></c:forEach></select></td></tr>
    <tr><td>Main view location</td><td><select name="bigViewLocation"><c:forEach var="o" items="${bigViewLocations}"><option value="${o}" ${o == g.bigViewLocation ? 'selected' : ''}>${o}</option></c:forEach></select></td></tr>
    <tr><td>Main view share (%)</td><td><input name="bigViewScreenPortion" value="${g.bigViewScreenPortion}" size="3"/></td></tr>
    <tr><td>Default dataset</td><td><select name="defaultDataset"><c:forEach var="o" items="${datasets}"><option value="<c:out value='${o.value}'/>" ${o.value == defaultDataset ? 'selected' : ''}><c:out value="${o.label}"/></option></c:forEach></select></td></tr>
  </table>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="restoreDefaults">Restore defaults</button></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
