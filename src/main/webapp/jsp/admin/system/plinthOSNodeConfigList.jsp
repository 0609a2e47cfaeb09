<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- ManagePlinthOSNodeConfig (op=list): the PlinthOS nodes with their database copy server from
     sdm-env-config.properties; deleting posts op=delete, nodeConfigId and the CSRF token --%>
<html>
<head><title>PlinthOS nodes</title></head>
<body>
<h1>PlinthOS nodes</h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/admin/managePlinthOSNodeConfig.xhtm'/>">
<input type="hidden" name="op" value="delete"/>
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table>
  <tr><th></th><th>Id</th><th>URL</th><th>Type</th><th>Status</th><th>Database copy server</th></tr>
  <c:forEach var="node" items="${plinthOSNodeConfigs}">
  <tr><td><input type="checkbox" name="nodeConfigId" value="<c:out value='${node.id}'/>"/></td>
      <td><a href="<c:url value='/admin/managePlinthOSNodeConfig.xhtm'><c:param name='id' value='${node.id}'/></c:url>"><c:out value="${node.id}"/></a></td>
      <td><c:out value="${node.url}"/></td><td><c:out value="${node.type}"/></td><td><c:out value="${node.status}"/></td>
      <td><c:if test="${node.dbCopy}"><c:out value="${node.dbServer}:${node.dbServerPort}"/></c:if></td></tr>
  </c:forEach>
</table>
<p><input type="submit" value="Delete"/> <a href="<c:url value='/admin/managePlinthOSNodeConfig.xhtm'/>">New node</a></p>
</form>
</body>
</html>
