<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- after an analytic is submitted (submitReport of the trend, top-N and dimension wizards): the report runs on the
     report host; the link to the submitted report (reportId, eriId, reportType) --%>
<html>
<head><title>Analytic submitted</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Analytic submitted</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p>The report is being prepared by the report server.</p>
<c:if test="${not empty reportId}">
<p><a href="<c:url value='/analytic/renderAnalyticsAction.do'><c:param name='reportId' value='${reportId}'/><c:param name='eriId' value='${eriId}'/><c:param name='reportType' value='${reportType}'/></c:url>">Report <c:out value="${reportId}"/></a></p>
</c:if>
</body>
</html>
