<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The container's log-in page (web.xml login-config): the user name and password of an application user,
     checked by EmLoginModule --%>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<form method="post" action="<c:url value='/j_security_check'/>">
  <p><label>User name <input type="text" name="j_username"/></label></p>
  <p><label>Password <input type="password" name="j_password"/></label></p>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
