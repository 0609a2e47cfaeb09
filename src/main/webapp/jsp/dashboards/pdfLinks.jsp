<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- the user's dashboard PDFs of the dataset (ShowPdfLinksAction, pdfList) with their states; each PDF's download
     (DownloadDashboardPdfAction), regenerate (RegenerateDashboardPdfAction) and delete (DeleteDashboardPdfAction) links,
     the last two with the CSRF token (AuthCode) --%>
<html>
<head><title>PDF links</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>PDF links</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<table>
  <tr><th>File name</th><th>Notes</th><th>Created</th><th>Status</th><th></th></tr>
  <c:forEach var="pdf" items="${pdfList}">
  <tr><td><c:out value="${pdf.fileName}"/></td><td><c:out value="${pdf.notes}"/></td><td><c:out value="${pdf.dateCreated}"/></td>
      <td><c:out value="${pdf.status}"/></td>
      <td><a href="<c:url value='/dashboards/downloadDashboardPdf.do'><c:param name='fileId' value='${pdf.fileId}'/></c:url>">Download</a>
          <a href="<c:url value='/dashboards/regeneartePDF.do'><c:param name='fileId' value='${pdf.fileId}'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Regenerate</a>
          <a href="<c:url value='/dashboards/deletePDF.do'><c:param name='fileId' value='${pdf.fileId}'/><c:param name='AuthCode' value='${sessionScope.hma_code_allActions}'/></c:url>">Delete</a></td></tr>
  </c:forEach>
</table>
</body>
</html>
