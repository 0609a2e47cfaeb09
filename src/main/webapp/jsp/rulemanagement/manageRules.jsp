<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The session's cube's rules of one type (ManageRulesAction: rules, sorted by sortColumn/sortOrder, records
     startRec to limitRec of totalRec); the checked rules ("ruleId") are inactivated or restored, or all of them --%>
<c:set var="auth"><c:out value="${sessionScope.hma_code_allActions}"/></c:set>
<html>
<head><title>Rules</title></head>
<body>
<h1>Rules</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p><a href="<c:url value='/rulemanagement/manageRules.do?operation=loadSearchScreen&ruleType=${param.ruleType}&AuthCode=${auth}'/>">Search</a> |
   <a href="<c:url value='/rulemanagement/manageRules.do?operation=showRules&ruleType=${param.ruleType}&clearSearch=true&AuthCode=${auth}'/>">All rules</a> |
   <a href="<c:url value='/rulemanagement/applyRule.do?operation=loadApplyRuleForm&AuthCode=${auth}'/>">Apply rules</a></p>
<form method="post" action="<c:url value='/rulemanagement/manageRules.do'/>">
  <input type="hidden" name="AuthCode" value="${auth}"/>
  <input type="hidden" name="ruleType" value="<c:out value='${param.ruleType}'/>"/>
  <table>
    <tr><th></th><th>Id</th><th>Condition</th><th>Target</th><th>Description</th><th>Author</th><th>Date</th><th>Source</th><th>Status</th></tr>
    <c:forEach var="r" items="${rules}">
    <tr><td><input type="checkbox" name="ruleId" value="<c:out value='${r.ruleId}'/>"/></td>
        <td><a href="<c:url value='/rulemanagement/manageRules.do?operation=showDetials&ruleType=${param.ruleType}&ruleId=${r.ruleId}&AuthCode=${auth}'/>"><c:out value="${r.ruleId}"/></a></td>
        <td><c:out value="${r.condition}"/></td><td><c:out value="${r.target}"/></td><td><c:out value="${r.description}"/></td>
        <td><c:out value="${r.author}"/></td><td>${r.date}</td><td><c:out value="${r.source}"/> <c:out value="${r.sourceFilename}"/></td>
        <td class="status"><c:out value="${r.status}"/></td></tr>
    </c:forEach>
  </table>
  <p>${startRec} - ${limitRec} of ${totalRec}</p>
  <p><button type="submit" name="operation" value="inactivateRules">Inactivate</button>
     <button type="submit" name="operation" value="restoreRules">Restore</button>
     <button type="submit" name="operation" value="inactivateAllRules">Inactivate all</button>
     <button type="submit" name="operation" value="restoreAllRules">Restore all</button></p>
</form>
</body>
</html>
