<%@ page session="false" %>
<%-- Log-out: ends the HTTP session, and the container log-in with it, then goes back to the application's root,
     which asks for a log-in --%>
<%
    HttpSession current = request.getSession(false);
    if (current != null) {
        current.invalidate();
    }
    response.sendRedirect(request.getContextPath() + "/");
%>
