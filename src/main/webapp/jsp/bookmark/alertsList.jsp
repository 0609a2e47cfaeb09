<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The bookmarks and alerts of the dataset (AlertsListAction, form bookmarkForm): "bookMarkList" of
     BookmarkViewBean, searched by search.bookmarkName; a row opens its bookmark in the dimension view (bkid) or
     shares it (ShareObject); the ticked rows (bookmarkIds) are deleted by /bookmark/deleteBookmarkAction.do with the
     CSRF token AuthCode --%>
<html>
<head><title>Bookmarks and alerts</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Bookmarks and alerts</h1>
<html:messages id="m" message="true"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/bookmark/viewAllAlerts.do'/>">
<p>Name <input type="text" name="search.bookmarkName"/> <input type="submit" value="Search"/>
 <a href="<c:url value='/bookmark/viewAllAlerts.do?theAction=showAll'/>">Show all</a></p>
</form>
<form method="post" action="<c:url value='/bookmark/deleteBookmarkAction.do'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<table border="1">
<tr><th></th><th>Name</th><th>Description</th><th>Created by</th><th>Created</th><th></th></tr>
<c:forEach var="b" items="${bookMarkList}">
<tr><td><input type="checkbox" name="bookmarkIds" value="<c:out value='${b.id}'/>"/></td>
<td><a href="<c:url value='/getDimensionalView.do'><c:param name='bkid' value='${b.id}'/></c:url>"><c:out value="${b.name}"/></a></td>
<td><c:out value="${b.description}"/></td><td><c:out value="${b.createdBy}"/></td><td><c:out value="${b.dateCreatedStr}"/></td>
<td><c:if test="${b.owner}"><a href="<c:url value='/shareObject.shtm'><c:param name='viewType' value='bookmark'/><c:param name='id' value='${b.id}'/></c:url>">Share</a></c:if></td></tr>
</c:forEach>
</table>
<p><input type="submit" value="Delete"/></p>
</form>
<p><a href="<c:url value='/show.shtm'/>">Bookmark the current view</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
