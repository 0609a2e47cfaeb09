<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- GroupController: the reporting groups (groupList); deleting posts groupIds --%>
<html>
<head><title>Groups</title></head>
<body>
<h1>Groups</h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/deleteGroups.xhtm'/>">
<table>
  <tr><th></th><th>Group</th></tr>
  <c:forEach var="group" items="${groupList}">
  <tr><td><input type="checkbox" name="groupIds" value="<c:out value='${group.reportingGroupId}'/>"/></td>
      <td><a href="<c:url value='/editGroup.xhtm'><c:param name='id' value='${group.reportingGroupId}'/></c:url>"><c:out value="${group.groupName}"/></a></td></tr>
  </c:forEach>
</table>
<p><input type="submit" value="Delete"/> <a href="<c:url value='/editGroup.xhtm'/>">New group</a></p>
</form>
</body>
</html>
