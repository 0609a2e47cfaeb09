<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- an analytics panel's chart preferences (DashboardAnalyticsPanelPreferenceAction shows them,
     SaveDashboardAnalyticsPanelPreferenceAction saves them for dashboardId and dashboardPanelId) --%>
<html>
<head><title>Panel preferences</title></head>
<body>
<h1>Panel preferences</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/dashboards/saveDashboardAnalyticsPanelPreference">
  <input type="hidden" name="dashboardId" value="<c:out value='${param.dashboardId}'/>"/>
  <input type="hidden" name="dashboardPanelId" value="<c:out value='${param.dashboardPanelId}'/>"/>
  <html:hidden property="reportId"/>
  <p><label>View <html:select property="viewType"><html:option value="TABLE">Table</html:option><html:option value="GRAPH">Chart</html:option></html:select></label>
     <label>Chart type <html:text property="chartType"/></label></p>
  <p><label>Header <html:text property="header"/></label> <label>Footer <html:text property="footer"/></label></p>
  <p><label>X title <html:text property="xtitle"/></label> <label>Y title <html:text property="ytitle"/></label></p>
  <p><label>Characters <html:text property="numOfChars"/></label> <label>Font size <html:text property="fontSize"/></label></p>
  <p><input type="submit" value="Save"/></p>
</html:form>
</body>
</html>
