<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>
<%-- ManageMeasures: a new measure (op=create) or the measure of the id (op=edit), bound to the session's
     measureForm; the lists are the controller's reference data --%>
<html>
<head><title>Measure</title></head>
<body>
<h1>Measure</h1>
<%@ include file="../messages.jspf" %>
<form:form commandName="measureForm" method="post" action="manageMeasures.xhtm">
  <input type="hidden" name="op" value="<c:out value='${op}'/>"/>
  <input type="hidden" name="cubeMetaId" value="<c:out value='${param.cubeMetaId}'/>"/>
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <c:choose><c:when test="${op == 'create'}"><form:input path="name"/></c:when><c:otherwise><c:out value="${measureForm.name}"/></c:otherwise></c:choose></label></p>
  <p><label>Display name <form:input path="displayName"/></label></p>
  <p><label>Description <form:input path="description"/></label></p>
  <p><label>Type <form:select path="type" items="${measureTypes}" itemValue="id" itemLabel="label"/></label></p>
  <p><label>Formula (<c:out value="${measureNames}"/>) <form:input path="formula"/></label></p>
  <p><label>Rollup <form:select path="rollupType" items="${rollupTypes}" itemValue="id" itemLabel="label"/></label></p>
  <p>Dimensions: <form:checkboxes path="dimensionMetas" items="${dimensions}" itemValue="id" itemLabel="displayName"/></p>
  <p><label>Masking dimension <form:select path="maskingMeasureDimension" items="${maskingDimCriteria}" itemValue="id" itemLabel="label"/></label>
     <label>Masking level <form:select path="maskRollupLevel" items="${maskRollupLevels}" itemValue="id" itemLabel="label"/></label></p>
  <p><label>Format <form:input path="format"/></label>
     <label>Currency <form:select path="currencySymbol"><form:option value=""/><form:options items="${currencies}" itemValue="abbreviation" itemLabel="abbreviation"/></form:select></label>
     <label>Position <form:select path="currencySymbolPosition" items="${curSymbolPositions}" itemValue="id" itemLabel="label"/></label></p>
  <p><c:if test="${saveEnabled}"><input type="submit" value="Save"/></c:if>
     <a href="<c:url value='/admin/manageMeasures.xhtm'><c:param name='op' value='list'/><c:param name='cubeMetaId' value='${param.cubeMetaId}'/></c:url>">Cancel</a></p>
</form:form>
</body>
</html>
