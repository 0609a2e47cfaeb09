<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- a dashboard's PDF (ExportDashboardPdfAction): the shown dashboard (dashboard), its file name and notes, posted back
     with the CSRF token (AuthCode); the refusal of an empty or taken name --%>
<html>
<head><title>Export to PDF</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Export <c:out value="${dashboard.name}"/> to PDF</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/dashboards/exportToPDF.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="dashBoardId" value="<c:out value='${dashboard.id}'/>"/>
  <p><label>File name <input name="fileName" value="<c:out value='${param.fileName}'/>"/></label></p>
  <p><label>Notes <textarea name="notes"><c:out value="${param.notes}"/></textarea></label></p>
  <p><button type="submit">Export</button></p>
</form>
</body>
</html>
