<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- IntegrationPropertiesController: the web service switch and viewer URL of expensemap.application.properties and
     the default dataset among the enabled and loaded datasets; the form posts them back --%>
<html>
<head><title>Integration properties</title></head>
<body>
<h1>Integration properties</h1>
<%@ include file="../../messages.jspf" %>
<form method="post" action="<c:url value='/admin/integration/integrationProperties.xhtm'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Web service enabled <select name="enableWebService">
     <option value="true" <c:if test="${enableWebService}">selected="selected"</c:if>>true</option>
     <option value="false" <c:if test="${not enableWebService}">selected="selected"</c:if>>false</option></select></label></p>
  <p><label>Viewer web context <input type="text" name="savWebcontext" value="<c:out value='${savWebcontext}'/>"/></label></p>
  <p><label>Viewer URL <input type="text" name="savUrl" value="<c:out value='${savUrl}'/>"/></label></p>
  <p><label>Default dataset <select name="defaultDataset">
     <c:forEach var="ds" items="${datasets}"><option value="<c:out value='${ds.name}'/>" <c:if test="${ds.name == defaultDataset}">selected="selected"</c:if>><c:out value="${ds.name}"/></option></c:forEach>
     </select></label></p>
  <p><input type="submit" value="Save"/></p>
</form>
</body>
</html>
