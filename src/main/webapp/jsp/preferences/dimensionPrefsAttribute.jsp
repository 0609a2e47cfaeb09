<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- A dimension's attribute preferences (ManageDimensionPrefsAttribute, dimensionPrefsAttributeForm): the
     "attributes" (ColumnMeta) the user may view of "dimensionMeta", checked as shown in the view
     (viewableAttributes, stored: viewableAttributeIds) and in the snapshot pop-up (popupAttributes, popupAttributeIds);
     save carries the CSRF token --%>
<html>
<head><title>Attribute preferences</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Attribute preferences of <c:out value="${dimensionMeta.name}"/></h1>
<html:messages id="m"><p><c:out value="${m}"/></p></html:messages>
<form method="post" action="<c:url value='/preferences/ManageDimensionPrefsAttribute.do'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <input type="hidden" name="dimensionId" value="<c:out value='${dimensionMeta.id}'/>"/>
  <table border="1">
    <tr><th>Attribute</th><th>In the view</th><th>In the pop-up</th></tr>
    <c:forEach var="a" items="${attributes}">
    <c:set var="shown" value="false"/><c:forEach var="id" items="${viewableAttributeIds}"><c:if test="${id == a.id}"><c:set var="shown" value="true"/></c:if></c:forEach>
    <c:set var="popup" value="false"/><c:forEach var="id" items="${popupAttributeIds}"><c:if test="${id == a.id}"><c:set var="popup" value="true"/></c:if></c:forEach>
    <tr><td><c:out value="${a.name}"/></td>
        <td><input type="checkbox" name="viewableAttributes" value="<c:out value='${a.id}'/>" ${shown ? 'checked' : ''}/></td>
        <td><input type="checkbox" name="popupAttributes" value="<c:out value='${a.id}'/>" ${popup ? 'checked' : ''}/></td></tr>
    </c:forEach>
  </table>
  <p><button type="submit" name="operation" value="save">Save</button></p>
</form>
<p><a href="<c:url value='/preferences/ManageDimensionPreferences.do?operation=list'/>">Dimension preferences</a>
 | <a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
