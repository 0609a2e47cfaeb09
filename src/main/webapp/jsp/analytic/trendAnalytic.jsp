<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The trend analytic wizard (TrendAnalyticAction, session form createTrendRuleForm): operation getTimeDimention opens
     it; the time dimension, start and end periods, the condition (category, attribute, operator, limits); addCondition
     adds it (the level of a dimension count from the attribute's levels), submitReport sends the report to the report host (CSRF token AuthCode) the selects are filled by the AJAX steps (trendAnalyticActionForAjaxRequest.do) as each choice is made --%>
<html>
<head><title>Trend analytic</title>
<script>
// the wizard's AJAX steps (trendAnalyticActionForAjaxRequest.do): each answers a JSON array led by its name
function step(op, field) {
  var x = new XMLHttpRequest();
  x.open('POST', '<c:url value="/analytic/trendAnalyticActionForAjaxRequest.do"/>', false);
  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
  x.send('operation=' + op + (field ? '&' + field.name + '=' + encodeURIComponent(field.value) : ''));
  return JSON.parse(x.responseText);
}
// the answers carry HTML entities (&nbsp;, &gt;), which the page shows and posts as their characters
function text(html) {
  var t = document.createElement('textarea');
  t.innerHTML = html;
  return t.value;
}
// list holds label, value (and with width 3 a disabled flag) from index "from" on
function fill(name, list, from, width) {
  var select = document.getElementsByName(name)[0];
  select.options.length = 0;
  for (var i = from; i + width <= list.length && typeof list[i] == 'string'; i += width) {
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
<h1>Trend analytic</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/analytic/trendAnalyticAction.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <input name="reportName" value="<c:out value='${createTrendRuleForm.reportName}'/>"/></label>
     <label>Description <input name="desc" value="<c:out value='${createTrendRuleForm.desc}'/>"/></label></p>
  <p><label>Time dimension <select name="timeDimension" onchange="fill('startPeriod', step('getStartPeriod', this), 1, 3)">
    <option value="">Select</option>
    <c:forEach var="o" items="${createTrendRuleForm.timeDimensionList}"><option value="<c:out value='${o.value}'/>" <c:if test="${o.value == createTrendRuleForm.timeDimension}">selected</c:if>><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Start period <select name="startPeriod" onchange="fill('endPeriod', step('getEndPeriod', this), 1, 3); fill('currentCondition.category', step('getCategory'), 1, 2)"><option value="<c:out value='${createTrendRuleForm.startPeriod}'/>"><c:out value='${createTrendRuleForm.startPeriod}'/></option></select></label>
     <label>End period <select name="endPeriod"><option value="<c:out value='${createTrendRuleForm.endPeriod}'/>"><c:out value='${createTrendRuleForm.endPeriod}'/></option></select></label></p>
  <p><label>Category <select name="currentCondition.category" onchange="fill('currentCondition.attribute', step('getAttribute', this), 1, 3)">
    <c:forEach var="o" items="${createTrendRuleForm.currentCondition.dimensionList}"><option value="<c:out value='${o.value}'/>"><c:out value="${o.label}"/></option></c:forEach>
  </select></label>
     <label>Attribute <select name="currentCondition.attribute" onchange="var r = step('processAttribute', this); fill('currentCondition.operator', r.slice(0, 3 + 2 * r[1]), 3, 2); fill('currentCondition.level', r.slice(0, 3 + 2 * r[1] + 2 * r[2]), 3 + 2 * r[1], 2)"></select></label>
     <label>Operator <select name="currentCondition.operator"></select></label>
     <label>Low <input name="currentCondition.lowLimit"/></label>
     <label>High <input name="currentCondition.highLimit"/></label>
     <label>Level <select name="currentCondition.level"></select></label></p>
  <table>
    <tr><th>Category</th><th>Attribute</th><th>Operator</th><th>Low</th><th>High</th></tr>
    <c:forEach var="cond" items="${createTrendRuleForm.savedConditions}">
    <tr><td><c:out value="${cond.categoryDisplayName}"/></td><td><c:out value="${cond.attributeDisplayName}" escapeXml="false"/></td>
        <td><c:out value="${cond.operator}" escapeXml="false"/></td><td><c:out value="${cond.lowLimit}"/></td><td><c:out value="${cond.highLimit}"/></td></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="addCondition">Add condition</button>
     <button type="submit" name="operation" value="submitReport">Run report</button></p>
</form>
</body>
</html>
