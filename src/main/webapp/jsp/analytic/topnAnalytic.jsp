<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The top-N analytic wizard (TopnAnalyticAction, session form createTopnRuleForm; operation getCategory opens it): the category, the sort measure
     (getSortByList), its level (getLevel), top or bottom and how many; submitReport sends the report to the report
     host (CSRF token AuthCode) --%>
<html>
<head><title>Top-N analytic</title>
<script>
function step(op, field) {
  var x = new XMLHttpRequest();
  x.open('POST', '<c:url value="/analytic/topnAnalyticActionForAjaxRequest.do"/>', false);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.send('operation=' + op + '&' + field.name + '=' + encodeURIComponent(field.value));
  return JSON.parse(x.responseText);
}
function text(html) {
  var t = document.createElement('textarea');
  t.innerHTML = html;
  return t.value;
}
function fill(name, list, from, width, count) {
  var select = document.getElementsByName(name)[0];
  select.options.length = 0;
  for (var i = from, n = 0; i + width <= list.length && n < count; i += width, n++) {
    select.add(new Option(text(list[i]), text(list[i + 1])));
  }
}
</script>
</head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Top-N analytic</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/analytic/topnAnalyticAction.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <input name="reportName"/></label> <label>Description <input name="desc"/></label></p>
  <p><label>Category <select name="currentCondition.category" onchange="fill('sortBy', step('getSortByList', this), 1, 3, 1000)">
    <option value="">Select</option>
    <c:forEach var="o" items="${createTopnRuleForm.currentCondition.dimensionList}"><option value="<c:out value='${o.value}'/>"><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Sort by <select name="sortBy" onchange="var r = step('getLevel', this); fill('selectedLevel', r, 3 + 2 * r[1], 2, r[2])"></select></label>
     <label>Level <select name="selectedLevel"></select></label></p>
  <p><label>Limit <select name="topNLimitClause">
    <c:forEach var="o" items="${createTopnRuleForm.topNLimitClauseList}"><option value="<c:out value='${o.value}'/>"><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>How many <input name="topNLimitValue"/></label></p>
  <p><button type="submit" name="operation" value="submitReport">Run report</button></p>
</form>
</body>
</html>
