<%@ page session="false" %>
<%-- The application's root (web.xml welcome file): the logged-in user goes on to /welcome.xhtm, in a new request,
     so that the filters of the pages behind the log-in run for it --%>
<% response.sendRedirect(request.getContextPath() + "/welcome.xhtm"); %>
