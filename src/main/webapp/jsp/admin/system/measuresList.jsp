<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- ManageMeasures (op=list): the measures of the cube cubeMetaId; a name opens the measure's form, deleting
     posts op=delete, selectedMeasureIds and the CSRF token --%>
<html>
<head><title>Measures</title></head>
<body>
<h1>Measures</h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/admin/manageMeasures.xhtm'/>">
<input type="hidden" name="op" value="delete"/>
<input type="hidden" name="cubeMetaId" value="<c:out value='${param.cubeMetaId}'/>"/>
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table>
  <tr><th></th><th>Name</th><th>Display name</th><th>Type</th><th>Rollup</th><th>Currency</th></tr>
  <c:forEach var="m" items="${measures}">
  <tr><td><input type="checkbox" name="selectedMeasureIds" value="<c:out value='${m.id}'/>"/></td>
      <td><a href="<c:url value='/admin/manageMeasures.xhtm'><c:param name='id' value='${m.id}'/><c:param name='cubeMetaId' value='${param.cubeMetaId}'/></c:url>"><c:out value="${m.name}"/></a></td>
      <td><c:out value="${m.displayName}"/></td><td><c:out value="${m.type}"/></td><td><spring:message code="${m.rollupType}"/></td>
      <td><c:out value="${m.currencySymbol}"/></td></tr>
  </c:forEach>
</table>
<p><input type="submit" value="Delete"/>
<c:if test="${canCreateMeasures}"> <a href="<c:url value='/admin/manageMeasures.xhtm'><c:param name='cubeMetaId' value='${param.cubeMetaId}'/></c:url>">New measure</a></c:if></p>
</form>
</body>
</html>
