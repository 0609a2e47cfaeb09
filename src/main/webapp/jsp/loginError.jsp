<%@ page contentType="text/html; charset=UTF-8" import="com.dorsavik.sso.EmSsoUtil" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The container's log-in error page: EmLoginModule refused the log-in. Jetty forwards here with the form's
     fields (org.eclipse.jetty.security.dispatch, web.xml) but not the module's error code, which follows from
     them: 4 or 5 for a missing user name or password, else a user or password that does not match (1, 2). The
     text is the application's message for that code (EmSsoUtil.getEmErrorMessage). --%>
<%
    int code = EmSsoUtil.isNullOrEmpty(request.getParameter("j_username")) ? 4
            : EmSsoUtil.isNullOrEmpty(request.getParameter("j_password")) ? 5 : 2;
    pageContext.setAttribute("loginMessage", EmSsoUtil.getEmErrorMessage(code, request.getLocale()));
%>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<p><c:out value="${loginMessage}"/></p>
<form method="post" action="<c:url value='/j_security_check'/>">
  <p><label>User name <input type="text" name="j_username" value="<c:out value='${param.j_username}'/>"/></label></p>
  <p><label>Password <input type="password" name="j_password"/></label></p>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
