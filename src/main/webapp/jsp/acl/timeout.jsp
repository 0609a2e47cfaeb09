<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- SessionValidationFilter's page for a request without a live application session: its message and the way
     back in (timeoutEmUrl); the HTTP session ends here when the filter asks for it (invalidateHttpSession) --%>
<html>
<head><title>Session</title></head>
<body>
<p><c:out value="${timeoutMessage}"/></p>
<p><a href="<c:out value='${timeoutEmUrl}'/>">Continue</a></p>
</body>
</html>
<c:if test="${invalidateHttpSession}"><% session.invalidate(); %></c:if>
