<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ page import="com.dorsavik.cubem.web.CubemFormUtil, com.dorsavik.cubem.web.DimensionsCollectionForm,
                 com.dorsavik.cubem.web.DimensionsForm, com.dorsavik.cubem.web.ParamsAllDimensions,
                 com.dorsavik.cubem.web.WebPageUtil, com.dorsavik.web.DefaultFormRenderer" %>
<%-- A dataset's dimensions (004's cubem WebPageUtil.includeAllDimensions: cubeMetaID, ContainerACObjectID,
     CreatePermissions, here as the zwp_ request parameters that WebParameters reads): DimensionsCollectionForm, posted
     back to this page with checkAction editDimension and the CSRF token (SecurityFilter checks them), where
     FormUtil.defaultProcess hands the triggered action to DimensionsCollectionFormProcessor;
     a row's Edit link sets IdSelected and presses the form's edit action, the edit view saves with update --%>
<%-- a user without the page's permission is refused on the error page, as SessionValidationFilter refuses --%>
<% if (!com.dorsavik.expensemap.model3.ExpensemapACLUtil.hasViewSystemManagement_DimensionsPermission(com.dorsavik.acl.util.ACUtil.getUser(pageContext))) {
        request.setAttribute("error", "security.noaccess"); %><jsp:forward page="/jsp/commonError.jsp"/><% } %>
<%
    ParamsAllDimensions params = WebPageUtil.getParamsForAllDimensions(pageContext);
    DimensionsCollectionForm form = (DimensionsCollectionForm) CubemFormUtil.getUtil().defaultProcess(
            DimensionsCollectionForm.FORM_NAME, pageContext, params);
    boolean editing = "editForm".equals(form.getFormSelected());
    form.getEditAction().setVisible(!editing);
    form.getUpdateAction().setVisible(editing);
    form.getCancelAction().setVisible(editing);
    pageContext.setAttribute("params", params);
    pageContext.setAttribute("editing", editing);
    java.util.List<DimensionsForm> rows = new java.util.ArrayList<DimensionsForm>();
    for (int i = 0; i < form.getDimensionItems().size(); i++) {
        rows.add((DimensionsForm) form.getDimensionItems().getAt(i));
    }
    pageContext.setAttribute("rows", rows);
%>
<html>
<head><title>Dimensions</title>
<script type="text/javascript">
function editDimension(id) {
  document.getElementsByName('<%= form.getMetadata().getPropertyMeta(DimensionsCollectionForm.PROP_IdSelected).getEncodeName() %>')[0].value = id;
  document.getElementById('<%= form.getEditAction().getEncodeName() %>').click();
}
</script>
</head>
<body>
<h1>Dimensions</h1>
<form method="post" action="<c:url value='/jsp/cubem/jsp/dimensions_collection.jsp'/>">
<input type="hidden" name="checkAction" value="editDimension"/>
<input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
<input type="hidden" name="zwp_cubeMetaID" value="<c:out value='${params.cubeMetaID}'/>"/>
<input type="hidden" name="zwp_ContainerACObjectID" value="<c:out value='${params.containerACObjectID}'/>"/>
<input type="hidden" name="zwp_CreatePermissions" value="<c:out value='${params.createPermissions}'/>"/>
<% DefaultFormRenderer.render(form, out); %>
</form>
<c:if test="${!editing}">
<ul>
<c:forEach var="row" items="${rows}">
<li><a href="javascript:editDimension('<c:out value='${row.id}'/>')">Edit <c:out value="${row.displayName}"/></a></li>
</c:forEach>
</ul>
</c:if>
</body>
</html>
