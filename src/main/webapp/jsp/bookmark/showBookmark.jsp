<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The bookmark form (BookmarkController, /show.shtm and /save.shtm): saves the session's current view as a
     bookmark ("action" save, update or rename by bookmarkBean.saveType), with the CSRF token AuthCode; the
     controller's message (bookmarkBean.message) --%>
<html>
<head><title>Bookmark</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Bookmark</h1>
<c:if test="${not empty bookmarkBean.message}"><p><c:out value="${bookmarkBean.message.type}"/>: <c:out value="${bookmarkBean.message.text}"/></p></c:if>
<form method="post" action="<c:url value='/save.shtm'/>">
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="id" value="<c:out value='${bookmarkBean.id}'/>"/>
<input type="hidden" name="saveType" value="<c:out value='${bookmarkBean.saveType}'/>"/>
<input type="hidden" name="action" value="<c:out value="${bookmarkBean.saveType == 'Rename' ? 'rename' : (bookmarkBean.saveType == 'Update' ? 'update' : 'save')}"/>"/>
<p>Name <input type="text" name="name" value="<c:out value='${bookmarkBean.name}'/>"/></p>
<p>Description <input type="text" name="description" value="<c:out value='${bookmarkBean.description}'/>"/></p>
<p><input type="submit" value="<c:out value='${bookmarkBean.saveType}'/>"/></p>
</form>
<p><a href="<c:url value='/bookmark/viewAllAlerts.do?theAction=showAll'/>">Bookmarks and alerts</a> | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
