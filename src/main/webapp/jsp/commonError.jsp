<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%-- The error page ("commonError" of the controllers, Struts' "fail" forward, SessionValidationFilter): the
     messages of the refused request, from a controller's model ("message": message codes), an action's saved
     messages or errors, or the filter's message key ("error") --%>
<html>
<head><title>Error</title></head>
<body>
<h1>The request could not be completed</h1>
<c:forEach var="m" items="${message}"><p><spring:message message="${m}"/></p></c:forEach>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<c:if test="${not empty error}"><p><bean:message key="${error}"/></p></c:if>
<p><a href="<c:url value='/welcome.xhtm'/>">Start page</a> | <a href="<c:url value='/jsp/logout.jsp'/>">Log out</a></p>
</body>
</html>
