<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The trend analytic wizard (TrendAnalyticAction, session form createTrendRuleForm): operation getTimeDimention opens
     it; the time dimension, start and end periods, the condition (category, attribute, operator, limits); addCondition
     adds it, submitReport sends the report to the report host (CSRF token AuthCode) --%>
<html>
<head><title>Trend analytic</title></head>
<body>
<h1>Trend analytic</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/analytic/trendAnalyticAction.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <input name="reportName" value="<c:out value='${createTrendRuleForm.reportName}'/>"/></label>
     <label>Description <input name="desc" value="<c:out value='${createTrendRuleForm.desc}'/>"/></label></p>
  <p><label>Time dimension <select name="timeDimension">
    <c:forEach var="o" items="${createTrendRuleForm.timeDimensionList}"><option value="<c:out value='${o.value}'/>" <c:if test="${o.value == createTrendRuleForm.timeDimension}">selected</c:if>><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Start period <input name="startPeriod" value="<c:out value='${createTrendRuleForm.startPeriod}'/>"/></label>
     <label>End period <input name="endPeriod" value="<c:out value='${createTrendRuleForm.endPeriod}'/>"/></label></p>
  <p><label>Category <select name="currentCondition.category">
    <c:forEach var="o" items="${createTrendRuleForm.currentCondition.dimensionList}"><option value="<c:out value='${o.value}'/>"><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Attribute <input name="currentCondition.attribute" value="<c:out value='${createTrendRuleForm.currentCondition.attribute}'/>"/></label>
     <label>Operator <input name="currentCondition.operator" value="<c:out value='${createTrendRuleForm.currentCondition.operator}'/>"/></label>
     <label>Low <input name="currentCondition.lowLimit"/></label>
     <label>High <input name="currentCondition.highLimit"/></label>
     <label>Level <input name="currentCondition.level" value="<c:out value='${createTrendRuleForm.currentCondition.level}'/>"/></label></p>
  <table>
    <tr><th>Category</th><th>Attribute</th><th>Operator</th><th>Low</th><th>High</th></tr>
    <c:forEach var="cond" items="${createTrendRuleForm.savedConditions}">
    <tr><td><c:out value="${cond.categoryDisplayName}"/></td><td><c:out value="${cond.attributeDisplayName}"/></td>
        <td><c:out value="${cond.operator}"/></td><td><c:out value="${cond.lowLimit}"/></td><td><c:out value="${cond.highLimit}"/></td></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="addCondition">Add condition</button>
     <button type="submit" name="operation" value="submitReport">Run report</button></p>
</form>
</body>
</html>
