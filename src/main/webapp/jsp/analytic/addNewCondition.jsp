<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- the conditions of the analytic being built (AddNewConditionAction, session form createNewRuleForm) --%>
<html>
<head><title>Conditions</title></head>
<body>
<h1>Conditions</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<table>
  <tr><th>Category</th><th>Attribute</th><th>Operator</th><th>Low</th><th>High</th></tr>
  <c:forEach var="cond" items="${createNewRuleForm.savedConditions}">
  <tr><td><c:out value="${cond.categoryDisplayName}"/></td><td><c:out value="${cond.attributeDisplayName}" escapeXml="false"/></td>
      <td><c:out value="${cond.operator}" escapeXml="false"/></td><td><c:out value="${cond.lowLimit}"/></td><td><c:out value="${cond.highLimit}"/></td></tr>
  </c:forEach>
</table>
</body>
</html>
