<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- after a trend analytic is submitted (TrendAnalyticAction submitReport): the report runs on the report host --%>
<html>
<head><title>Analytic submitted</title></head>
<body>
<h1>Analytic submitted</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p>The report is being prepared by the report server.</p>
</body>
</html>
