<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- "noPerm": the user may not see what was asked for (the controllers' view, Struts' global forward) --%>
<html>
<head><title>No permission</title></head>
<body>
<h1>No permission</h1>
<p>You do not have permission to view this page.</p>
<p><a href="<c:url value='/welcome.xhtm'/>">Start page</a> | <a href="<c:url value='/jsp/logout.jsp'/>">Log out</a></p>
</body>
</html>
