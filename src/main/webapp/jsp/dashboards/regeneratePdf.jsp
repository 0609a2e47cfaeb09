<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a dashboard PDF sent to the report server again (RegenerateDashboardPdfAction); the download link
     (DownloadDashboardPdfAction) --%>
<html>
<head><title>Dashboard PDF</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Dashboard PDF</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<p>The PDF is being made again.</p>
<p><a href="<c:url value='/dashboards/downloadDashboardPdf.do'><c:param name='fileId' value='${param.fileId}'/></c:url>">Download</a></p>
</body>
</html>
