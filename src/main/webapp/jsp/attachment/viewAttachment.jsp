<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- An attachment's page (ViewAttachmentAction with theAction=view, form attachmentForm): its name and the link
     that opens its file --%>
<html>
<head><title>Attachment</title></head>
<body>
<h1><c:out value="${attachmentForm.reportName}"/></h1>
<p><a href="<c:url value='/attachment/openAttachment.do'><c:param name='reportid' value='${param.reportid}'/></c:url>">Open</a></p>
</body>
</html>
