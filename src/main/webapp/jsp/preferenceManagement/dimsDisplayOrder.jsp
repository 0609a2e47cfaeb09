<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- The dimension display order (DimensionViewOrder): the main dimension, the left view's and the hidden ones
     (txtprops: display names by id, at most maxDimsToDisplay shown); the order is posted as "request",
     name:1 (shown) or name:0 (hidden) separated by |, main dimension first, with the CSRF token --%>
<html>
<head><title>Dimension display order</title></head>
<body>
<jsp:include page="/jsp/viewer/menu.jsp"/>
<h1>Dimension display order</h1>
<p>Main view: <c:out value="${txtprops[mainViewDimension.dimensionMeta.id]}"/></p>
<p>Left view: <c:forEach var="d" items="${leftViewDimensions}"><c:out value="${txtprops[d.dimensionMeta.id]}"/> </c:forEach></p>
<p>Hidden: <c:forEach var="d" items="${availableDimensions}"><c:out value="${txtprops[d.dimensionMeta.id]}"/> </c:forEach></p>
<p>At most <c:out value="${maxDimsToDisplay}"/> dimensions are shown.</p>
<form method="post" action="<c:url value='/manageDimensionDisplayOrder.shtm'/>">
  <input type="hidden" name="AuthCode" value="<c:out value='${sessionScope.hma_code_allActions}'/>"/>
  <p><label>Order <input name="request" size="60"
     value="<c:out value='${mainViewDimension.dimensionMeta.name}'/>:1<c:forEach var="d" items="${leftViewDimensions}">|<c:out value='${d.dimensionMeta.name}'/>:1</c:forEach><c:forEach var="d" items="${availableDimensions}">|<c:out value='${d.dimensionMeta.name}'/>:0</c:forEach>"/></label>
     <button type="submit">Save</button></p>
</form>
<p><a href="<c:url value='/getDimensionalView.do'/>">Dimension view</a></p>
</body>
</html>
