<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The print preview of the crosstab chart last shown (renderChart.jsp keeps it in the session as
     "crossTabChartParameters"), drawn by ChartServlet; SecurityFilter checks its CSRF token AuthCode --%>
<html>
<head><title>Crosstab chart</title></head>
<body>
<p><img src="<c:url value='/ChartServlet'><c:param name='bkid' value='${sessionScope.crossTabChartParameters.bookmarkId}'/></c:url>" alt="Crosstab chart"/></p>
</body>
</html>
