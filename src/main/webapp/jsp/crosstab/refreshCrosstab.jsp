<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- A crosstab the report host is calculating (SaveCrosstabAction, RenderCrosstabAction, RegenerateCrosstabAction,
     SaveTabulationPreferencesAction): asks RenderCrosstabAction again for the bookmark "bkid" (the request's, else
     the session's last crosstab) every few seconds --%>
<c:set var="bk" value="${empty bkid ? (empty param.bookmarkId ? sessionScope.ZSession.lastBookmarkID : param.bookmarkId) : bkid}"/>
<c:url var="render" value="/crosstab/renderCrosstab.do"><c:param name="bkid" value="${bk}"/></c:url>
<html>
<head><title>Crosstab</title><meta http-equiv="refresh" content="3;url=<c:out value='${render}'/>"/></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1><c:out value="${crosstabName}"/></h1>
<p>The crosstab is being calculated. <a href="<c:out value='${render}'/>">Show it</a></p>
</body>
</html>
