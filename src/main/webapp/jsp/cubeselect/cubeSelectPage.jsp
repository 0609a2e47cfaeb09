<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The cube selection page (CubeSelectPageAction): the companies and datasets the user may open, the chosen
     dataset's notes, and for a loaded dataset (cubeMetaID) its summary and the form that opens it
     (ProcessSelectedCubeAction, CSRF token AuthCode) --%>
<html>
<head><title>Select a dataset</title></head>
<body>
<h1>Select a dataset</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<c:choose>
<c:when test="${empty cubeSelectViewForm.companies}">
<p>No dataset is available to you.</p>
</c:when>
<c:otherwise>
<html:form action="/cubeSelectPage">
  <p><label>Company <html:select property="selectedCompanyId"><html:optionsCollection property="companies"/></html:select></label>
     <button type="submit" name="refreshType" value="company">Show its datasets</button></p>
  <p><label>Dataset <html:select property="selectedDataSetId"><html:optionsCollection property="selCompaniesDatasets"/></html:select></label>
     <button type="submit" name="refreshType" value="dataset">Show the summary</button></p>
</html:form>
<c:if test="${not empty selectedDataset}">
<h2><c:out value="${selectedDataset.displayNameWithVersion}"/></h2>
<c:if test="${selectedDataset.maintenanceModeActivated}">
<p><c:out value="${maintenanceModeMessageTitle}"/>: <c:out value="${selectedDataset.maintenanceModeNotificationMessage}"/></p>
</c:if>
<p><c:out value="${descriptionNotes}"/></p>
<p><c:out value="${historyNotes}"/></p>
</c:if>
<c:if test="${not empty cubeMetaID}">
<table>
  <tr><th>Measure</th><th>Total</th></tr>
  <c:forEach var="measure" items="${cubeSelectViewForm.measures}">
  <tr><td><c:out value="${measure.label}"/></td><td><c:out value="${measure.value}"/></td></tr>
  </c:forEach>
</table>
<table>
  <tr><th>Dimension</th><th>Members</th></tr>
  <c:forEach var="dimension" items="${cubeSelectViewForm.dimensions}">
  <tr><td><c:out value="${dimension.label}"/></td><td><c:out value="${dimension.value}"/></td></tr>
  </c:forEach>
</table>
<form method="post" action="<c:url value='/processSelectedCube.do'/>">
  <input type="hidden" name="selectedDataSetId" value="<c:out value='${cubeSelectViewForm.selectedDataSetId}'/>"/>
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><input type="submit" value="Open"/></p>
</form>
</c:if>
</c:otherwise>
</c:choose>
<p><a href="<c:url value='/jsp/logout.jsp'/>">Log out</a></p>
</body>
</html>
