<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- After a cancel (CancelJobAction) or remove (RemoveJobsAction): the jobs it could not handle (failedJobsName) --%>
<html>
<head><title>Jobs</title></head>
<body>
<html:messages id="m" message="true"><p><c:out value="${m}"/> <c:out value="${failedJobsName}"/></p></html:messages>
<p>Done.</p>
<p><a href="<c:url value='/jobcontroller/JobListAction.do?operation=loadJobList&isSysAdminRequest=true'/>">Jobs</a></p>
</body>
</html>
