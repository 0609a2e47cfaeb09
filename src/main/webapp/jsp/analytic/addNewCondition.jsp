<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The dimension analytic wizard (session form createNewRuleForm): SubmitAnalyticAction opens it (operation
     getCategory) and fills the attribute and operator choices (getAttribute, processAttribute); AddNewConditionAction
     adds the condition; submitReport (SubmitAnalyticAction, CSRF token AuthCode) sends the report to the report host --%>
<html>
<head><title>Dimension analytic</title>
<script>
function step(op, field) {
  var x = new XMLHttpRequest();
  x.open('POST', '<c:url value="/analytic/SubmitAnalyticAction.do"/>', false);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.send('operation=' + op + '&' + field.name + '=' + encodeURIComponent(field.value) + '&AuthCode='
      + encodeURIComponent(document.getElementsByName('AuthCode')[0].value));
  return JSON.parse(x.responseText);
}
function text(html) {
  var t = document.createElement('textarea');
  t.innerHTML = html;
  return t.value;
}
function fill(name, list, width) {
  var select = document.getElementsByName(name)[0];
  select.options.length = 0;
  for (var i = 1; i + width <= list.length; i += width) {
    var o = new Option(text(list[i]), text(list[i + 1]));
    o.disabled = width == 3 && list[i + 2] == 'true';
    select.add(o);
  }
  // the first option shown as chosen: the page as the select's change handler leaves it
  if (select.onchange && select.value) select.onchange();
}
</script>
</head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Dimension analytic</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/analytic/addNewCondition.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Category <select name="currentCondition.category" onchange="fill('currentCondition.attribute', step('getAttribute', this), 3)">
    <option value="">Select</option>
    <c:forEach var="o" items="${createNewRuleForm.currentCondition.dimensionList}"><option value="<c:out value='${o.value}'/>"><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Attribute <select name="currentCondition.attribute" onchange="fill('currentCondition.operator', step('processAttribute', this), 2)"></select></label>
     <label>Operator <select name="currentCondition.operator"></select></label>
     <label>Low <input name="currentCondition.lowLimit"/></label> <label>High <input name="currentCondition.highLimit"/></label></p>
  <p><input type="submit" value="Add condition"/></p>
</form>
<table>
  <tr><th>Category</th><th>Attribute</th><th>Operator</th><th>Low</th><th>High</th></tr>
  <c:forEach var="cond" items="${createNewRuleForm.savedConditions}">
  <tr><td><c:out value="${cond.categoryDisplayName}"/></td><td><c:out value="${cond.attributeDisplayName}" escapeXml="false"/></td>
      <td><c:out value="${cond.operator}" escapeXml="false"/></td><td><c:out value="${cond.lowLimit}"/></td><td><c:out value="${cond.highLimit}"/></td></tr>
  </c:forEach>
</table>
<form method="post" action="<c:url value='/analytic/SubmitAnalyticAction.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <input name="reportName"/></label> <label>Description <input name="desc"/></label>
     <button type="submit" name="operation" value="submitReport">Run report</button></p>
</form>
</body>
</html>
