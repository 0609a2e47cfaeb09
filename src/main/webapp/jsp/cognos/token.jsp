<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- "cognos/token" (CognosAuthController, /getCognosUrl.xhtm): the Cognos reporting web server (cognosUrl,
     reporting.webserver.url) for the logged-in user --%>
<html>
<head><title>Cognos</title></head>
<body>
<h1>Cognos</h1>
<p>User: <span id="user"><c:out value="${pageContext.request.remoteUser}"/></span></p>
<p>Cognos URL: <a id="cognosUrl" href="<c:out value='${cognosUrl}'/>"><c:out value="${cognosUrl}"/></a></p>
</body>
</html>
