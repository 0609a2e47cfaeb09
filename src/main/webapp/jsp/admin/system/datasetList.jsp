<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- DatasetController: the datasets the administrator may view (datasetList) with their status; a row opens its edit
     page (/editDataset.xhtm, datasetId); the checked rows (datasetId) are unloaded (/unloadDataset.xhtm) or deleted
     (/deleteDataset.xhtm) with the CSRF token --%>
<html>
<head><title>Datasets</title></head>
<body>
<h1>Datasets</h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/deleteDataset.xhtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table border="1">
  <tr><th></th><th>Name</th><th>Display name</th><th>Description</th><th>Status</th></tr>
  <c:forEach var="ds" items="${datasetList}">
  <tr><td><input type="checkbox" name="datasetId" value="<c:out value='${ds.id}'/>"/></td>
      <td><a href="<c:url value='/editDataset.xhtm'><c:param name='datasetId' value='${ds.id}'/></c:url>"><c:out value="${ds.name}"/></a></td>
      <td><c:out value="${ds.displayName}"/></td><td><c:out value="${ds.description}"/></td><td><c:out value="${ds.status}"/></td></tr>
  </c:forEach>
</table>
<p><input type="submit" value="Unload" formaction="<c:url value='/unloadDataset.xhtm'/>"/> <input type="submit" value="Delete"/></p>
</form>
</body>
</html>
