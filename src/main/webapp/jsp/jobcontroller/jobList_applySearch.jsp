<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The search is kept (JobListAction applySerach): the job list it filters is at "url" --%>
<html>
<head><title>Search jobs</title><meta http-equiv="refresh" content="0; url=<c:out value='${url}'/>"/></head>
<body><p><a href="<c:out value='${url}'/>">Show the jobs found</a></p></body>
</html>
