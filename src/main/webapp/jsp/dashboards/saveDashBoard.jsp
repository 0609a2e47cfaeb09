<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a saved dashboard (SaveDashBoardAction): the link that renders it --%>
<html>
<head><title>Dashboard saved</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Dashboard saved</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p><a href="<c:url value='/dashboards/renderDashboard.do'><c:param name='dashBoardId' value='${newDashboardId}'/></c:url>">Open the dashboard</a></p>
</body>
</html>
