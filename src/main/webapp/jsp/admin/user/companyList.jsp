<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- CompanyController: the companies the user may view (companyList); deleting posts companyId with the CSRF token --%>
<html>
<head><title>Companies</title></head>
<body>
<h1>Companies</h1>
<%@ include file="../messages.jspf" %>
<form method="post" action="<c:url value='/deleteCompanies.xhtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table>
  <tr><th></th><th>Company</th><th>Code</th></tr>
  <c:forEach var="company" items="${companyList}">
  <tr><td><input type="checkbox" name="companyId" value="<c:out value='${company.id}'/>"/></td>
      <td><c:out value="${company.name}"/></td><td><c:out value="${company.code}"/></td></tr>
  </c:forEach>
</table>
<p><input type="submit" value="Delete"/></p>
</form>
</body>
</html>
