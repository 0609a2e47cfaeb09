<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%@ taglib uri="http://www.springframework.org/tags/form" prefix="form" %>
<%-- CreateUsageReport: a usage report (usageReportForm) of the whole application (olfUsageReport) or of the users
     of a company's dataset; the datasets, roles and users of the chosen company, dataset and roles are listed
     once the form has been posted with them. Dates in the user's date format. --%>
<html>
<head><title>Create a usage report</title></head>
<body>
<h1>Create a usage report</h1>
<%@ include file="../messages.jspf" %>
<form:form commandName="usageReportForm" method="post" action="createUsageReport.shtm">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Name <form:input path="reportName"/></label></p>
  <p><label><form:checkbox path="olfUsageReport"/> Usage of the whole application</label></p>
  <p><label>From (<c:out value="${dateFormatPattern}"/>) <form:input path="fromDate"/></label>
     <label>To <form:input path="toDate"/></label></p>
  <p><label>Company <select name="organization"><option value=""></option>
     <c:forEach var="o" items="${organizations}"><option value="<c:out value='${o.id}'/>" <c:if test="${o.id == usageReportForm.organization.id}">selected="selected"</c:if>><c:out value="${o.name}"/></option></c:forEach>
     </select></label></p>
  <p><label>Dataset <select name="dataset"><option value=""></option>
     <c:forEach var="d" items="${datasets}"><option value="<c:out value='${d.id}'/>" <c:if test="${d.id == usageReportForm.dataset.id}">selected="selected"</c:if>><c:out value="${d.displayNameWithVersion}"/></option></c:forEach>
     </select></label></p>
  <p><label>Roles <form:select path="selectedRoleIds" multiple="true" items="${roles}" itemValue="id" itemLabel="name"/></label></p>
  <p>Users:
     <c:forEach var="u" items="${selectedUsers}"><label><input type="checkbox" name="selectedUserIds" value="<c:out value='${u.id}'/>" checked="checked"/><c:out value="${u.displayName}"/></label></c:forEach>
     <c:forEach var="u" items="${availableUsers}"><label><input type="checkbox" name="selectedUserIds" value="<c:out value='${u.id}'/>"/><c:out value="${u.displayName}"/></label></c:forEach></p>
  <p>Information:
     <c:forEach var="o" items="Login,Clicks,Feedbacks,Dashboards,Analytics,Bookmark,Crosstab,Dataset">
     <label><form:checkbox path="reportOptions" value="${o}"/><c:out value="${o}"/></label></c:forEach></p>
  <p><input type="submit" value="Create"/> <a href="<c:url value='/admin/showAllUsageReports.shtm'/>">Usage reports</a></p>
</form:form>
</body>
</html>
