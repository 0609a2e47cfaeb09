<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- ReportingMappingController: each user's reporting role and groups (mappingList), sorted by sortColumn
     (username, role, groups) in sortOrder (asc, desc); a user's name opens the mapping page --%>
<html>
<head><title>Reporting mappings</title></head>
<body>
<h1>Reporting mappings</h1>
<c:set var="other" value="${sortOrder == 'asc' ? 'desc' : 'asc'}"/>
<table>
  <tr><th><a href="<c:url value='/getUserMappingList.xhtm?sortColumn=username&sortOrder=${other}'/>">User</a></th>
      <th><a href="<c:url value='/getUserMappingList.xhtm?sortColumn=role&sortOrder=${other}'/>">Reporting role</a></th>
      <th><a href="<c:url value='/getUserMappingList.xhtm?sortColumn=groups&sortOrder=${other}'/>">Groups</a></th></tr>
  <c:forEach var="mapping" items="${mappingList}">
  <tr><td><a href="<c:url value='/getUserGroupMappingPage.xhtm'><c:param name='id' value='${mapping.userId}'/></c:url>"><c:out value="${mapping.userDisplayName}"/></a></td>
      <td><c:out value="${mapping.roleName}"/></td><td><c:out value="${mapping.strGroups}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>
