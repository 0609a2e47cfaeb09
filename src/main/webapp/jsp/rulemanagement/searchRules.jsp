<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The rule search (ManageRulesAction): column (searchTypes), dimension and node, text, status (statusList), dates
     (logicalOperators; dates in dateFormatPattern); applySearchCriteria keeps the criteria and shows the list --%>
<html>
<head><title>Search rules</title></head>
<body>
<h1>Search rules</h1>
<html:form action="/rulemanagement/manageRules">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="operation" value="applySearchCriteria"/>
  <html:hidden property="ruleType" value="${param.ruleType}"/>
  <p><label>Column <html:select property="searchType"><c:forEach var="t" items="${searchTypes}"><html:option value="${t.type}"><c:out value="${t}"/></html:option></c:forEach></html:select></label>
     <label>Dimension <html:select property="searchDimension"><html:optionsCollection name="dimensionList"/></html:select></label>
     <label>Node <html:text property="searchNode"/></label></p>
  <p><label>Text <html:text property="searchString"/></label>
     <label>Status <html:select property="status"><c:forEach var="s" items="${statusList}"><html:option value="${s.type}"><c:out value="${s}"/></html:option></c:forEach></html:select></label></p>
  <p><label>Date <html:select property="logicalOperator"><html:option value=""></html:option><html:optionsCollection name="logicalOperators"/></html:select></label>
     <html:text property="startDate"/> <html:text property="startDateHourMinute" size="5"/>
     <html:text property="endDate"/> <html:text property="endDateHourMinute" size="5"/> (<c:out value="${dateFormatPattern}"/>)</p>
  <p><input type="submit" value="Search"/></p>
</html:form>
</body>
</html>
