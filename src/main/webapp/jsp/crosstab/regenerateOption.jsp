<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- RenderCrosstabAction's question for an old (state 0) or expired (state 10) crosstab: show it as it is, or
     calculate it again --%>
<html>
<head><title>Crosstab</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1><c:out value="${crosstabName}"/></h1>
<p>The data of this crosstab may be out of date.</p>
<p><a href="<c:url value='/crosstab/renderCrosstab.do'><c:param name='bkid' value='${bkid}'/><c:param name='forceDisplay' value='true'/></c:url>">Show it as it is</a>
 | <a href="<c:url value='/crosstab/renderCrosstab.do'><c:param name='bkid' value='${bkid}'/><c:param name='forceDisplay' value='false'/><c:param name='forceRegenerate' value='true'/></c:url>">Calculate it again</a></p>
</body>
</html>
