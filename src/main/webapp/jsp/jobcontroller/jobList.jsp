<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The job list (JobListAction): the jobs of the search (jobInfoList, with their child jobs), filtered by status
     and type (jobStatusList, jobTypeList); the checked jobs ("jobId") are cancelled or removed where the user may
     (cancelSEMJobPermission, removeSEMJobPermission) --%>
<c:url var="list" value="/jobcontroller/JobListAction.do"><c:param name="operation" value="loadJobList"/><c:param name="isSysAdminRequest" value="${isSysAdminRequest}"/></c:url>
<html>
<head><title>Jobs</title></head>
<body>
<h1>Jobs</h1>
<html:form action="/jobcontroller/JobListAction">
  <input type="hidden" name="operation" value="loadJobList"/>
  <input type="hidden" name="isSysAdminRequest" value="${isSysAdminRequest}"/>
  <label>Status <html:select property="status"><html:optionsCollection name="jobStatusList"/></html:select></label>
  <label>Type <html:select property="jobType"><html:optionsCollection name="jobTypeList"/></html:select></label>
  <input type="submit" value="Show"/>
</html:form>
<p><a href="<c:url value='/jobcontroller/JobListAction.do?operation=loadSerachPage'/>">Search</a> |
   <a href="<c:url value='/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=${isSysAdminRequest}&clearSearch=true'/>">Clear the search</a> |
   <a href="${list}">Refresh</a></p>
<form method="post" action="<c:url value='/jobcontroller/cancelJob.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <table>
    <tr><th></th><th>Id</th><th>Name</th><th>Type</th><th>Cube</th><th>User</th><th>Status</th><th>Result</th><th>Submitted</th><th>Completed</th></tr>
    <c:forEach var="job" items="${jobInfoList}">
    <tr><td><input type="checkbox" name="jobId" value="${job.jobId}"/></td><td>${job.jobId}</td><td><c:out value="${job.jobName}"/></td>
        <td><c:out value="${job.jobTypeLabel}"/></td><td><c:out value="${job.cubeName}"/></td><td><c:out value="${job.userName}"/></td>
        <td class="status"><c:out value="${job.status}"/></td><td><c:out value="${job.appStatus}"/></td><td>${job.timeSubmitted}</td><td>${job.timeCompleted}</td></tr>
    <c:forEach var="child" items="${job.childjobs}">
    <tr><td></td><td>${child.jobId}</td><td>- <c:out value="${child.jobName}"/></td><td><c:out value="${child.jobTypeLabel}"/></td><td></td><td></td>
        <td><c:out value="${child.status}"/></td><td><c:out value="${child.appStatus}"/></td><td>${child.timeSubmitted}</td><td>${child.timeCompleted}</td></tr>
    </c:forEach>
    </c:forEach>
  </table>
  <p>${startRec} - ${limitRec} of ${totalRec}</p>
  <p><c:if test="${cancelSEMJobPermission}"><button type="submit">Cancel</button></c:if>
     <c:if test="${removeSEMJobPermission}"><button type="submit" formaction="<c:url value='/jobcontroller/removeJobs.do'/>">Remove</button></c:if></p>
</form>
</body>
</html>
