<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- an analytic report that the report server has not finished (AnalyticsInProgress) or that must be made again
     (regenerateAnalytics) --%>
<html>
<head><title>Analytic report</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Analytic report <c:out value="${reportId}"/></h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p>The report is in progress.</p>
</body>
</html>
