<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>
<%-- EditGroupController: a new group (no id) or the group of the id; the group name is bound to "group" --%>
<html>
<head><title>Group</title></head>
<body>
<h1>Group</h1>
<form:form commandName="group" method="post">
  <form:errors path="*" element="p"/>
  <c:if test="${not empty param.id}"><input type="hidden" name="id" value="<c:out value='${param.id}'/>"/></c:if>
  <p><label>Name <form:input path="groupName"/></label></p>
  <p><input type="submit" value="Save"/> <a href="<c:url value='/getGroupList.xhtm'/>">Cancel</a></p>
</form:form>
</body>
</html>
