<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- an analytic report's chart preferences (GetChartPreferencesAction shows them for reportId,
     SaveChartPreferencesAction saves them) --%>
<html>
<head><title>Chart preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Chart preferences</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/analytic/saveChartPreferences">
  <html:hidden property="reportId"/>
  <p><label>View <html:select property="viewType"><html:option value="TABLE">Table</html:option><html:option value="GRAPH">Chart</html:option></html:select></label>
     <label>Chart type <html:text property="chartType"/></label></p>
  <p><label>Header <html:text property="header"/></label> <label>Footer <html:text property="footer"/></label></p>
  <p><label>Height <html:text property="height"/></label> <label>Width <html:text property="width"/></label></p>
  <p><input type="submit" value="Save"/></p>
</html:form>
</body>
</html>
