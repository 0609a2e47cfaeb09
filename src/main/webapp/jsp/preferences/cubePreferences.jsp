<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The cube preferences (ManageCubePreferences, cubePreferencesForm): session filter, search dimension and
     attribute, initial page and its view, default dataset; save and restoreDefaults carry the CSRF token --%>
<html>
<head><title>Cube preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Cube preferences</h1>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<html:form action="/preferences/ManageCubePreferences">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Session filter <html:select property="sessionFilter"><html:optionsCollection name="sessionFilterList"/></html:select></label></p>
  <p><label>Search dimension <html:select property="searchDimension"><html:optionsCollection name="searchDimensionList"/></html:select></label></p>
  <p><label>Search attribute <html:select property="searchAttribute"><html:optionsCollection name="searchAttributeList"/></html:select></label></p>
  <p><label>Initial page <html:select property="initialPageType"><html:optionsCollection name="initialPageTypeList"/></html:select></label></p>
  <p><label>Initial view <html:select property="initialPageView"><html:optionsCollection name="initialPageViewList"/></html:select></label></p>
  <p><label><html:checkbox property="defaultDataset"/> Default dataset</label></p>
  <p><button type="submit" name="operation" value="save">Save</button>
     <button type="submit" name="operation" value="restoreDefaults">Restore defaults</button></p>
</html:form>
<p><a href="<c:url value='/preferences/ManageDimensionPreferences.do?operation=list'/>">Dimension preferences</a>
 | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
