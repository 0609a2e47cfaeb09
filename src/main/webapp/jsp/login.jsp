<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.dorsavik.acl.util.ZACLProperties, com.dorsavik.sso.EmSsoContext, com.melnenix.framework.SSO.CustomizationManager, com.melnenix.framework.SSO.SsoTokenProcessor" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The container's log-in page (web.xml login-config): the user name and password of an application user,
     checked by EmLoginModule (or the LDAP module of jaas.conf).
     With enable.sso.login (zacl.properties), the user that a valid sso_token cookie names (token processor
     of the SSO context "espcookie") is logged in with the cookie: the page sends that user name without a password,
     and SsoTokenLoginModule takes the cookie --%>
<%
    if ("true".equalsIgnoreCase(ZACLProperties.getEnableSsoLogin())) {
        try {
            SsoTokenProcessor sso = CustomizationManager.createSsoTokenProcessor(
                    new EmSsoContext(EmSsoContext.ESP_SSO_COOKIE_CONTEXT_NAME, request, response));
            if (sso.getValidationStatus() == 0) {
                pageContext.setAttribute("ssoUser", sso.getSsoUserName());
            }
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
%>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<c:if test="${not empty ssoUser}">
<form id="sso" method="post" action="<c:url value='/j_security_check'/>">
  <input type="hidden" name="j_username" value="<c:out value='${ssoUser}'/>"/>
  <input type="hidden" name="j_password" value=""/>
  <p><input type="submit" value="Log in as <c:out value='${ssoUser}'/> (single sign-on)"/></p>
</form>
<script type="text/javascript">document.getElementById("sso").submit();</script>
</c:if>
<form method="post" action="<c:url value='/j_security_check'/>">
  <p><label>User name <input type="text" name="j_username"/></label></p>
  <p><label>Password <input type="password" name="j_password"/></label></p>
  <p><input type="submit" value="Log in"/></p>
</form>
</body>
</html>
