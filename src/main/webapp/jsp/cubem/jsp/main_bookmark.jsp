<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.web.CubemFormUtil, com.dorsavik.cubem.web.BookmarkCollectionForm,
                 com.dorsavik.cubem.web.EMBookmarkForm, com.dorsavik.cubem.web.ParamsAllBookmarks,
                 com.dorsavik.cubem.web.WebPageUtil, com.dorsavik.web.DefaultFormRenderer" %>
<%-- A dataset's bookmarks (004's cubem WebPageUtil.includeAllBookmarks: cubemetaID, ContainerACObjectID,
     CreatePermissions, hasAdminBookmarkPermissions, here as the zwp_ request parameters that WebParameters reads):
     BookmarkCollectionForm, posted back to this page with checkAction editAdminBookmark and the CSRF token (SecurityFilter
     checks them), where FormUtil.defaultProcess hands the triggered action to
     BookmarkCollectionFormProcessor; a row's Edit link sets IdSelected and presses the form's edit action, the edit
     view (name, description, the bookmark's filters and window states) saves with update --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_BookmarksPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsAllBookmarks params = WebPageUtil.getParamsForAllBookmarks(pageContext);
    BookmarkCollectionForm form = (BookmarkCollectionForm) CubemFormUtil.getUtil().defaultProcess(
            BookmarkCollectionForm.FORM_NAME, pageContext, params);
    boolean editing = "editForm".equals(form.getFormSelected());
    form.getEditAction().setVisible(!editing);
    form.getUpdateAction().setVisible(editing);
    form.getCancelAction().setVisible(editing);
    pageContext.setAttribute("params", params);
    pageContext.setAttribute("editing", editing);
    java.util.List<EMBookmarkForm> rows = new java.util.ArrayList<EMBookmarkForm>();
    for (int i = 0; i < form.getBookmarkItems().size(); i++) {
        rows.add((EMBookmarkForm) form.getBookmarkItems().getAt(i));
    }
    pageContext.setAttribute("rows", rows);
%>
<html>
<head><title>Bookmarks</title>
<script type="text/javascript">
function editBookmark(id) {
  document.getElementsByName('<%= form.getMetadata().getPropertyMeta(BookmarkCollectionForm.PROP_IdSelected).getEncodeName() %>')[0].value = id;
  document.getElementById('<%= form.getEditAction().getEncodeName() %>').click();
}
</script>
</head>
<body>
<h1>Bookmarks</h1>
<form method="post" action="<c:url value='/jsp/cubem/jsp/main_bookmark.jsp'/>">
<input type="hidden" name="checkAction" value="editAdminBookmark"/>
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="zwp_cubemetaID" value="<c:out value='${params.cubemetaID}'/>"/>
<input type="hidden" name="zwp_ContainerACObjectID" value="<c:out value='${params.containerACObjectID}'/>"/>
<input type="hidden" name="zwp_CreatePermissions" value="<c:out value='${params.createPermissions}'/>"/>
<input type="hidden" name="zwp_hasAdminBookmarkPermissions" value="<c:out value='${params.hasAdminBookmarkPermissions}'/>"/>
<% DefaultFormRenderer.render(form, out); %>
</form>
<c:if test="${!editing}">
<ul>
<c:forEach var="row" items="${rows}">
<li><a href="javascript:editBookmark('<c:out value='${row.id}'/>')">Edit <c:out value="${row.name}"/></a></li>
</c:forEach>
</ul>
</c:if>
</body>
</html>
