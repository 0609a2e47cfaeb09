<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- Sharing a bookmark, crosstab, analytic or dashboard (ShareObject, /shareObject.shtm): the groups and users who
     may see the object "id" (allowedItems) and those who may be given it (restrictedItems), each a ShareObjectVO
     whose viewerId is the role posted as "role" with action share or unshare --%>
<html>
<head><title>Share</title></head>
<body>
<h1>Share <c:out value="${objectName}"/></h1>
<form method="post" action="<c:url value='/shareObject.shtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="id" value="<c:out value='${param.id}'/>"/>
<input type="hidden" name="viewType" value="<c:out value='${viewType}'/>"/>
<p>May see it (<c:out value="${visibleUserCount}"/>):</p>
<ul>
<c:forEach var="v" items="${allowedItems}">
<li><c:if test="${not v.owner}"><input type="checkbox" name="role" value="<c:out value='${v.viewerId}'/>"/></c:if>
<c:out value="${v.name}"/><c:if test="${v.group}"> (group, <c:out value="${v.userCount}"/> users)</c:if><c:if test="${v.owner}"> (owner)</c:if></li>
</c:forEach>
</ul>
<p><button type="submit" name="action" value="unshare">Stop sharing</button></p>
</form>
<form method="post" action="<c:url value='/shareObject.shtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="id" value="<c:out value='${param.id}'/>"/>
<input type="hidden" name="viewType" value="<c:out value='${viewType}'/>"/>
<p>May be given it (<c:out value="${invisibleUserCount}"/>):</p>
<ul>
<c:forEach var="v" items="${restrictedItems}">
<li><c:if test="${not v.owner}"><input type="checkbox" name="role" value="<c:out value='${v.viewerId}'/>"/></c:if>
<c:out value="${v.name}"/><c:if test="${v.group}"> (group, <c:out value="${v.userCount}"/> users)</c:if><c:if test="${v.owner}"> (owner)</c:if></li>
</c:forEach>
</ul>
<p><button type="submit" name="action" value="share">Share</button></p>
</form>
<p><a href="<c:url value='/bookmark/viewAllAlerts.do?theAction=showAll'/>">Bookmarks and alerts</a></p>
</body>
</html>
