<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The PGM request form (PGMController, /PGMRequestForm.shtm): the user's visible bookmarks (availableBookmarks)
     and the users (availableUsers) to choose from, the description of the last selected bookmark
     (pgmRequestBean); posted to /createPGMRequest.shtm with action=save --%>
<html>
<head><title>PGM request</title></head>
<body>
<h1>PGM request</h1>
<c:if test="${not empty pgmRequestBean.message.text}"><p><c:out value="${pgmRequestBean.message.type}"/>: <c:out value="${pgmRequestBean.message.text}"/></p></c:if>
<form method="post" action="<c:url value='/createPGMRequest.shtm'/>">
<input type="hidden" name="action" value="save"/>
<p>Bookmark <select name="bookmark"><c:forEach var="b" items="${availableBookmarks}"><option value="<c:out value='${b.id}'/>"><c:out value="${b.name}"/></option></c:forEach></select></p>
<p>User <select name="user"><c:forEach var="u" items="${availableUsers}"><option value="<c:out value='${u.id}'/>"><c:out value="${u.name}"/></option></c:forEach></select></p>
<p>Description <input type="text" name="description" value="<c:out value='${pgmRequestBean.description}'/>"/></p>
<p><input type="submit" value="Send"/></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
