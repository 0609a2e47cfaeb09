<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>
<%-- ReportingMappingController: one user's reporting role (availableRoles) and groups (selectedGroups and
     availableGroups), posted to saveUserGroupMapping.xhtm as userGroupMapping --%>
<html>
<head><title>Reporting mapping</title></head>
<body>
<h1>Reporting mapping of <c:out value="${userGroupMapping.userName}"/></h1>
<form:form commandName="userGroupMapping" method="post" action="saveUserGroupMapping.xhtm">
  <form:hidden path="userId"/>
  <p><label>Reporting role <form:select path="selectedRoleId" items="${availableRoles}" itemValue="value" itemLabel="label"/></label></p>
  <p>Groups:
     <c:forEach var="g" items="${selectedGroups}"><label><input type="checkbox" name="selectedGroupIds" value="<c:out value='${g.reportingGroupId}'/>" checked="checked"/><c:out value="${g.groupName}"/></label></c:forEach>
     <c:forEach var="g" items="${availableGroups}"><label><input type="checkbox" name="selectedGroupIds" value="<c:out value='${g.reportingGroupId}'/>"/><c:out value="${g.groupName}"/></label></c:forEach></p>
  <p><input type="submit" value="Save"/> <a href="<c:url value='/getUserMappingList.xhtm?sortColumn=username&sortOrder=asc'/>">Cancel</a></p>
</form:form>
</body>
</html>
