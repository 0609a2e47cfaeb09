<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>
<%-- ManagePlinthOSNodeConfig: a new node (op=create) or the node of originalId (op=edit), bound to
     plinthOSNodeConfigForm; the database copy server is kept in sdm-env-config.properties --%>
<html>
<head><title>PlinthOS node</title></head>
<body>
<h1>PlinthOS node</h1>
<%@ include file="../messages.jspf" %>
<form:form commandName="plinthOSNodeConfigForm" method="post" action="managePlinthOSNodeConfig.xhtm">
  <input type="hidden" name="op" value="<c:out value='${op}'/>"/>
  <c:if test="${op == 'edit'}"><input type="hidden" name="originalId" value="<c:out value='${originalId}'/>"/></c:if>
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Id <form:input path="id"/></label></p>
  <p><label>URL <form:input path="url"/></label></p>
  <p><label>Type <form:input path="type"/></label></p>
  <p><label><form:checkbox path="dbCopy"/> Database copy node</label></p>
  <p><label>Database server <form:input path="dbServer"/></label>
     <label>Port <form:input path="dbServerPort"/></label></p>
  <p><input type="submit" value="Save"/> <a href="<c:url value='/admin/managePlinthOSNodeConfig.xhtm?op=list'/>">Cancel</a></p>
</form:form>
</body>
</html>
